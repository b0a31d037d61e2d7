package com.mibetro.sandbox.dialog;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Early beta is by invitation only.  This class confirms as they
 * type in the beta code.
 *
 *
 */
final class BetaCodeWatcher implements TextWatcher {

    private BetaConfirmDialog dialog;

    BetaCodeWatcher(BetaConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void afterTextChanged(Editable s) {}

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    /**
     * For each character we match up against the existing beta codes.  If we find it we can continue.
     * Otherwise we remain on the dialog.
     */
    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

        // The whole current text is tested on every edit, so a code matches only when typed in
        // full with nothing extra.
        String sVal = s.toString();
        if( this.dialog.validCodes.containsKey(sVal) ) {

            // Found the code!
            // Track the confirmed code
            this.dialog.app.analyticsTracker.sendEvent("Beta login", "Code Confirmed", sVal, 1);
            // Dispatched before finishing, while the dialog is still alive.
            this.dialog.app.analyticsTracker.dispatch();

            // RESULT_OK tells the caller the beta code was accepted.
            this.dialog.setResult(Activity.RESULT_OK);
            this.dialog.finish();
        }
    }
}
