package com.mibetro.sandbox;

import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

final class AccountManagerReceiver extends BroadcastReceiver {			
	private SelectAccount account;
	
	AccountManagerReceiver(SelectAccount account) {
		this.account = account;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		Bundle data = intent.getBundleExtra("AccountManagerBundle");
		if (data != null) {
			// Only a bundle holding an AccountManager KEY_INTENT launches anything. The activity
			// is marked as awaiting a result before that intent starts.
			Intent launch = (Intent)data.get(AccountManager.KEY_INTENT);
			if(launch !=null){
				account.awaitingResult = true;
				account.startActivity(launch);
			}
		}
	}
}
