package com.mibetro.sandbox.dialog;

import android.view.View;

import com.mibetro.sandbox.R;

final class NoThanksClickListener implements View.OnClickListener {

    private RateUsDialog abstractDialog;

    NoThanksClickListener(RateUsDialog respondedTo) {
        this.abstractDialog = respondedTo;
    }

    public final void onClick(View v) {
        // Each rating choice logs its own label.
        abstractDialog.mibetro.analyticsTracker.trackEvent("Rate playnest", "Prompt on exit", "No thanks", 1);

        // The stop-prompting flag is committed before the dialog finishes.
        abstractDialog.prefsEditor.putBoolean(abstractDialog.getString(R.string.stop_rating_prompting_key), true).commit();
        abstractDialog.finish();
    }
}
