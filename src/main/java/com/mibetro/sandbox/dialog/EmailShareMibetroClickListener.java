/*
 * Handles the email share button of ShareSandboxDialog: each click logs one Sharing event, then
 * passes the dialog's shareByChooser a chooser title, a headline and a message ending in the store
 * link with its referral parameters.
 */
package com.mibetro.sandbox.dialog;

import android.view.View;

final class EmailShareMibetroClickListener implements View.OnClickListener
{
    private ShareSandboxDialog dialog;

    /**
     * Keeps the parent dialog so that onClick can reach its tracker and its share helper.
     */
    EmailShareMibetroClickListener(ShareSandboxDialog parent)
    {
        this.dialog = parent;
    }

    public final void onClick(View v)
    {
    	this.dialog.mibetro.analyticsTracker.trackEvent("Sharing", "Share Playnest Sandbox", "Email", 1);
    	// The referrer value is percent-encoded, so its & and = stay inside the single referrer
    	// parameter.
    	String message = "Check out the Playnest Sandbox! https://market.android.com/details?id=com.mibetro.sandbox&referrer=utm_source%3Dfamigo-sandbox%26utm_campaign%3Dsandbox-share%26utm_medium%3Dapp";
    	this.dialog.shareByChooser("Share the Playnest Sandbox with the world!", "Make your phone or tablet kid safe & fun with one-tap", message);
    }
}
