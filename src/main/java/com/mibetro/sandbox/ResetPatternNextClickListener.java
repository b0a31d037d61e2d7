/*
 * Moves the ResetLockPattern screen to its next pattern stage when the next button is pressed.
 * CREATE and RETRY both go to CONFIRM. RESET goes back to CREATE after clearing the drawn pattern
 * and hiding and disabling the right button. It then disables the next button and hides it with a
 * zero-length fade held by fillAfter. Other stages ignore the click. Each case stores the new
 * stage before calling updateViewsForStage, so the refresh reads the new value.
 */
package com.mibetro.sandbox;

import android.view.View;
import android.view.animation.AlphaAnimation;

final class ResetPatternNextClickListener implements View.OnClickListener {
    private ResetLockPattern activity;

    ResetPatternNextClickListener(ResetLockPattern activity) {
        this.activity = activity;
    }

     @Override
    public final void onClick(View v) {
        switch (activity.stage) {
            case CREATE:
                activity.stage = PatternAction.CONFIRM;
                activity.updateViewsForStage();
            break;
            case RETRY:
                activity.stage = PatternAction.CONFIRM;
                activity.updateViewsForStage();
                // These steps run after the refresh, so the cleared grid and the hidden, disabled
                // right button are set last.
                activity.lockView.clearPattern();
                activity.rightButton.setVisibility(View.INVISIBLE);
                activity.rightButton.setEnabled(false);
            break;
            case RESET:
                activity.stage = PatternAction.CREATE;
                activity.lockView.clearPattern();
                activity.rightButton.setVisibility(View.INVISIBLE);
                activity.rightButton.setEnabled(false);
                
                View next = activity.nextButton;
                next.setEnabled(false);
                AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setDuration(0);
                animation.setFillAfter(true);
                next.setAnimation(animation);

                activity.updateViewsForStage();
            break;
            default:
            break;
        }
    }
}
