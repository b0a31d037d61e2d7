package com.mibetro.sandbox.dialog;

import android.app.Activity;
import android.view.View;

/**
 * <p>
 * An OnClickListener implementation that cancels the activity: close without any data return
 * </p>
 *
 */
final class ManageAppListCancelListener implements View.OnClickListener {

    private ManageAppListDialog dialog;

    ManageAppListCancelListener(ManageAppListDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Close without any app list data in the return Intent.  Cancel the activity.
     */
    @Override
    public final void onClick(View v) {
        // Cancelled with no data Intent, so the caller receives null data alongside
        // RESULT_CANCELED.
        this.dialog.setResult(Activity.RESULT_CANCELED);
        this.dialog.finish();
    }
}
