// Stand-in for the Facebook Android SDK's dialog listener (obfuscated com.a.a.g), told how a
// sign-in ended. The library is not served by any registry; see com.a.a.e.
package com.facebook.android;

import android.os.Bundle;

public interface DialogListener {

	/** Cancelled. */
	void a();

	/** Completed, with the session values (access_token, expires_in). */
	void a(Bundle values);

	/** Failed with an SDK error. */
	void a(FacebookError error);

	/** Failed with a dialog error. */
	void a(DialogError error);
}
