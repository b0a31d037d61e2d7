/*
 * Feedback button handler for the rating prompt. It stores true under the stop-prompting key, logs
 * the choice, and opens a chooser to send an email prefilled with the device ID and build details.
 * The dialog finishes right after the chooser is started.
 */
package com.mibetro.sandbox.dialog;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.mibetro.sandbox.R;

final class FeedbackClickListener implements View.OnClickListener {

    private RateUsDialog dialog;

    FeedbackClickListener(RateUsDialog respondedTo) {
        this.dialog = respondedTo;
    }

    public final void onClick(View v) {
        // Clicked Feedback
        dialog.prefsEditor.putBoolean(dialog.getString(R.string.stop_rating_prompting_key), true).commit();

        dialog.mibetro.analyticsTracker.trackEvent("Rate playnest", "Prompt on exit", "Feedback", 1);

        // Brand, manufacturer, model and release joined by commas, ending in a newline.
        String deviceInfo = Build.BRAND + ", " + Build.MANUFACTURER + ", " + Build.MODEL + ", " + Build.VERSION.RELEASE + "\n";

        String deviceId = Settings.Secure.getString(dialog.context.getContentResolver(), Settings.Secure.ANDROID_ID);

        String message = "HELPFUL DEBUG INFO:\n";
        // The body is the header line, then the Android ID and the device line separated by a
        // space.
        message += deviceId + " " + deviceInfo;

        // Open email client
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("plain/text");
        email.putExtra(Intent.EXTRA_EMAIL, new String[] { dialog.getString(R.string.mibetro_feedback_email) });
        email.putExtra(Intent.EXTRA_SUBJECT, dialog.getString(R.string.mibetro_feedback_subject));
        email.putExtra(Intent.EXTRA_TEXT, message);

        String title = "Send Playnest your feedback...";

        // Create and start the chooser
        Intent chooser = Intent.createChooser(email, title);
        dialog.startActivity(chooser);
        dialog.finish();
    }
}
