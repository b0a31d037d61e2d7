/*
 * Tests the app-discovery stream that opens from the control room, and how AppInfo reads the
 * server's app JSON, against the family server that ServerRule runs for each test. Each screen is
 * built only from the intent the screen before it started, in order: family "1" is set up, Main is
 * launched as the launcher would launch it, the control room comes from Main's start, and
 * discovery comes from the control room's new-apps button. Time moves only through frames(), which
 * idles the main looper 100 ms, draws the whole window and then checks a condition. Network
 * results, delayed posts and list paging therefore all advance together, one frame at a time.
 */
package com.mibetro.sandbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mibetro.sandbox.data.AppInfo;
import com.mibetro.sandbox.dialog.DiscoverAppsStreamDialog;
import com.mibetro.sandbox.dialog.ScreenShotDialog;
import com.mibetro.sandbox.dialog.ShareToRevealDialog;

import com.mibetro.server.FamilyServer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The fixed 480x800 dp screen gives the list a known height, so the row indexes the tests read are
 * laid out at the same places on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class DiscoveryTest {

	/**
	 * Gives each test its own server at rule.server, whose families map the tests read and change
	 * directly.
	 */
	@Rule
	public ServerRule rule = new ServerRule();

	/** The control room as the launcher opens it for a set-up family in control-room mode. */
	static SandboxManagement controlRoom(ServerRule rule) {
		// The family must exist before Main is built, so that Main takes the set-up path to the
		// control room and not the first-run path.
		rule.setUpFamily("1");
		Main main = Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// Main starts the control room only after background work, so this waits for a pending
		// start; peek leaves it queued for the line below to take.
		ServerRule.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(SandboxManagement.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Builds the screen the activity started last, checking that it is of the given class. */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> screen) {
		// Takes and consumes the oldest pending start, so a second call returns the start after
		// it; if nothing was started, the line below fails on null.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup();
	}

	/** Draws the screen as the display does on each frame (the window lays it out when asked). */
	static void draw(Activity screen) {
		View root = screen.getWindow().getDecorView();
		// The bitmap matches the decor's current size, so the whole hierarchy draws, including any
		// per-frame work the list does while drawing.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** Lets time pass in frames (animations, delayed posts, network results) until the condition holds. */
	static void frames(Activity screen, BooleanSupplier condition) {
		ServerRule.waitFor(() -> {
			// Each step is one 100 ms frame: queued and delayed messages that fall due run before
			// the draw and the check.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			draw(screen);
			return condition.getAsBoolean();
		});
	}

	/** Opens discovery from the control room's new-apps button, with the given apps out of the family's room. */
	private ActivityController<DiscoverAppsStreamDialog> open(String... outOfRoom) {
		SandboxManagement room = controlRoom(rule);
		for (String pkg : outOfRoom) {
			// The room is changed on the server after the control room is built but before
			// discovery opens, so discovery's requests see the reduced room.
			rule.server.families.get("1").room.remove(pkg);
		}
		room.findViewById(R.id.new_apps_button).performClick();
		return next(room, DiscoverAppsStreamDialog.class);
	}

	/** Discovery, shown until its first page has come. */
	private ActivityController<DiscoverAppsStreamDialog> discover(String... outOfRoom) {
		ActivityController<DiscoverAppsStreamDialog> stream = open(outOfRoom);
		ListView list = stream.get().findViewById(R.id.application_list);
		// Before any page arrives the adapter holds only its leading rows (two in the promoted
		// case), so a count above two means the first page is in.
		frames(stream.get(), () -> list.getCount() > 2);
		return stream;
	}

	/** Whether the view shows an image fetched from the server (its images are 32 pixels wide; the app's placeholder 48). */
	static boolean served(View view, int id) {
		Drawable image = ((ImageView) view.findViewById(id)).getDrawable();
		// The width tells the two images apart: a served icon is a 32-pixel bitmap and the
		// placeholder is 48, so a non-bitmap drawable also counts as not served.
		return image instanceof BitmapDrawable && ((BitmapDrawable) image).getBitmap().getWidth() == 32;
	}

	private static String title(ListView list, int row) {
		// Child indexes count from the first visible row, so the row asked for must be on screen.
		// A row with no name view, such as a hidden row, gives null.
		TextView title = list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.app_name);
		return title == null ? null : title.getText().toString();
	}

	@Test
	public void appCardShowsScreenshotsAndSimilarAppsAndGetItNotifiesThePurchaseAndOpensTheStore() {
		DiscoverAppsStreamDialog stream = discover("com.kidsapps.fingerpaint").get();
		ListView list = stream.findViewById(R.id.application_list);
		// from the top: Robolectric's window is not in touch mode, where the focused list keeps its selected row in view
		list.setSelection(0);
		// Waits until at least four children are laid out, so that row 3 exists for the title
		// check.
		frames(stream, () -> list.getChildCount() > 3);
		assertEquals("Finger Paint", title(list, 0));
		assertEquals("Puzzle Farm", title(list, 3));
		// Waits for the row's icon to load before clicking it, so the card opens on a row whose
		// image has already come from the server.
		frames(stream, () -> served(list.getChildAt(3), R.id.app_icon));

		// The click opens the app card inside the same activity, which is why the views below are
		// looked up on stream.
		list.getChildAt(3).performClick();
		frames(stream, () -> stream.findViewById(R.id.footer_similarapps_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, stream.findViewById(R.id.app_info_layout).getVisibility());
		assertEquals("Puzzle Farm", ((TextView) stream.findViewById(R.id.app_info_name)).getText().toString());
		// similar apps share a feature (road trip or educational)
		AdapterView<?> similar = stream.findViewById(R.id.similar_apps_gallery);
		// Four similar apps come back for this card; each of them shares one of the card's
		// features with it.
		assertEquals(4, similar.getCount());
		frames(stream, () -> served(similar.getChildAt(0), R.id.application_icon));

		AdapterView<?> shots = stream.findViewById(R.id.screenshot_gallery);
		assertEquals(2, shots.getCount());
		// the gallery shows the downloaded screenshot (at half size) in place of its empty image
		frames(stream, () -> ((ImageView) shots.getChildAt(0).findViewById(R.id.application_screenshot)).getDrawable() != null);
		// Clicking the first screenshot starts the full-size viewer as a separate activity, which
		// next() then builds.
		shots.performItemClick(shots.getChildAt(0), 0, 0);
		ScreenShotDialog viewer = next(stream, ScreenShotDialog.class).get();
		assertNotNull(((ImageView) viewer.findViewById(R.id.screenshot)).getDrawable());

		// The button both starts the store for the app's package and reports the purchase. The
		// report goes over the network, so the server's record is awaited below.
		stream.findViewById(R.id.get_it_button).performClick();
		assertEquals("market://details?id=org.learn.puzzlefarm", shadowOf(stream).getNextStartedActivity().getDataString());
		// "4" is the id the server gives this app; the purchase is recorded under that id, not
		// under its package name.
		ServerRule.waitFor(() -> rule.server.families.get("1").purchases.contains("4"));
	}

	@Test
	public void promotedAppShowsFirstAndPagesLoadInOrderAsTheListScrolls() {
		// Finger Paint is one of the three apps taken out of the room, and it becomes the app
		// promoted at the top.
		DiscoverAppsStreamDialog stream = open("com.kidsapps.fingerpaint", "org.learn.countingbears", "net.trip.bingo").get();
		ListView list = stream.findViewById(R.id.application_list);
		// the promoted app shows on its own, before the list asks for a page
		frames(stream, () -> list.getChildCount() > 1);
		// Two items before any page: the promoted app and one more.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Finger Paint", title(list, 0));
		// each frame drawn near the end asks for the next page: page 0 holds orders 0-6, page 1 starts at 7
		frames(stream, () -> list.getCount() == 10);
		// Reads the first nine as AppInfo. Finger Paint appears twice: once as the promoted row,
		// and once at its own place in page order.
		String[] labels = new String[9];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = ((AppInfo) list.getItemAtPosition(i)).label.toString();
		}
		assertArrayEquals(new String[] { "Finger Paint", "Finger Paint", "Animal Sounds", "Counting Bears", "Puzzle Farm",
				"Road Trip Bingo", "Alphabet Train", "Space Blocks", "Piano Kids" }, labels);
	}

	@Test
	public void rowsOneAndTwoStayHiddenUntilSharedAndRowOneOnlyAfterRowTwo() {
		ActivityController<DiscoverAppsStreamDialog> controller = discover();
		DiscoverAppsStreamDialog stream = controller.get();
		ListView list = stream.findViewById(R.id.application_list);
		// nothing promoted: row 0 is the fixed search card
		assertEquals("Power Search", title(list, 0));
		// Rows 1 and 2 hold apps but show no name until they are revealed by sharing.
		assertNull(title(list, 1));
		assertNull(title(list, 2));
		// A hidden row has no click listener of its own. Row 1 gets one only after row 2 is
		// revealed, so the loop below must click 2 before 1.
		assertFalse(list.getChildAt(1).hasOnClickListeners());

		for (int row : new int[] { 2, 1 }) {
			list.getChildAt(row).performClick();
			// Runs the start that the click posted, so the share dialog is waiting in the start
			// queue.
			ShadowLooper.idleMainLooper();
			ShareToRevealDialog reveal = next(stream, ShareToRevealDialog.class).get();
			reveal.findViewById(R.id.share_sandbox_button).performClick();
			assertEquals(Intent.ACTION_CHOOSER, shadowOf(reveal).getNextStartedActivity().getAction());
			assertTrue(reveal.isFinishing());
			// Returning from the share flow runs discovery's pause and resume, and the revealed
			// row only shows after that.
			controller.pause().resume();
			frames(stream, () -> title(list, row) != null);
		}
		assertEquals("Animal Sounds", title(list, 1));
		assertEquals("Puzzle Farm", title(list, 2));
	}

	@Test
	public void similarAppCardShowsOnlyItsOwnFeatures() {
		DiscoverAppsStreamDialog stream = discover().get();
		ListView list = stream.findViewById(R.id.application_list);
		assertEquals("Alphabet Train", title(list, 3));
		list.getChildAt(3).performClick();
		AdapterView<?> similar = stream.findViewById(R.id.similar_apps_gallery);
		// The similar-apps gallery fills only after the card's data loads, so the wait is for at
		// least one item.
		frames(stream, () -> similar.getCount() > 0);
		assertEquals(View.VISIBLE, stream.findViewById(R.id.good_for_everyone).getVisibility());

		// Counting Bears: educational only
		similar.performItemClick(null, 2, 0);
		frames(stream, () -> ((TextView) stream.findViewById(R.id.app_info_name)).getText().toString().equals("Counting Bears"));
		assertEquals(View.GONE, stream.findViewById(R.id.good_for_everyone).getVisibility());
		assertEquals(View.VISIBLE, stream.findViewById(R.id.educational).getVisibility());
	}

	@Test
	public void appCardShowsNoDeveloperNameLeftFromThePreviousApp() {
		DiscoverAppsStreamDialog stream = discover().get();
		ListView list = stream.findViewById(R.id.application_list);
		list.getChildAt(3).performClick();
		AdapterView<?> similar = stream.findViewById(R.id.similar_apps_gallery);
		frames(stream, () -> similar.getCount() > 0);
		TextView developer = stream.findViewById(R.id.developer_name);
		assertEquals("LEARN ORG", developer.getText().toString());

		// Counting Bears, as the server sends it when it knows no developer company
		((AppInfo) similar.getItemAtPosition(2)).developerCompany = null;
		similar.performItemClick(null, 2, 0);
		frames(stream, () -> ((TextView) stream.findViewById(R.id.app_info_name)).getText().toString().equals("Counting Bears"));
		assertEquals(View.GONE, developer.getVisibility());
	}

	@Test
	public void aRecommendationPageAnsweredWithAnArrayIsAskedForAgain() throws Exception {
		SandboxManagement room = controlRoom(rule);
		// Frees the default port, so the bare HTTP server below can take it and receive the app's
		// requests.
		rule.server.stop();
		// a server that answers the page with a JSON array, and other calls with an error
		AtomicInteger pages = new AtomicInteger();
		HttpServer arrays = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), FamilyServer.DEFAULT_PORT), 0);
		arrays.createContext("/", ex -> {
			boolean page = ex.getRequestURI().getPath().contains("/recommendation/page/0/");
			// The declared length of 2 fits both bodies, "[]" and "{}".
			ex.sendResponseHeaders(page ? 200 : 404, 2);
			ex.getResponseBody().write((page ? "[]" : "{}").getBytes());
			ex.close();
			// Counted after the exchange closes, so a count above one means the app asked for page
			// 0 a second time after getting the array.
			pages.addAndGet(page ? 1 : 0);
		});
		arrays.start();
		try {
			room.findViewById(R.id.new_apps_button).performClick();
			DiscoverAppsStreamDialog stream = next(room, DiscoverAppsStreamDialog.class).get();
			frames(stream, () -> pages.get() > 1);
		} finally {
			// Stopped even when the wait fails, so the port is free for the next test's server.
			arrays.stop(0);
		}
	}

	@Test
	public void appEntryParsesTheServersAppObject() throws Exception {
		AppInfo app = new AppInfo("{\"id\": \"4\", \"package_name\": \"p.q\", \"name\": \"Q\", \"icon_s3_url\": \"http://i/q.png\","
				+ " \"reviewed_application\": {\"is_valid\": true, \"rating\": 4, \"avg_rating\": 3.9, \"cool\": \"c\", \"drool\": \"d\","
				+ " \"features\": [{\"id\": \"4da885658b61464f69000020\"}, {\"id\": \"4dd6a6d68b6146413f000008\"}],"
				+ " \"purchase_links\": [{\"url\": \"market://details?id=p.q\", \"store\": \"market\", \"price\": 0}]},"
				+ " \"scraped_application\": {\"developer\": {\"company\": \"Learn Org\"}, \"screenshots\": [\"http://i/1.png\"]}}");
		// With no slug field the slug falls back to package_name; the second app below has a slug,
		// and that one is used.
		assertEquals("p.q", app.slug);
		// The two feature ids turn into flags: road trip and educational are set, and everyone is
		// not.
		assertTrue(app.reviewed && app.goodForRoadTrip && app.educational && !app.goodForEveryone);
		// A numeric price of 0 comes out as the string "0.0".
		assertEquals("0.0", app.purchasePrices[0]);
		// The developer company is stored in upper case.
		assertEquals("LEARN ORG", app.developerCompany);
		assertEquals(1, app.screenshotUrls.length);

		AppInfo noLinks = new AppInfo("{\"id\": \"5\", \"slug\": \"s\", \"package_name\": \"p.r\", \"name\": \"R\", \"icon_s3_url\": \"u\","
				+ " \"reviewed_application\": {\"is_valid\": true, \"rating\": 3, \"avg_rating\": 3, \"cool\": \"c\", \"drool\": \"d\","
				+ " \"features\": [], \"purchase_links\": []}}");
		assertEquals("s", noLinks.slug);
		assertFalse(noLinks.hasPurchaseLinks);

		AppInfo unreviewed = new AppInfo("{\"id\": \"6\", \"package_name\": \"p.s\", \"name\": \"S\", \"icon_s3_url\": \"u\","
				+ " \"reviewed_application\": {\"is_valid\": false}}");
		// When is_valid is false, no review, purchase or scraped fields are read, so every flag is
		// false and the prices stay null.
		assertFalse(unreviewed.reviewed || unreviewed.hasPurchaseLinks || unreviewed.hasScrapedDetails);
		assertNull(unreviewed.purchasePrices);
	}
}
