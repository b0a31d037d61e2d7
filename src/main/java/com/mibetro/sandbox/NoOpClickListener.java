/*
 * Click listener constructed with a SandboxActivity; its onClick body is empty.
 */
package com.mibetro.sandbox;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {

	private SandboxActivity activity;

	NoOpClickListener(SandboxActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Do nothing - just capture the click
	}

}
