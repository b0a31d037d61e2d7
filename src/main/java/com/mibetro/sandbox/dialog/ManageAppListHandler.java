/*
 * Handler for the app-list dialog whose handleMessage accepts every message and takes no action
 * for any what value.
 */
package com.mibetro.sandbox.dialog;

import android.os.Handler;
import android.os.Message;

final class ManageAppListHandler extends Handler {
	private ManageAppListDialog dialog;

	ManageAppListHandler(ManageAppListDialog dialog) {
		this.dialog = dialog;
	}

	public final void handleMessage(Message msg) {
		switch (msg.what) {
		default:
			break;
		}
	}

}
