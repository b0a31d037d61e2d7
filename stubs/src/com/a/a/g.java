// Stand-in for the Facebook Android SDK's dialog listener (obfuscated com.a.a.g), told how a
// sign-in ended. The library is not served by any registry; see com.a.a.e.
package com.a.a;

import android.os.Bundle;

public interface g {

	/** Cancelled. */
	void a();

	/** Completed, with the session values (access_token, expires_in). */
	void a(Bundle values);

	/** Failed with an SDK error. */
	void a(b error);

	/** Failed with a dialog error. */
	void a(d error);
}
