/*
 * Handles the Facebook share button of ShareSandboxDialog by passing the dialog's shareToFacebook
 * a title, a short message, the store link with its referral parameters, and a caption; the click
 * has no other effect.
 */
package com.mibetro.sandbox.dialog;

import android.view.View;

final class FacebookShareMibetroClickListener implements View.OnClickListener
{
    private ShareSandboxDialog dialog;

    FacebookShareMibetroClickListener(ShareSandboxDialog parent)
    {
        this.dialog = parent;
    }

    public final void onClick(View v)
    {
    	String message = "Make your phone or tablet kid safe & fun with one-tap. Check out the Playnest Sandbox!";
    	// The link is passed apart from the message text; unlike the email share, no analytics
    	// event is logged.
    	this.dialog.shareToFacebook("Share Playnest Sandbox on Facebook", message, "https://market.android.com/details?id=com.mibetro.sandbox&referrer=utm_source%3Dfamigo-sandbox%26utm_campaign%3Dsandbox-share%26utm_medium%3Dapp", "Playnest Sandbox");
    }
}
