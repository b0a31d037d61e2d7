/*
 * Handler that drops every message it receives, so only posted Runnables do anything on it.
 */
package com.mibetro.sandbox.fun;

import android.os.Handler;
import android.os.Message;

final class BouncyHandler extends Handler {
	
	private BouncySandbox sandbox;
	
	BouncyHandler(BouncySandbox sandbox) {
		this.sandbox = sandbox;
	}

	@Override
	public final void handleMessage(Message msg) {
	}
}
