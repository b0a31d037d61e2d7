/*
 * Guards forward flips. Both navigation buttons are disabled while the incoming page animates, so
 * a second flip cannot start mid-animation. At the end they are re-enabled, and
 * updateNavigationButtons then hides the one that does not fit the current step.
 */
package com.mibetro.sandbox.dialog;

import android.view.animation.Animation;

final class FlipAnimationListener implements Animation.AnimationListener {

	private ShareSandboxDialog dialog;

	FlipAnimationListener(final ShareSandboxDialog pShareSandboxDialog) {
		this.dialog = pShareSandboxDialog;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		dialog.backButton.setEnabled(true);
		dialog.nextButton.setEnabled(true);
		dialog.updateNavigationButtons();
	}

	@Override 
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {
		dialog.backButton.setEnabled(false);
		dialog.nextButton.setEnabled(false);
	}
}
