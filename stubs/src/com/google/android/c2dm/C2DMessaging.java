// Stand-in for the C2DM client library's registration helper, com.google.android.c2dm.C2DMessaging,
// which no registry serves. There is no push server here, so register
// makes a registration id locally and sends the REGISTRATION intent to the app's own
// C2DMBaseReceiver service, which runs the app's registration path.
package com.google.android.c2dm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class C2DMessaging {

	private C2DMessaging() {
	}

	/** Register for push messages from senderId. */
	public static void register(Context context, String senderId) {
		Intent intent = new Intent(C2DMBaseReceiver.REGISTRATION_INTENT);
		intent.setPackage(context.getPackageName());
		// senderId is never used; the library puts it in the sender extra of the REGISTER request
		// it sends.
		intent.putExtra("registration_id", "stand-in-" + UUID.randomUUID());
		context.startService(intent);
	}
}
