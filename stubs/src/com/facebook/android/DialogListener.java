// Stand-in for the Facebook Android SDK's dialog listener, DialogListener (com.facebook.android),
// told how a sign-in ended. The library is not served by any registry; see Facebook.
package com.facebook.android;

import android.os.Bundle;

/**
 * Declared top-level here, whereas the SDK nests it in Facebook as Facebook.DialogListener.
 */
public interface DialogListener {

	/** Cancelled. */
	void onCancel();

	/** Completed, with the session values (access_token, expires_in). */
	void onComplete(Bundle values);

	/** Failed with an SDK error. */
	void onFacebookError(FacebookError error);

	/** Failed with a dialog error. */
	void onError(DialogError error);
}
