/*
 * When the dialog's Ok button is pressed, the text typed into the EditText becomes the message of
 * an asynchronous post of the stored url and name.
 */
package com.mibetro.sandbox.dialog;

import android.content.DialogInterface;
import android.widget.EditText;

final class ShareDialogOkListener implements DialogInterface.OnClickListener {
	private ShareBase base;
	private final EditText text;
	private final String name;
	private final String url;
	ShareDialogOkListener(final ShareBase pShareBase, EditText pText, String pUrl, String pName) {
		this.base = pShareBase;
		this.text = pText;
		this.name = pName;
		this.url = pUrl;
	}
	@Override
	public void onClick(DialogInterface dialog,int whichButton)
	{
		// The outcome is reported to base.handler under message code 1.
		base.mibetro.shareOnFacebookAsync(base.handler, 1, text.getText().toString(), this.url, this.name, true);
	}
}
