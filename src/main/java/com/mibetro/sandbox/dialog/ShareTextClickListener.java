/*
 * Click listener that hands a fixed promotional message, containing the app's store link, to the
 * dialog's shareText; the text is the same on every click.
 */
package com.mibetro.sandbox.dialog;

import android.view.View;

final class ShareTextClickListener implements View.OnClickListener
{
    private ShareSandboxDialog dialog;

    ShareTextClickListener(ShareSandboxDialog parent)
    {
        this.dialog = parent;
    }

    public final void onClick(View v)
    {
    	String message = "Make your phone or tablet kid safe & fun with one-tap. Check out the Playnest Sandbox! https://market.android.com/details?id=com.mibetro.sandbox&referrer=utm_source%3Dfamigo-sandbox%26utm_campaign%3Dsandbox-share%26utm_medium%3Dapp";
    	this.dialog.shareText(message);
    }
}
