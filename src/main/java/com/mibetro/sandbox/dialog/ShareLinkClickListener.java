package com.mibetro.sandbox.dialog;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class ShareLinkClickListener implements View.OnClickListener {

	private ShareSandboxDialog dialog;

	ShareLinkClickListener(final ShareSandboxDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		// Taps before the share URL fetch has supplied a URL do nothing.
		if (this.dialog.shareUrl != null) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.dialog.shareUrl));
			this.dialog.startActivity(browserIntent);
		}
	}
}
