/*
 * Animates a view turning about its vertical axis. It interpolates an angle from fromDegrees to
 * toDegrees and applies it through a Camera about a fixed pivot point. The Camera is created in
 * initialize, which must run before applyTransformation.
 */
package com.mibetro.sandbox.flip;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class Rotate3dAnimation
    extends Animation {
  private final float   fromDegrees;
  private final float   toDegrees;
  private final float   centerX;
  private final float   centerY;
  private Camera        camera;

  public Rotate3dAnimation(float fromDegrees,
                           float toDegrees,
                           float centerX,
                           float centerY) {
    this.fromDegrees = fromDegrees;
    this.toDegrees   = toDegrees;
    this.centerX     = centerX;
    this.centerY     = centerY;
  }

  @Override
  protected void applyTransformation(float interpolatedTime, Transformation t) {
    // Example: going from -90 to 0, an interpolated time of 0.5 gives -45 degrees.
    float degrees   = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
    float centerX   = this.centerX;
    float centerY   = this.centerY;
    Camera camera   = this.camera;
    Matrix matrix   = t.getMatrix();
    // Begin camera.
    camera.save();
    // Rotate along y-axis.
    camera.rotateY(degrees);
    camera.getMatrix(matrix);
    // End camera.
    camera.restore();
    // Apply to matrix.
    matrix.preTranslate(-centerX, -centerY);
    matrix.postTranslate(centerX, centerY);
  }

  @Override
  public void initialize(int width, int height, int parentWidth, int parentHeight) {
    super.initialize(width, height, parentWidth, parentHeight);
    camera = new Camera();
  }
}
