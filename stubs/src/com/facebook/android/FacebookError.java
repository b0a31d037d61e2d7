// Stand-in for the Facebook Android SDK's FacebookError (com.facebook.android), handed to
// DialogListener.onFacebookError when a sign-in fails. The library is not served by any registry;
// see Facebook.
package com.facebook.android;

/**
 * Takes only a message; the SDK's FacebookError also has a constructor that takes an error type
 * and code.
 */
public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
