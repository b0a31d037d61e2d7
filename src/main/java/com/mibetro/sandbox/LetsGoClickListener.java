package com.mibetro.sandbox;

import android.view.View;

final class LetsGoClickListener implements View.OnClickListener {
	private SelectAccount account;
	
	LetsGoClickListener(SelectAccount account) {
		this.account = account;
	}
	
	@Override
	public final void onClick(View v) {
		// Acts only while permission is not yet granted. It always picks the first Google account,
		// so googleAccounts must not be empty.
		if(!account.permissionGranted) {
			account.permissionGranted = true;
			
			account.mibetroApp.analyticsTracker.trackEvent("Account Setup", "Let's Go", "",
					SelectAccount.selectionMade);
			
			account.preferredAccount = account.googleAccounts[0];
			
			account.sendAccountResult();
		}
	}
}
