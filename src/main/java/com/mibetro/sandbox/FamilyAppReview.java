/*
 * Builds its screen in code: a WebView filling all the height above a full-width close button,
 * with JavaScript on for the loaded page. The loading dialog stays up until a page client or
 * onDestroy takes it down.
 */
package com.mibetro.sandbox;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Shows a review page in a WebView. The page address is the intent's data URI. The loading dialog
 * is static so ReviewWebViewClient can close it when a page finishes.
 */
public class FamilyAppReview extends Activity {

	/**
	 * One reference for all instances: a newer screen's dialog replaces an older one's, and
	 * onDestroy dismisses whichever is current.
	 */
	static Dialog loadingDialog;

	static void clearLoadingDialog() {
		loadingDialog = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new ReviewWebViewClient(this));
		webView.setWebChromeClient(new ReviewChromeClient(this));

		Button closeButton = new Button(this);
		closeButton.setText("Close");
		closeButton.setOnClickListener(new CloseReviewClickListener(this));

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Height 0 with weight 1 gives the WebView whatever height the button leaves.
		layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
		layout.addView(closeButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(layout);

		// Indeterminate and cancelable, so back hides the dialog alone while the static reference
		// stays set.
		loadingDialog = ProgressDialog.show(this, null, "Loading...", true, true);
		webView.loadUrl(getIntent().getDataString());
	}

	@Override
	protected void onDestroy() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			clearLoadingDialog();
		}
		super.onDestroy();
	}
}
