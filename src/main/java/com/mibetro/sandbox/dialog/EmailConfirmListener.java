/*
 * Dialog button handler that compares the typed email with the family primary email stored in the
 * dialog's preferences, ignoring case. A match sets RESULT_OK before the dialog finishes. With no
 * match, the dialog finishes with whatever result was set before.
 */
package com.mibetro.sandbox.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import com.mibetro.sandbox.R;

final class EmailConfirmListener implements DialogInterface.OnClickListener {
	
	private ForgotPatternClickListener listener;
	private final EditText emailField;
	
	EmailConfirmListener(ForgotPatternClickListener listener, EditText emailEntry) {
		this.listener = listener;
		this.emailField = emailEntry;
	}

	public final void onClick(DialogInterface dialog, int which) {
		String emailEntry = emailField.getText().toString();

		String email = this.listener.dialog.prefs.getString(this.listener.dialog.getString(R.string.family_primary_email), "");

		if ((emailEntry.toLowerCase().compareTo(email.toLowerCase()) == 0)) {
			// Yes, this person knew about the account and entered the same email
			this.listener.dialog.setResult(Activity.RESULT_OK);
		}
		this.listener.dialog.finish();
	}
}
