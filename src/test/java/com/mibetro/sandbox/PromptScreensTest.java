/*
 * Starts three prompt activities straight from explicit intents and checks their buttons, results
 * and stored preferences. These are RateUsDialog's two answers, BetaConfirmDialog's code entry and
 * FamilyAppReview's page with its closing control.
 */
package com.mibetro.sandbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.mibetro.sandbox.dialog.BetaConfirmDialog;
import com.mibetro.sandbox.dialog.RateUsDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rate us, the beta code and the family app review page, which only their own intents start. */
@RunWith(RobolectricTestRunner.class)
public class PromptScreensTest {

	@Test
	public void rateUsBetaCodeAndReviewPageWorkWhenStartedByTheirIntent() {
		Mibetro app = (Mibetro) RuntimeEnvironment.getApplication();
		String count = app.getString(R.string.current_launch_count_key);
		// Sets the launch count to 20 first, so a reset to 0 by "maybe later" is visible. The -1
		// default proves the key is still written.
		app.prefsEditor.putInt(count, 20).commit();
		RateUsDialog later = Robolectric.buildActivity(RateUsDialog.class, new Intent(app, RateUsDialog.class)).setup().get();
		later.findViewById(R.id.maybe_later_button).performClick();
		assertEquals(0, app.prefs.getInt(count, -1));
		RateUsDialog rate = Robolectric.buildActivity(RateUsDialog.class, new Intent(app, RateUsDialog.class)).setup().get();
		rate.findViewById(R.id.rate_it_button).performClick();
		// Rating opens this package's market page and sets the flag that stops further prompts.
		assertEquals("market://details?id=com.mibetro.sandbox", shadowOf(rate).getNextStartedActivity().getDataString());
		assertTrue(app.prefs.getBoolean(app.getString(R.string.stop_rating_prompting_key), false));
		assertTrue(later.isFinishing() && rate.isFinishing());

		BetaConfirmDialog beta = Robolectric.buildActivity(BetaConfirmDialog.class, new Intent(app, BetaConfirmDialog.class)).setup().get();
		EditText code = beta.findViewById(R.id.beta_code_entry);
		// The dialog reacts to the text as it is typed, with no submit button. A wrong code leaves
		// it open, and the accepted code finishes it with RESULT_OK.
		code.setText("1234");
		assertFalse(beta.isFinishing());
		code.setText("9382");
		assertEquals(Activity.RESULT_OK, shadowOf(beta).getResultCode());
		assertTrue(beta.isFinishing());

		// The review screen loads the URI from the intent's data, here a page on the local family
		// server.
		String page = "http://localhost:8765/share/1/";
		FamilyAppReview review = Robolectric.buildActivity(FamilyAppReview.class,
				new Intent(app, FamilyAppReview.class).setData(Uri.parse(page))).setup().get();
		// The content root's first child is the layout. Its child 0 is the WebView, and child 1 is
		// the control that closes the screen with RESULT_OK.
		ViewGroup layout = (ViewGroup) ((ViewGroup) review.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(page, shadowOf((WebView) layout.getChildAt(0)).getLastLoadedUrl());
		layout.getChildAt(1).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(review).getResultCode());
		assertTrue(review.isFinishing());
	}
}
