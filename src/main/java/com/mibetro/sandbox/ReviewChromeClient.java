/*
 * Changes how a review WebView shows JavaScript alerts and how much app cache it may grow to.
 */
package com.mibetro.sandbox;

import android.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

final class ReviewChromeClient extends WebChromeClient {
	
	private FamilyAppReview review;
	
	ReviewChromeClient(FamilyAppReview review) {
		this.review = review;
	}
	
	/* Replace the default alert dialogs */
	@Override
	public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		
		AlertDialog dialog = new AlertDialog.Builder(view.getContext())
			.setMessage(message)
			.setCancelable(true)
			.create();
		dialog.show();
		// The result is confirmed at once, before the user closes the dialog, so page script goes
		// on right away; returning true stops the WebView's own dialog.
		result.confirm();
		return true;
	}

	/* Grant twice the required space */
	@Override
	public final void onReachedMaxAppCacheSize(long requiredSpace, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
		// A 5,000,000-byte request, for example, gets a 10,000,000-byte quota; the total already
		// used is not considered.
		quotaUpdater.updateQuota(2L * requiredSpace);
	}
}
