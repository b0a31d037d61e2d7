package com.mibetro.sandbox.dialog;

import android.view.animation.Animation;

/**
 * Listener for backward flips. It moves the step back to SHARE_MIBETRO as the animation starts, so
 * the buttons refreshed at its end match the page shown.
 */
final class FlipStateAnimationListener implements Animation.AnimationListener {

	private ShareSandboxDialog dialog;

	FlipStateAnimationListener(final ShareSandboxDialog pShareSandboxDialog) {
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
		switch (ShareSandboxDialog.shareMode) {
		case SHARE_MIBETRO:
			break;
		case SHARE_SANDBOX_APPS:
			ShareSandboxDialog.shareMode = ShareMode.SHARE_MIBETRO;
			break;
		}
	}
}
