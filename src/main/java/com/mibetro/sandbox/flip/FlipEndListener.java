/*
 * Finishes the first half of a card flip. When the outgoing animation ends, it posts a
 * FlipSwapRunnable carrying the same side flag and views to the handler. Posting instead of
 * swapping inside the callback runs the view changes after the animation callback has returned.
 */
package com.mibetro.sandbox.flip;

import android.os.Handler;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public final class FlipEndListener
    implements Animation.AnimationListener {
  private FrameLayout      container;
  private RelativeLayout   front;
  private RelativeLayout   back;
  /**
   * True flips to the back view and false to the front view.
   */
  private boolean          showBack;
  private Handler          handler;

  public FlipEndListener(Handler          handler,
                         boolean          showBack,
                         FrameLayout      container,
                         RelativeLayout   front,
                         RelativeLayout   back) {
    this.handler   = handler;
    this.showBack  = showBack;
    this.container = container;
    this.front     = front;
    this.back      = back;
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    // Switch between the two card view.
    handler.post(new FlipSwapRunnable(showBack, container, front, back));
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
    // Ignore.
  }

  @Override
  public void onAnimationStart(Animation animation) {
    // Ignore.
  }
}
