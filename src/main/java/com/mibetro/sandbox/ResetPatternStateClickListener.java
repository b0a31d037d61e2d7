/*
 * Backs out of the current ResetLockPattern stage when clicked. In CREATE and CONFIRM it finishes
 * the activity with RESULT_CANCELED and an empty intent. In RETRY it clears the drawn pattern and
 * returns to CREATE, refreshing the views. Every other stage, RESET included, ignores the click.
 */
package com.mibetro.sandbox;

import android.content.Intent;
import android.view.View;

final class ResetPatternStateClickListener implements View.OnClickListener {
    private ResetLockPattern activity;

    ResetPatternStateClickListener(ResetLockPattern activity) {
        this.activity = activity;
    }

     @Override
    public final void onClick(View v) {
        Intent data = new Intent();
        switch (activity.stage) {
            case CREATE:
                activity.setResult(ResetLockPattern.RESULT_CANCELED, data);
                activity.finish();
            break;
            case RETRY:
                activity.pattern.clear();
                activity.stage = PatternAction.CREATE;
                activity.updateViewsForStage();
            break;
            case CONFIRM:
                activity.setResult(ResetLockPattern.RESULT_CANCELED, data);
                activity.finish();
            break;
            default:
            break;
        }
    }
}
