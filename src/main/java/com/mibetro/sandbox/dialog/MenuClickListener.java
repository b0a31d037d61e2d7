/*
 * Maps the clicked view's ID to a menu code on the dialog (share 1, post 2, block 3, launch 5). It
 * then sends message 0 so the handler turns that code into the result.
 */
package com.mibetro.sandbox.dialog;

import android.view.View;

final class MenuClickListener implements View.OnClickListener {

    private ContextMenuDialog dialog;

    MenuClickListener(ContextMenuDialog parent) {
        this.dialog = parent;
    }

    public final void onClick(View v) {
        int id = v.getId();
        // Reset first, so a click on any other view reports -1.
        dialog.menuPosition = -1;

        if (id == dialog.shareButton.getId()) {
            dialog.menuPosition = 1;
        } else if (id == dialog.postButton.getId()) {
            dialog.menuPosition = 2;
        } else if (id == dialog.blockButton.getId()) {
            dialog.menuPosition = 3;
        } else if(id == dialog.launchButton.getId()){
        	dialog.menuPosition = 5;
        }

        dialog.handler.sendEmptyMessage(0);
    }
}
