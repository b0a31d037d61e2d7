/*
 * Turns any received broadcast into empty message 3 on the management screen's handler, so the
 * follow-up work runs on that handler's thread.
 */
package com.mibetro.sandbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SandboxRefreshReceiver extends BroadcastReceiver {

	private SandboxManagement management;

	SandboxRefreshReceiver(SandboxManagement management) {
		this.management = management;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		management.handler.sendEmptyMessage(3);
	}
	
}
