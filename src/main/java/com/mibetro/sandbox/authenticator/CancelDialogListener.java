/*
 * Handles cancelling the login progress dialog. It interrupts the login thread and finishes the
 * activity, so finishLogin's isFinishing check drops any result posted later.
 */
package com.mibetro.sandbox.authenticator;

import android.content.DialogInterface;
import android.util.Log;

final class CancelDialogListener implements DialogInterface.OnCancelListener {

    private AuthenticatorActivity activity;

    CancelDialogListener(AuthenticatorActivity activity) {
        this.activity = activity;
    }

    public void onCancel(DialogInterface dialog) {
        Log.i("AuthenticatorActivity", "dialog cancel has been invoked");
        // With no login thread started, the cancel only closes the dialog and the form stays open.
        if (this.activity.loginThread != null) {
            this.activity.loginThread.interrupt();
            this.activity.finish();
        }
    }
}
