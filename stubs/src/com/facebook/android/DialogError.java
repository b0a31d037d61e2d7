// Stand-in for the Facebook Android SDK's DialogError (com.facebook.android), handed to
// DialogListener.onError when the sign-in dialog fails. The library is not served by any registry;
// see Facebook.
package com.facebook.android;

/**
 * Takes only a message; the SDK's DialogError also takes an error code and a failing URL.
 */
public class DialogError extends Exception {

	public DialogError(String message) {
		super(message);
	}
}
