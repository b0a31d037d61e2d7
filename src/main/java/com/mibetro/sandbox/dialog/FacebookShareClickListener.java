/*
 * On a tap, reads shareUrl as it stands at that moment and passes it to shareToFacebook with a
 * fixed title, message and caption.
 */
package com.mibetro.sandbox.dialog;

import android.view.View;

final class FacebookShareClickListener implements View.OnClickListener {

	private ShareSandboxDialog dialog;

	FacebookShareClickListener(final ShareSandboxDialog pShareSandboxDialog) {
		this.dialog = pShareSandboxDialog;
	}
	
	@Override
	public final void onClick(final View v)
	{
		String sandboxUrl = this.dialog.shareUrl;
		String caption = "My Family Sandbox";
		this.dialog.shareToFacebook("Share your Favorite Apps on Facebook", "Family time rocks! Here's a link to my family's favorite Android apps", sandboxUrl, caption);
	}
}
