/*
 * Handles the outcome of a Facebook login begun in order to share a post. The title, message, url
 * and name are held from construction. Once login completes, the new token and expiry are saved
 * and that same post goes out through ShareBase.postToFacebook. Either kind of login error shows a
 * long toast, and a cancel does nothing.
 */
package com.mibetro.sandbox.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

final class FacebookLoginListener implements com.facebook.android.DialogListener {
	private final String title;
	private ShareBase base;
	private final String message;
	private final String url;
	private final String name;

	FacebookLoginListener(final ShareBase pShareBase, final String pTitle, final String pMessage, final String pUrl, final String pName) {
		this.base = pShareBase;
		this.title = pTitle;
		this.message = pMessage;
		this.url = pUrl;
		this.name = pName;
	}
	@Override
	public void onCancel()
	{
	}
	@Override
	public void onComplete(final Bundle values)
	{
		// These are read from the ShareBase's facebook session after the login has completed.
		String token = this.base.facebook.getAccessToken();
		long expires = this.base.facebook.getAccessExpires();
		// Both values are stored in MIBETRO_PREFS under access_expires and access_token, each with
		// its own commit, before anything is posted.
		SharedPreferences prefs = this.base.context.getSharedPreferences("MIBETRO_PREFS", Context.MODE_PRIVATE);
		prefs.edit().putLong("access_expires", expires).commit();
		prefs.edit().putString("access_token", token).commit();    		
		// The post is sent only after both values are saved, so the stored token is in place
		// whatever the post's outcome.
		this.base.postToFacebook(title, message, url, name);
	}
	@Override
	public void onFacebookError(com.facebook.android.FacebookError e)
	{
		Toast.makeText(base.context, "Error Logging in to Facebook: " + e.getMessage(), Toast.LENGTH_LONG).show();
	}
	@Override
	public void onError(com.facebook.android.DialogError e) {
		Toast.makeText(base.context, "Error Logging in to Facebook: " + e.getMessage(), Toast.LENGTH_LONG).show();
	}
}
