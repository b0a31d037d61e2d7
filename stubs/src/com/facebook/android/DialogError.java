// Stand-in for the Facebook Android SDK's dialog error (obfuscated com.a.a.d), handed to
// g.a(d) when the sign-in dialog fails. The library is not served by any registry; see com.a.a.e.
package com.facebook.android;

public class DialogError extends Exception {

	public DialogError(String message) {
		super(message);
	}
}
