/*
 * Handler bound to a FamilyAppReview whose handleMessage ignores every message it receives.
 */
package com.mibetro.sandbox;

import android.os.Handler;
import android.os.Message;

final class FamilyAppReviewHandler extends Handler {
	private FamilyAppReview review;
	
	FamilyAppReviewHandler(FamilyAppReview review) {
		this.review = review;
	}

	@Override
	public final void handleMessage(Message msg) {
	}
	
}
