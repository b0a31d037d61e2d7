/*
 * Click listener for the OK button on the status dialog; it closes the activity, whose onStop then
 * runs exitFeature.
 */
package com.mibetro.sandbox.fun;

import android.view.View;

final class OkayClickListener implements View.OnClickListener {
	
	private SoundBoardSandbox sandbox;
	
	OkayClickListener(SoundBoardSandbox sandbox) {
		this.sandbox = sandbox;
	}

	@Override
	public final void onClick(View v) {
		sandbox.finish();
	}
}
