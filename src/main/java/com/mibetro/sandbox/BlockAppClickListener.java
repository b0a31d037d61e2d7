/*
 * Handles a click by returning the shown app's package name to the calling activity as the
 * blocked_packagename extra with RESULT_OK, then closing the screen.
 */
package com.mibetro.sandbox;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class BlockAppClickListener implements View.OnClickListener {

    private ApplicationInfo activity;

    BlockAppClickListener(ApplicationInfo activity) {
	this.activity = activity;
    }

    public final void onClick(View view) {
	Intent data = new Intent();
	data.putExtra("blocked_packagename", activity.packageName);
	activity.setResult(Activity.RESULT_OK, data);
	activity.finish();
    }
}
