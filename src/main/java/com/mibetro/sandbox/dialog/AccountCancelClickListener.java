package com.mibetro.sandbox.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * <p>
 * OnClickListener implementation to return no result
 * </p>
 * 
 *
 */
final class AccountCancelClickListener implements View.OnClickListener {

    private SelectAccountDialog dialog;
    
    AccountCancelClickListener(SelectAccountDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Cancel the activity with no result
     */
    @Override
    public final void onClick(View v) {
            // An empty Intent rather than none, so the caller gets non-null data even on cancel.
            this.dialog.setResult(Activity.RESULT_CANCELED, new Intent());
            this.dialog.finish();
    }    
}
