package com.mibetro.sandbox.dialog;

import android.view.View;

import com.mibetro.sandbox.R;

final class MaybeLaterClickListener implements View.OnClickListener {

    private RateUsDialog abstractDialog;

    MaybeLaterClickListener(RateUsDialog respondedTo) {
        this.abstractDialog = respondedTo;
    }

    public final void onClick(View v) {
        abstractDialog.mibetro.analyticsTracker.trackEvent("Rate playnest", "Prompt on exit", "Maybe later", 1);

        // Unlike the other choices, this leaves the stop flag unset and only zeroes the launch
        // counter.
        abstractDialog.prefsEditor.putInt(abstractDialog.getString(R.string.current_launch_count_key), 0).commit();
        abstractDialog.finish();
    }
}
