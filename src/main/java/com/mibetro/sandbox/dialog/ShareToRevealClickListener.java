/*
 * Share button of the share-to-reveal dialog. It marks the item unlocked by storing true under the
 * given preference key, logs that key, and opens a chooser to share a fixed invitation. The
 * subject names the first Google account found on the device, and the dialog finishes once the
 * chooser is started.
 */
package com.mibetro.sandbox.dialog;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.view.View;

import java.util.ArrayList;

final class ShareToRevealClickListener implements View.OnClickListener {

    private ShareToRevealDialog dialog;
    /**
     * Preference key that is set to true on click and also sent as the analytics label.
     */
    private final String prefKey;

    ShareToRevealClickListener(ShareToRevealDialog dialog, String unlockedPrefKey) {
        this.dialog = dialog;
        prefKey = unlockedPrefKey;
    }

    public final void onClick(View v) {

        // Stored before sharing, so the item counts as unlocked even if the user cancels the
        // chooser.
        dialog.prefsEditor.putBoolean(prefKey, true).commit();

        dialog.mibetro.analyticsTracker.trackEvent("Incentivized Share", "Share Sandbox Clicked", prefKey, 1);

        // Stays empty when no account of type com.google exists or the lookup throws, so the
        // subject then starts with the space before wants.
        String userEmail = "";

        try {
            ArrayList<String> accountNames = new ArrayList<String>();

            // Collect the names of all Google accounts
            Account[] accounts = AccountManager.get(dialog.context).getAccounts();
            for (Account account : accounts) {
                if (account.type.equals("com.google")) {
                    accountNames.add(account.name);
                }
            }

            // Only the first matching account is used, in the order AccountManager returns them.
            if (accountNames.size() > 0) {
                userEmail = accountNames.get(0);
            }
        } catch (Exception err) {
            // swallowed
        }

        String subject = userEmail + " wants you to check out Playnest Sandbox";

        String message = "You should feel pretty special because you've just been saved a ton of time and effort by a friend.  "
                + "They already use Playnest Sandbox to make their Android device safe for their kids, "
                + "and they think Playnest Sandbox can help you too.\n\n"
                + "Playnest Sandbox is a FREE app for Android that enables you to let your kids play games and apps "
                + "without making calls, sending texts, or getting online.  It even blocks ads and access to social networks.\n\n"
                + "Just click a button and pass the device. Sounds too good to be true, right?  "
                + "Well, see for yourself:\n\n"
                + "FREE download from the Amazon Appstore: https://market.android.com/details?id=com.mibetro.sandbox&referrer=utm_source%3Dsandbox%26utm_campaign%3Duncover_rec%26utm_medium%3Demail\n\n"
                + "Warmest regards,\nPlaynest\n\n"
                + "PS. For more information on Playnest and Playnest Sandbox, please visit http://www.playnest.example";

        dialog.shareByChooser("Share the Playnest Sandbox with the world!", subject, message);

        dialog.finish();
    }
}
