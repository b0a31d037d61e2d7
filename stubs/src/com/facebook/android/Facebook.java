// Stand-in for the Facebook Android SDK's session class, com.facebook.android.Facebook. That library
// is not served by any registry. Here sign-in is local: authorize makes a token on the spot, stores
// it and hands it to the listener; nothing talks to a network (the graph calls that use the token
// are made by the app itself, FacebookShareTask).
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Facebook {

	private final String appId;
	private String accessToken;
	private long accessExpires;

	public Facebook(String appId) {
		this.appId = appId;
	}

	/** Authorize: signs in with the given permissions and reports the new session to the listener. */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		// offline_access asks for a token that never expires, given as expires_in 0
		long expiresIn = 0;
		if (permissions == null || !java.util.Arrays.asList(permissions).contains("offline_access")) {
			expiresIn = 2 * 60 * 60;
		}
		setAccessToken("stand-in-" + appId + "-" + System.currentTimeMillis());
		setAccessExpires(expiresIn == 0 ? 0 : System.currentTimeMillis() + expiresIn * 1000);
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", Long.toString(expiresIn));
		// The listener runs before authorize returns, whereas the real SDK calls it later, once
		// its dialog or the Facebook app finishes; onCancel and both error callbacks are never
		// reached here.
		listener.onComplete(values);
	}

	/** Authorize callback from onActivityResult: the local sign-in starts no activity, so there is nothing to finish. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/** Sets the access token. */
	public void setAccessToken(String token) {
		this.accessToken = token;
	}

	/** Sets the expiry time (ms since the epoch; 0 = never). */
	public void setAccessExpires(long expires) {
		this.accessExpires = expires;
	}

	/** The access token. */
	public String getAccessToken() {
		return accessToken;
	}

	/** The expiry time. */
	public long getAccessExpires() {
		return accessExpires;
	}
}
