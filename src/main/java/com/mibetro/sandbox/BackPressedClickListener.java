/*
 * Ends the HomeCaptureTask screen with RESULT_OK and a result Intent whose back_pressed extra is
 * true; setResult comes before finish so the result is delivered.
 */
package com.mibetro.sandbox;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class BackPressedClickListener implements View.OnClickListener {

	private HomeCaptureTask task;
	
	BackPressedClickListener(HomeCaptureTask task) {
		this.task = task;
	}
	
	@Override
	public final void onClick(View view) {
		final Intent returnIntent = new Intent()
				.putExtra("back_pressed", true);
		task.setResult(Activity.RESULT_OK, returnIntent);
		task.finish();
	}
}
