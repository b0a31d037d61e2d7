/*
 * Finishes ResetLockPattern with RESULT_OK rather than RESULT_CANCELED, plus a back_pressed extra
 * set to true; that extra is what marks the result as a step back.
 */
package com.mibetro.sandbox;

import android.content.Intent;
import android.view.View;

final class ResetPatternCancelClickListener implements View.OnClickListener {
    private ResetLockPattern activity;

    ResetPatternCancelClickListener(ResetLockPattern activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.setResult(ResetLockPattern.RESULT_OK, new Intent().putExtra("back_pressed", true));
        activity.finish();
    }
}
