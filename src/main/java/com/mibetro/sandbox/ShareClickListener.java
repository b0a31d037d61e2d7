/*
 * Shares an app on Facebook when the dialog's confirm button is pressed.
 */
package com.mibetro.sandbox;

import android.content.DialogInterface;
import android.widget.EditText;

import com.mibetro.sandbox.data.AppEntry;

final class ShareClickListener implements DialogInterface.OnClickListener {
	private SandboxManagement management;
	private final EditText text;
	private final AppEntry appEntry;
	
	ShareClickListener(SandboxManagement management, EditText text, AppEntry appEntry) {
		this.management = management;
		this.text = text;
		this.appEntry = appEntry;
	}
	
	/**
	 * Passes management.handler, the code 10, the typed text, a store listing URL for the package
	 * with an encoded referrer, the app label and false to the asynchronous share.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// share the app with the entered message
		management.mibetro.shareOnFacebookAsync(
				management.handler, 
				10, 
				text.getText().toString(),
				"https://market.android.com/details?id=" + appEntry.packageName + "&referrer=utm_source%3Dexample-sandbox%26utm_campaign%3Dsandbox-share%26utm_medium%3Dapp",
				appEntry.label.toString(),
				false);
		
	}
}
