/*
 * Shows the terms of service in an alert dialog and counts each view. LetsGoClickListener later
 * sends the static termsViewCount raised here as its event value.
 */
package com.mibetro.sandbox;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.text.Html;
import android.view.View;

final class TermsOfServiceClickListener implements View.OnClickListener {
	private SelectAccount account;
	
	TermsOfServiceClickListener(SelectAccount account) {
		this.account = account;
	}
	
	@Override
	public final void onClick(final View v) {
		account.mibetroApp.analyticsTracker.trackEvent("Account Setup", "Terms Of Service", "", 1);
		
		SelectAccount.termsViewCount++;
		
		final PackageInfo packageInfo = account.getOwnPackageInfo();
		final String releaseVersion = packageInfo.versionName;
		
		final String title = account.getString(R.string.app_name) + " Terms Of Service v" + releaseVersion;
		final String closingText = account.getString(R.string.updates);
		
		// The updates text comes first and the privacy policy text follows, and the whole message
		// is rendered as HTML.
		final String message = closingText + "\n\n" + account.privacyPolicyText;
						
		new AlertDialog.Builder(account.context)
			.setIcon(account.context.getResources().getDrawable(
					R.drawable.icon))
			.setTitle(title)
			.setMessage(Html.fromHtml(message))
			.setPositiveButton("Back", new DismissDialogListener(this))
			.create().show();
	}
}
