/*
 * Flips the share ViewFlipper back one page with the mirror image of the forward slide-and-fade.
 * It leaves shareMode unchanged. FlipStateAnimationListener, set on the incoming animation, moves
 * the mode back when the animation starts and refreshes the buttons when it ends.
 */
package com.mibetro.sandbox.dialog;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import com.mibetro.sandbox.R;

final class ShowPreviousClickListener implements View.OnClickListener {

	private ShareSandboxDialog dialog;

	ShowPreviousClickListener(final ShareSandboxDialog pShareSandboxDialog) {
		this.dialog = pShareSandboxDialog;
	}

	@Override
	public final void onClick(View v)
	{
		ViewFlipper newFlipper = (ViewFlipper) dialog.findViewById(R.id.share_viewflipper);
		// The outgoing page slides right (0 to 1 parent widths) while fading out. The incoming
		// page enters from the left (-1 to 0) while fading in. Each takes 500 ms.
		Animation logoFlyOut =  new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 
				0,
				TranslateAnimation.RELATIVE_TO_PARENT, 
				1f, 
				TranslateAnimation.RELATIVE_TO_PARENT, 
				0,
				TranslateAnimation.RELATIVE_TO_PARENT, 
				0);
		logoFlyOut.setDuration(500);
		Animation fade = new AlphaAnimation(1,0);
		fade.setDuration(500);
		AnimationSet outAnim = new AnimationSet(true);
		outAnim.setInterpolator(new AccelerateInterpolator());
		outAnim.addAnimation(logoFlyOut);
		outAnim.addAnimation(fade);
		newFlipper.setOutAnimation(outAnim);
		Animation logoFlyIn =  new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 
				-1f,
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
		// Set before showPrevious, which starts the animation and so triggers the start callback
		// that moves shareMode.
		inAnim.setAnimationListener(dialog.showPrevAnimListener);
		newFlipper.showPrevious();
	}
}
