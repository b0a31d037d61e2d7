/*
 * When any dialog button is pressed (which is ignored), starts ResetLockPattern for a result with
 * request code 0, using the context and activity held by the owning ClearPatternClickListener's
 * preferences.
 */
package com.mibetro.sandbox;

import android.content.DialogInterface;
import android.content.Intent;

final class ResetDialogClickListener
        implements DialogInterface.OnClickListener {

    private ClearPatternClickListener owner;

    ResetDialogClickListener(ClearPatternClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(owner.preferences.context, ResetLockPattern.class);
        owner.preferences.startActivityForResult(intent, 0);
    }
}
