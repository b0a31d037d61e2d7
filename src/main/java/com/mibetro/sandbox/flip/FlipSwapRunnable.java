/*
 * Performs the second half of a card flip. It hides the outgoing view, leaves only the incoming
 * view in the container, and rotates that view from edge-on to flat over 500 ms with deceleration.
 */
package com.mibetro.sandbox.flip;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public final class FlipSwapRunnable
    implements Runnable {
  private FrameLayout container;

  private RelativeLayout front;
  private RelativeLayout back;
  private boolean showBack;

  public FlipSwapRunnable(boolean showBack,
                          FrameLayout  container,
                          RelativeLayout front,
                          RelativeLayout back) {
    this.showBack  = showBack;
    this.container = container;
    this.front     = front;
    this.back      = back;
  }

  /**
   * Visibility, clickability and focus change together, so the hidden card takes no touches or key
   * focus.
   */
  private static void hide(View v) {
    v.setClickable(false);
    v.setVisibility(View.GONE);
    v.clearFocus();
  }

  private static void show(View v) {
    v.setClickable(true);
    v.setVisibility(View.VISIBLE);
    v.requestFocus();
  }

  @Override
  public void run() {
    // Find the center of the front view.
    float centerX = front.getWidth() / 2.0f;
    float centerY = front.getHeight() / 2.0f;
    // Create a new 3D rotation with the supplied parameter.
    Rotate3dAnimation rotation;
    if (showBack) {
      hide(front);
      show(back);
      // Removing both views and adding one back leaves the container holding only the visible
      // card.
      container.removeView(front);
      container.removeView(back);
      container.addView(back);
      // Going from -90 to 0 swings the back card in from edge-on. The front case starts at +90 and
      // turns the other way.
      rotation = new Rotate3dAnimation(-90.0f, 0.0f, centerX, centerY);
    } else {
      hide(back);
      show(front);
      container.removeView(front);
      container.removeView(back);
      container.addView(front);
      rotation = new Rotate3dAnimation(90.0f, 0.0f, centerX, centerY);
    }
    container.invalidate();
    rotation.setDuration(500);
    // Fill is off, so the rotation's matrix is dropped when it ends and the card rests unrotated.
    rotation.setFillEnabled(false);
    rotation.setFillAfter(false);
    rotation.setInterpolator(new DecelerateInterpolator());
    if (showBack) {
      back.startAnimation(rotation);
    } else {
      front.startAnimation(rotation);
    }
  }
}
