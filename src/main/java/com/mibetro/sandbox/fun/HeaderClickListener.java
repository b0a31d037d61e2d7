/*
 * A click on the sound board header logo leaves through exitFeature, which reports the visit time
 * before finishing.
 */
package com.mibetro.sandbox.fun;

import android.view.View;

final class HeaderClickListener implements View.OnClickListener {
	
	private SoundBoardSandbox sandbox;
	
	HeaderClickListener(SoundBoardSandbox sandbox) {
		this.sandbox = sandbox;
	}

	@Override
	public final void onClick(View v) {
		this.sandbox.exitFeature();
	}
}
