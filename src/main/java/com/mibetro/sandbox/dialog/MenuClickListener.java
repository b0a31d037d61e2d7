package com.mibetro.sandbox.dialog;

import android.view.View;

final class MenuClickListener implements View.OnClickListener {

    private ContextMenuDialog abstractDialog;

    MenuClickListener(ContextMenuDialog parent) {
        this.abstractDialog = parent;
    }

    public final void onClick(View v) {
        int id = v.getId();
        // Reset first so an unmatched view id sends -1, which MenuHandler treats as cancel. No
        // button maps to 4.
        abstractDialog.menuPosition = -1;

        if (id == abstractDialog.shareButton.getId()) {
            abstractDialog.menuPosition = 1;
        } else if (id == abstractDialog.postButton.getId()) {
            abstractDialog.menuPosition = 2;
        } else if (id == abstractDialog.blockButton.getId()) {
            abstractDialog.menuPosition = 3;
        } else if(id == abstractDialog.launchButton.getId()){
        	abstractDialog.menuPosition = 5;
        }

        // The result is delivered through the handler's message 0.
        abstractDialog.handler.sendEmptyMessage(0);
    }
}
