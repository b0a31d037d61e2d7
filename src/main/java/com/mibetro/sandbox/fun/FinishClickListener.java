/*
 * Click listener for the OK button once the feature is unlocked; it closes the activity, whose
 * onStop then runs exitFeature.
 */
package com.mibetro.sandbox.fun;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
	
	private SoundBoardSandbox sandbox;
	
	FinishClickListener(SoundBoardSandbox sandbox) {
		this.sandbox = sandbox;
	}
	
	@Override
	public final void onClick(View v) {
		sandbox.finish();
	}
}
