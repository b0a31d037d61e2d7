/*
 * Runs the app headless as a launcher start would. It makes sure a family server is running and
 * builds Main from a MAIN/LAUNCHER intent. It then keeps building whichever activity the current
 * screen started until one starts nothing. The last screen is laid out at 480 by 800, drawn into a
 * bitmap with native graphics, saved as target/start.png, and its class name is printed.
 */
package com.mibetro.sandbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.mibetro.server.FamilyServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): runs the app in Robolectric as the launcher does, with the
 * replacement family server on this machine, follows the screens it opens, prints the one it shows
 * and writes a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		FamilyServer.startIfNone();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity screen = Robolectric.buildActivity(Main.class, launcher).setup().get();
		// Robolectric records started intents without starting them, so each one is built here
		// from its class name; a screen that starts nothing ends the loop.
		for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null;) {
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		View root = screen.getWindow().getDecorView();
		// The decor view is not attached to a real window, so it is measured and laid out at
		// exactly 480 by 800 before it is drawn into a bitmap of the same size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File shot = new File("target/start.png");
		// FileOutputStream throws if the target directory does not exist; try-with-resources
		// closes the stream, and quality 100 has no effect on lossless PNG.
		try (FileOutputStream out = new FileOutputStream(shot)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen shown: " + screen.getClass().getName() + "; screenshot: " + shot.getAbsolutePath());
	}
}
