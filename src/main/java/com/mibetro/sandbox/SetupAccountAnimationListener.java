/*
 * Locks the setup wizard's back and next buttons while a step transition animates. When the
 * animation ends it re-enables them, updates the step views and resets stepStartTime. Disabled
 * buttons cannot start a second transition part way through.
 */
package com.mibetro.sandbox;

import android.view.animation.Animation;

final class SetupAccountAnimationListener
  implements Animation.AnimationListener
{
  private SetupAccount account;

  SetupAccountAnimationListener(SetupAccount account)
  {
    this.account = account;
  }

  @Override
  public final void onAnimationEnd(Animation animation)
  {
    this.account.backButton.setEnabled(true);
    this.account.nextButton.setEnabled(true);
    SetupAccount.updateStepViews(this.account);
    // The timer is reset after the animation, so time counted for a step leaves out the
    // transition.
    this.account.stepStartTime = System.currentTimeMillis();
  }

  @Override
  public final void onAnimationRepeat(Animation animation)
  {
  }

  @Override
  public final void onAnimationStart(Animation animation)
  {
    this.account.backButton.setEnabled(false);
    this.account.nextButton.setEnabled(false);
  }
}
