package com.mibetro.sandbox.dialog;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class ShareBaseHandler extends Handler {

	private ShareBase base;

	ShareBaseHandler(final ShareBase pShareBase) {
		this.base = pShareBase;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		// Only what 1 is handled: it shows a short toast with the post's outcome ("success") and
		// then closes the share screen. Other codes are ignored.
		case 1:
			Toast.makeText(base.context, msg.getData().getBoolean("success") ? "Posted!" : "Error posting to Facebook", Toast.LENGTH_SHORT).show();
			this.base.finish();
			break;
		}
	}    
}
