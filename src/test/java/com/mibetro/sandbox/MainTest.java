/*
 * Checks that a launcher start of Main on a fresh app goes straight to SelectAccount; the shadow
 * records the started activity instead of running it.
 */
package com.mibetro.sandbox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Test
	public void launcherStartOnFreshInstallOpensAccountChoice() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Main main = Robolectric.buildActivity(Main.class, launcher).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SelectAccount.class.getName(), next.getComponent().getClassName());
	}
}
