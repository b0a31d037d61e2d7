/*
 * Handler for the sandbox preferences dialog that ignores every message, since handleMessage has
 * only an empty default case.
 */
package com.mibetro.sandbox.dialog;

import android.os.Handler;
import android.os.Message;

final class SandboxPrefsHandler extends Handler {

	private SandboxPrefsDialog dialog;

	SandboxPrefsHandler(SandboxPrefsDialog dialog) {
		this.dialog = dialog;
	}

	public final void handleMessage(Message msg) {
		switch (msg.what) {
		default:
			break;
		}
	}

}
