/*
 * Moves the share flow forward one page. From SHARE_MIBETRO it sets shareMode to
 * SHARE_SANDBOX_APPS and wires the more info button, then flips the ViewFlipper forward with a
 * slide-and-fade. The mode changes before the flip so that FlipAnimationListener, attached to the
 * incoming animation, refreshes the buttons for the new page when the animation ends.
 */
package com.mibetro.sandbox.dialog;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.mibetro.sandbox.R;

final class ShowNextClickListener implements View.OnClickListener {

	private ShareSandboxDialog dialog;

	ShowNextClickListener(final ShareSandboxDialog pShareSandboxDialog)
	{
		this.dialog = pShareSandboxDialog;
	}

	@Override
	public final void onClick(View v)
	{
		ViewFlipper newFlipper = (ViewFlipper) this.dialog.findViewById(R.id.share_viewflipper);

		// In any other mode, shareMode is left unchanged but the flipper still shows its next
		// child.
		switch (ShareSandboxDialog.shareMode) {
		case SHARE_MIBETRO:
			ShareSandboxDialog.shareMode = ShareMode.SHARE_SANDBOX_APPS;
			this.dialog.moreInfoButton = (ImageView) this.dialog.findViewById(R.id.more_info_button);
			this.dialog.moreInfoButton.setOnClickListener(new SharingInfoClickListener(this.dialog));
			break;
		}

		// The outgoing page slides left one parent width (X from 0 to -1) while fading from 1 to
		// 0. The incoming page slides in from the right (1 to 0) while fading in. Both take 500
		// ms.
		Animation logoFlyOut =  new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 
				0,
				TranslateAnimation.RELATIVE_TO_PARENT, 
				-1f, 
				TranslateAnimation.RELATIVE_TO_PARENT, 
				0,
				TranslateAnimation.RELATIVE_TO_PARENT, 
				0);
		logoFlyOut.setDuration(500);
		Animation fade = new AlphaAnimation(1,0);
		fade.setDuration(500);
		// Passing true makes the set's AccelerateInterpolator apply to both child animations.
		AnimationSet outAnim = new AnimationSet(true);
		outAnim.setInterpolator(new AccelerateInterpolator());
		outAnim.addAnimation(logoFlyOut);
		outAnim.addAnimation(fade);
		newFlipper.setOutAnimation(outAnim);
		Animation logoFlyIn =  new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 
				1f,
				TranslateAnimation.RELATIVE_TO_PARENT, 
				0, 
				TranslateAnimation.RELATIVE_TO_PARENT, 
				0,
				TranslateAnimation.RELATIVE_TO_PARENT, 
				0);
		logoFlyIn.setDuration(500);
		AnimationSet inAnim = new AnimationSet(true);
		Animation fade2 = new AlphaAnimation(0,1);
		fade2.setDuration(500);
		inAnim.setInterpolator(new AccelerateInterpolator());
		inAnim.addAnimation(logoFlyIn);
		inAnim.addAnimation(fade2);
		newFlipper.setInAnimation(inAnim);
		inAnim.setAnimationListener(dialog.showNextAnimListener);
		newFlipper.showNext();
	}
}
