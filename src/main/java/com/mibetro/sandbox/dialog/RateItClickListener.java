/*
 * Rate-it button of the rating prompt. It logs the choice, stores true under the stop-prompting
 * key, then opens the app's store page through a market URI before closing the dialog.
 */
package com.mibetro.sandbox.dialog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.mibetro.sandbox.R;

final class RateItClickListener implements View.OnClickListener {

    private RateUsDialog dialog;

    RateItClickListener(RateUsDialog respondedTo) {
        this.dialog = respondedTo;
    }

    public final void onClick(View v) {
        dialog.mibetro.analyticsTracker.trackEvent("Rate playnest", "Prompt on exit", "Rate it", 1);

        // Committed before the store is launched, so the flag is set even if the launch fails.
        dialog.prefsEditor.putBoolean(dialog.getString(R.string.stop_rating_prompting_key), true).commit();
        // If no installed app handles the market scheme, the dialog just closes.
        Uri myAppUri = Uri.parse("market://details?id=com.mibetro.sandbox");
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, myAppUri);
        try {
            dialog.startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        dialog.finish();
    }
}
