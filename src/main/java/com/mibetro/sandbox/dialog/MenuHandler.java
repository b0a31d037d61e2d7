/*
 * Handler that finishes the context menu dialog on message 0. Menu code -1 gives RESULT_CANCELED
 * with no data, and any other code gives RESULT_OK with the code in the button_pressed extra.
 * Other messages are ignored.
 */
package com.mibetro.sandbox.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class MenuHandler extends Handler
{
	private ContextMenuDialog dialog;

	MenuHandler(ContextMenuDialog dialog)
	{
	    this.dialog = dialog;
	}

	public final void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		default:
			break;
		case 0:
			Intent resultIntent = new Intent();
			resultIntent.putExtra("button_pressed", this.dialog.menuPosition);
			if (this.dialog.menuPosition == -1)
			{
				this.dialog.setResult(Activity.RESULT_CANCELED);
			}
			else
			{
				this.dialog.setResult(Activity.RESULT_OK, resultIntent);
			}
			this.dialog.finish();
		}
	}
}
