package com.mibetro.sandbox.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * <p>
 * OnClickListener implementation to return the selected account
 * </p>
 *
 *
 */
final class AccountSelectClickListener implements View.OnClickListener {

    private SelectAccountDialog dialog;

    AccountSelectClickListener(SelectAccountDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * User has select the account they want. Just return the name to the referrer
     */
    @Override
    public final void onClick(View v) {

    	// Set the checked item
    	this.dialog.checkedIndex = this.dialog.accountList.getCheckedItemPosition();

    	// Return the account in an intent
    	String account = this.dialog.accounts[this.dialog.checkedIndex];

        // The checked position indexes accounts directly, so the list rows must keep the same
        // order as that array and an item must be checked.
        Intent acctHolder = new Intent();
        // Callers read the chosen name under "account_name".
        acctHolder.putExtra("account_name", account);

        this.dialog.setResult(Activity.RESULT_OK, acctHolder);
        this.dialog.finish();
    }
}
