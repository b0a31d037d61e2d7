/*
 * Each click flips the sandbox's modeIndex between 0 and 1 (for example 1 becomes 2, then 0) and
 * shows the matching image: blobs_mode for 0 and blobs_color_mode for 1.
 */
package com.mibetro.sandbox.fun;

import android.view.View;

import com.mibetro.sandbox.R;

final class BlobModeClickListener implements View.OnClickListener {
	
	private BouncySandbox sandbox;
	
	BlobModeClickListener(BouncySandbox sandbox) {
		this.sandbox = sandbox;
	}

	@Override
	public final void onClick(View v) {
		this.sandbox.modeIndex++;
		this.sandbox.modeIndex = this.sandbox.modeIndex % 2;
		switch (this.sandbox.modeIndex) {
		case 0:
			this.sandbox.modeImage.setImageDrawable(sandbox.getResources().getDrawable(R.drawable.blobs_mode));
			break;
		case 1:
			this.sandbox.modeImage.setImageDrawable(sandbox.getResources().getDrawable(R.drawable.blobs_color_mode));
			break;
		}
	}

}
