/*
 * Maybe-later button of the rating prompt: it logs the choice, resets the stored launch count to 0
 * so counting starts over, and closes the dialog.
 */
package com.mibetro.sandbox.dialog;

import android.view.View;

import com.mibetro.sandbox.R;

final class MaybeLaterClickListener implements View.OnClickListener {

    private RateUsDialog dialog;

    MaybeLaterClickListener(RateUsDialog respondedTo) {
        this.dialog = respondedTo;
    }

    public final void onClick(View v) {
        dialog.mibetro.analyticsTracker.trackEvent("Rate playnest", "Prompt on exit", "Maybe later", 1);

        dialog.prefsEditor.putInt(dialog.getString(R.string.current_launch_count_key), 0).commit();
        dialog.finish();
    }
}
