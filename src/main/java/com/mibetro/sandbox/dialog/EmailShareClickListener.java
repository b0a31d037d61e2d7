package com.mibetro.sandbox.dialog;

import android.view.View;

final class EmailShareClickListener implements View.OnClickListener {
	
	private ShareSandboxDialog dialog;
	
	EmailShareClickListener(final ShareSandboxDialog pShareSandboxDialog) {
		this.dialog = pShareSandboxDialog;
	}

	@Override
	public final void onClick(final View v)
	{
		this.dialog.mibetro.analyticsTracker.trackEvent("Sharing", "Share Sandbox Apps", "Email",1); 
		// shareUrl is read at tap time, so the text carries whatever the share URL fetch has stored
		// by then.
		String emailBody = "Family time rocks! Here's a link to my family's favorite Android apps:" + this.dialog.shareUrl;
		this.dialog.shareByChooser("Share your Mibetro Sandbox", "Check out my family's favorite Android apps!", emailBody);
	}
}
