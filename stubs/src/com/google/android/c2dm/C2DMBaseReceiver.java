// Stand-in for the C2DM (Cloud to Device Messaging) client library's base service,
// com.google.android.c2dm.C2DMBaseReceiver, which no registry serves. An IntentService that takes the
// com.google.android.c2dm.intent.REGISTRATION and RECEIVE intents and hands them to the subclass:
// registration_id -> onRegistered, unregistered -> onUnregistered, error -> onError, RECEIVE ->
// onMessage. With no push server, the only REGISTRATION comes from C2DMessaging.register.
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class C2DMBaseReceiver extends IntentService {

	public static final String REGISTRATION_INTENT = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String RECEIVE_INTENT = "com.google.android.c2dm.intent.RECEIVE";

	protected final String senderId;

	public C2DMBaseReceiver(String senderId) {
		super(senderId);
		this.senderId = senderId;
	}

	/** A push message arrived. */
	public abstract void onMessage(Context context, Intent intent);

	/** Registered, with the registration id. */
	public abstract void onRegistered(Context context, String registrationId);

	/** Unregistered. */
	public abstract void onUnregistered(Context context);

	/** Registration failed. */
	public abstract void onError(Context context);

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		Context context = getApplicationContext();
		if (REGISTRATION_INTENT.equals(intent.getAction())) {
			if (intent.getStringExtra("unregistered") != null) {
				onUnregistered(context);
			} else if (intent.getStringExtra("error") != null) {
				// The error extra's value is dropped, unlike the library's onError(Context,
				// String), and no retry is scheduled when the error is SERVICE_NOT_AVAILABLE.
				onError(context);
			} else if (intent.getStringExtra("registration_id") != null) {
				// The library saves the id for C2DMessaging.getRegistrationId before this
				// callback; here it only reaches onRegistered.
				onRegistered(context, intent.getStringExtra("registration_id"));
			}
		} else if (RECEIVE_INTENT.equals(intent.getAction())) {
			onMessage(context, intent);
		}
	}
}
