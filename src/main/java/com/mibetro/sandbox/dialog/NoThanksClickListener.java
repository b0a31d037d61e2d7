/*
 * No-thanks button of the rating prompt: it logs the choice, stores true under the stop-prompting
 * key and closes the dialog.
 */
package com.mibetro.sandbox.dialog;

import android.view.View;

import com.mibetro.sandbox.R;

final class NoThanksClickListener implements View.OnClickListener {

    private RateUsDialog dialog;

    NoThanksClickListener(RateUsDialog respondedTo) {
        this.dialog = respondedTo;
    }

    public final void onClick(View v) {
        dialog.mibetro.analyticsTracker.trackEvent("Rate playnest", "Prompt on exit", "No thanks", 1);

        dialog.prefsEditor.putBoolean(dialog.getString(R.string.stop_rating_prompting_key), true).commit();
        dialog.finish();
    }
}
