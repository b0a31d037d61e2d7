/*
 * Takes the result of the share URL fetch and stores the url field of the returned JSON in the
 * dialog's shareUrl. Only message code 0 is handled.
 */
package com.mibetro.sandbox.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

final class ShareUrlHandler extends Handler {

	private ShareSandboxDialog dialog;

	ShareUrlHandler(final ShareSandboxDialog pShareSandboxDialog) {
		this.dialog = pShareSandboxDialog;
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 0:
			Bundle b = msg.getData();
			// A missing error flag reads as false, so the result is parsed.
			Boolean error = b.getBoolean("error");
			if (error == false)
			{
				String jsonString = b.getString("result");

				try
				{
					JSONObject json = new JSONObject(jsonString);
					this.dialog.shareUrl = json.getString("url");
				}
				catch (JSONException e)
				{
					// On unparsable JSON, shareUrl keeps its previous value.
					e.printStackTrace();
				}
			}
			break;
		}
	}
	
}
