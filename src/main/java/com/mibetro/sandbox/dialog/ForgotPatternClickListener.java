/*
 * A tap on the forgot-pattern button opens an alert that asks for the device's primary email. The
 * Ok button hands this listener and the EditText to EmailConfirmListener.
 */
package com.mibetro.sandbox.dialog;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

final class ForgotPatternClickListener implements View.OnClickListener {

	final UnlockDialog dialog;
	
	ForgotPatternClickListener(final UnlockDialog pUnlockDialog) {
		this.dialog = pUnlockDialog;
	}

	@Override
	public final void onClick(final View v)
	{
		// The builder is given the activity, while the input field below is created on the
		// application context.
		AlertDialog.Builder alert = new AlertDialog.Builder(this.dialog.activity);

		alert.setTitle("Forgot Pattern?");
		alert.setMessage("Please enter the primary email address associated with this device:");

		final EditText input = new EditText(this.dialog.appContext);
		alert.setView(input);

		alert.setPositiveButton("Ok", new EmailConfirmListener(this, input));

		alert.show();
	}
}
