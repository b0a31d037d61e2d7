/*
 * Closes the FamilyAppReview screen, setting RESULT_OK first so the result is in place when finish
 * runs.
 */
package com.mibetro.sandbox;

import android.app.Activity;
import android.view.View;

final class CloseReviewClickListener implements View.OnClickListener {

	private FamilyAppReview review;

	CloseReviewClickListener(FamilyAppReview review) {
		this.review = review;
	}
	
	@Override
	public final void onClick(View view) {
		review.setResult(Activity.RESULT_OK);
		review.finish();
	}
	
}
