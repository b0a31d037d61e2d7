package com.mibetro.sandbox.dialog;

import android.content.Intent;
import android.view.View;

import com.mibetro.sandbox.R;

/**
 * A non-beta user is letting us know they would like to apply to be part of the beta.  Just send
 * a message off to the feedback address.
 *
 *
 */
final class BetaApplyClickListener implements View.OnClickListener {

    private BetaConfirmDialog dialog;

    BetaApplyClickListener(BetaConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {

        // Never again
        this.dialog.preferencesEditor.putBoolean(this.dialog.getString(R.string.stop_rating_prompting_key), true).commit();

        // Logged before the chooser opens, whether or not the user ends up sending mail.
        this.dialog.app.analyticsTracker.sendEvent("Beta login", "Apply", "", 1);
        Intent emailAddress = new Intent(android.content.Intent.ACTION_SEND);
        emailAddress.setType("plain/text");
        // EXTRA_EMAIL takes an array of addresses, even for one recipient.
        emailAddress.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {this.dialog.getString(R.string.mibetro_feedback_email)});
        emailAddress.putExtra(android.content.Intent.EXTRA_SUBJECT, "Mibetro Sandbox Beta");
        emailAddress.putExtra(android.content.Intent.EXTRA_TEXT, "I'd like to apply to join the Mibetro Sandbox Beta program");
        // The chooser lets the user pick the mail app instead of using a remembered default.
        this.dialog.startActivity(Intent.createChooser(emailAddress, "Apply to join the Beta program..."));
    }

}
