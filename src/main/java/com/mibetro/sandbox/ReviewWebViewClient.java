/*
 * Dismisses the review screen's shared loading dialog when a page finishes. It sends market: links
 * to an outside activity and loads every other URL in the same WebView.
 */
package com.mibetro.sandbox;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class ReviewWebViewClient extends WebViewClient {

	private FamilyAppReview review;

	ReviewWebViewClient(FamilyAppReview review) {
		this.review = review;
	}
	
	public final void onPageFinished(WebView view, String url) {
		if(FamilyAppReview.loadingDialog != null) {
			FamilyAppReview.loadingDialog.dismiss();
			// Clearing the static reference after dismissing means later page loads skip the
			// dismiss.
			FamilyAppReview.clearLoadingDialog();
		}
	}
	
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Only market: URLs that also contain :// qualify; if starting the activity fails, the
		// link falls through and loads in the WebView.
		if(url != null && url.contains("://") && url.toLowerCase().startsWith("market:")) {
			try {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				view.getContext().startActivity(i);
				return true;
			}
			catch(Exception ex) {
			}
		}

		view.loadUrl(url);
		return true;
	}
}
