/*
 * Turns the task's next button back on and makes it fully opaque.
 */
package com.mibetro.sandbox;

import android.view.View;
import android.view.animation.AlphaAnimation;

final class FadeInRunnable implements Runnable {

	private HomeCaptureTask task;
	
	FadeInRunnable(HomeCaptureTask task) {
		this.task = task;
	}
	
	@Override
	public final void run() {
		final View button = task.nextButton;
		button.setEnabled(true);

		final AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
		// Zero duration jumps straight to alpha 1; fill-after keeps it there.
		alphaAnim.setDuration(0);
		alphaAnim.setFillAfter(true);
		button.setAnimation(alphaAnim);
	}
}
