/*
 * Turns any received broadcast into empty message 9 on the management screen's handler, ignoring
 * the intent's contents.
 */
package com.mibetro.sandbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SandboxUpdateReceiver extends BroadcastReceiver {

	private SandboxManagement management;

	SandboxUpdateReceiver(SandboxManagement management) {
		this.management = management;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		management.handler.sendEmptyMessage(9);
	}
	
}
