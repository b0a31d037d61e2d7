/*
 * Posts a share to the signed-in user's Facebook feed through the Graph API and reports the
 * outcome to a handler. It reads the stored access token and GETs the me endpoint to learn the
 * user id. It then POSTs form-encoded link, message, name and optional image fields to that id's
 * feed. The handler receives message what with a bundle whose success flag is true only when both
 * requests reported no error.
 */
package com.mibetro.sandbox;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.mibetro.sandbox.cache.HttpHelper;
import com.mibetro.sandbox.cache.HttpMethod;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

final class FacebookShareTask implements Runnable {
	private Mibetro app;
	private final boolean includeIcon;
	private final String link;
	private final String message;
	private final String name;
	private final Handler handler;
	private final int what;
	
	FacebookShareTask(Mibetro app, boolean includeIcon, String link, String message, String name, Handler handler, int what) {
		this.app = app;
		this.includeIcon = includeIcon;
		this.link = link;
		this.message = message;
		this.name = name;
		this.handler = handler;
		this.what = what;
	}
	
	@Override
	public final void run() {
		final Bundle facebookPostResult = new Bundle();
		// include this failsafe if the JSON parsing fails
		facebookPostResult.putBoolean("success", false);
		
		final SharedPreferences prefs = app.prefs;
		
		// get account identifier
		final String access_token = prefs.getString("access_token", null);
        final List<NameValuePair> nvps = new ArrayList <NameValuePair>();    
        nvps.add(new BasicNameValuePair("access_token", access_token));
		// Example: a token "abc" yields the graph base plus "me/?access_token=abc", with the value
		// percent-encoded by format.
		final String requestUrl = app.getString(R.string.facebook_graph_url) + "me/?" + URLEncodedUtils.format(nvps,"utf-8");
		
		try {
			URL url = new URL(requestUrl);
			
			// The error flag in the returned bundle decides whether the post is attempted at all.
			Bundle result = HttpHelper.sendRequest(url, HttpMethod.GET, "");
			
			final boolean error = result.getBoolean("error");
			final String jsonResult = result.getString("result");
			
			if(!error) {
				String id = null;
				
				final JSONTokener tokener = new JSONTokener(jsonResult);
				final JSONObject json = (JSONObject) tokener.nextValue();
				// getString throws JSONException when the profile has no id, which skips the post
				// and leaves success false.
				id = json.getString("id");
				
				final String publishUrl = app.getString(R.string.facebook_graph_url) + id + "/feed";
				
				// form parameters are encoded so that '&' or '=' in the values stay inside them
				final List<NameValuePair> postParams = new ArrayList<NameValuePair>();
				postParams.add(new BasicNameValuePair("access_token", access_token));
				postParams.add(new BasicNameValuePair("link", link));
				postParams.add(new BasicNameValuePair("message", message));
				// includeIcon adds the same image URL as both the icon field and the picture
				// field.
				if(includeIcon) {
					postParams.add(new BasicNameValuePair("icon", "http://maker.example/static/images/og-image.png"));
					postParams.add(new BasicNameValuePair("picture", "http://maker.example/static/images/og-image.png"));
				}
				postParams.add(new BasicNameValuePair("name", name));
				final String postRequestStringParams = URLEncodedUtils.format(postParams, "utf-8");
				final URL postUrl = new URL(publishUrl);
				
				// The second request reuses result, and only its error flag is read.
				result = HttpHelper.sendRequest(postUrl, HttpMethod.POST, postRequestStringParams);
				
				final boolean postError = result.getBoolean("error");
				
				if (!postError) {
					facebookPostResult.putBoolean("success", true);
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		
		// Reached after a success, a request error, or a caught URL or JSON exception, so the
		// caller gets a reply in each of those cases.
		Mibetro.sendMessage(handler, what, facebookPostResult);
	}
}
