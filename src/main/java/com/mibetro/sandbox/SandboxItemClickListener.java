/*
 * Records the tapped position and its AppEntry on the SandboxActivity, then sends message 6 with
 * the entry's package_name in a Bundle to the activity's handler.
 */
package com.mibetro.sandbox;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.mibetro.sandbox.data.AppEntry;

final class SandboxItemClickListener implements AdapterView.OnItemClickListener {

	private SandboxActivity activity;

	SandboxItemClickListener(SandboxActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onItemClick(AdapterView parent, View view,
			int position, long id) {
		// Set before sending, so both fields are in place when message 6 is handled.
		activity.selectedPosition = position;
		activity.appEntry = (AppEntry) parent
				.getItemAtPosition(position);

		final Bundle bundle = new Bundle();

		bundle.putString("package_name", activity.appEntry.packageName);

		final Message msg = activity.handler.obtainMessage(6);
		msg.setData(bundle);

		activity.handler.sendMessage(msg);
	}
}
