package com.mibetro.sandbox.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mibetro.sandbox.SandboxActivity;

/**
 * <p>
 * Reopens the main activity when the broadcast arrives
 * </p>
 *
 */
final class UnlockReceiver extends BroadcastReceiver {

    private UnlockDialog dialog;

    UnlockReceiver(UnlockDialog dialog) {
            this.dialog = dialog;
    }

    /**
     * Open the main activity unless the dialog is already unlocked or the guard is suppressed
     */
    @Override
    public final void onReceive(Context context, Intent intent) {

            // Ignored once the dialog is unlocked or while the guard is suppressed.
            if(!this.dialog.unlocked && !SandboxActivity.isGuardSuppressed()) {

                    // Mark as unlocked
                    this.dialog.unlocked = true;

                    // Reopen the main activity with the received extras
                    Intent mainActivityIntent = new Intent(this.dialog.appContext, SandboxActivity.class);
                    // NEW_TASK is needed to start from the application context; CLEAR_TOP with
                    // SINGLE_TOP brings an existing SandboxActivity forward instead of stacking a
                    // new one.
                    mainActivityIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Extras from the broadcast are forwarded unchanged.
                    mainActivityIntent.putExtras(intent.getExtras());
                    this.dialog.appContext.startActivity(mainActivityIntent);

                    // No need to even leave this dialog open
                    this.dialog.finish();
            }
    }

};
