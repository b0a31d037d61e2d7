package com.mibetro.sandbox.dialog;

import android.content.DialogInterface;

/**
 * <p>
 * A custom OnClickListener implementation to instruct a dialog to close itself.
 * </p>
 *
 */
final class DismissClickListener implements DialogInterface.OnClickListener {

    private SharingInfoClickListener owner;

    /**
     * @param owner The dialog we are attached
     */
    DismissClickListener(SharingInfoClickListener owner) {

        this.owner = owner;
    }

    /**
     * Dismiss the clicked dialog
     *
     * @param dialog The native Dialog
     * @param btnParam Currently ignored
     */
    @Override
    public final void onClick(DialogInterface dialog, int btnParam) {

        // Dismisses whichever dialog raised the click; the button id is ignored, so every button
        // closes it.
        dialog.dismiss();
    }
}
