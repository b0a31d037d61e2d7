// Stand-in for the Facebook Android SDK's Facebook error (obfuscated com.a.a.b), handed to
// g.a(b) when a sign-in fails. The library is not served by any registry; see com.a.a.e.
package com.facebook.android;

public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
