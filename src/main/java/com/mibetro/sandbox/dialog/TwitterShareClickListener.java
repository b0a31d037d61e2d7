/*
 * On a tap, builds a post text that ends in a space and the shareUrl held at that moment, then
 * passes it to the dialog's shareText.
 */
package com.mibetro.sandbox.dialog;

import android.view.View;

final class TwitterShareClickListener implements View.OnClickListener {
	
	private ShareSandboxDialog dialog;
	
	TwitterShareClickListener(final ShareSandboxDialog pShareSandboxDialog) {
		this.dialog = pShareSandboxDialog;
	}

	@Override
	public final void onClick(final View v)
	{
		String tweetBody = "Family time rocks! Here's a link to my family's favorite Android apps " + this.dialog.shareUrl;
		this.dialog.shareText(tweetBody);
	}
}
