/*
 * Does the same button locking and end-of-animation update as the plain setup animation listener,
 * for transitions that also undo a step when they start.
 */
package com.mibetro.sandbox;

import android.view.animation.Animation;

final class SetupAccountAnimationRefreshListener
  implements Animation.AnimationListener
{
  private SetupAccount account;

  SetupAccountAnimationRefreshListener(SetupAccount account)
  {
    this.account = account;
  }

  @Override
  public final void onAnimationEnd(Animation animation)
  {
    this.account.backButton.setEnabled(true);
    this.account.nextButton.setEnabled(true);
    SetupAccount.updateStepViews(this.account);
    // stepStartTime is reset only once the animation is over, so the transition is not counted as
    // time on the step.
    this.account.stepStartTime = System.currentTimeMillis();
  }

  @Override
  public final void onAnimationRepeat(Animation animation)
  {
  }

  @Override
  public final void onAnimationStart(Animation animation)
  {
    // The revert happens at animation start, so updateStepViews at the end draws the reverted
    // step.
    this.account.backButton.setEnabled(false);
    this.account.nextButton.setEnabled(false);
    // Unlike the plain listener, this variant also calls revertStep.
    SetupAccount.revertStep();
  }
}
