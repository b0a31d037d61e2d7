package com.mibetro.sandbox;

import android.content.Intent;
import android.view.View;

import com.mibetro.sandbox.dialog.SelectAccountDialog;

final class LetsGoClickListener implements View.OnClickListener {
	private SelectAccount account;
	
	LetsGoClickListener(SelectAccount account) {
		this.account = account;
	}
	
	@Override
	public final void onClick(View v) {
		// Acts only while permission is not yet granted. It picks the first Google account, or lets
		// the parent choose when there are several (request 0), so googleAccounts must not be empty.
		if(!account.permissionGranted) {
			account.permissionGranted = true;
			
			account.mibetroApp.analyticsTracker.trackEvent("Account Setup", "Let's Go", "",
					SelectAccount.termsViewCount);
			
			account.preferredAccount = account.googleAccounts[0];
			
			if (account.googleAccounts.length > 1) {
				account.startActivityForResult(new Intent(account, SelectAccountDialog.class).putExtra("accounts", account.googleAccounts), 0);
			} else {
				account.sendAccountResult();
			}
		}
	}
}
