package com.mibetro.sandbox.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for install referrals; ignores what it receives.
 */
public class ReferralTracker extends BroadcastReceiver {
	/**
	 * The broadcast is received and discarded; nothing is stored.
	 */
	@Override
	public void onReceive(final Context context, Intent intent) {
	}
}
