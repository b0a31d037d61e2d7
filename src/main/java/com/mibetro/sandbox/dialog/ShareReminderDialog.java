/*
 * Reminder screen, built on ShareBase, that asks the user to share the app. onCreate picks one of
 * two message variants at random and stores its label in reminderType, and every analytics event
 * here is tagged with that label. Facebook and Twitter taps go through ShareBase's shareToFacebook
 * and shareText. Any other tap shares by email through shareByChooser, with the subject naming the
 * first "com.google" account on the device.
 */
package com.mibetro.sandbox.dialog;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.sandbox.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class ShareReminderDialog extends ShareBase implements View.OnClickListener {

  private HashMap attributes = new HashMap();
  
  private TextView title;
  private TextView descriptionText;
  private TextView closingText;
  private ImageView facebookButton;
  private ImageView twitterButton;
  private ImageView emailButton;
  /**
   * The same object as this activity; it serves as the context for the account lookup.
   */
  private Context dialogContext;
  private String reminderType;
  
  @Override
  public void onBackPressed() {
    // The cancel event is recorded before the default back handling closes the screen.
    mibetro.analyticsTracker.trackEvent("Reminders", "Share Playnest-Cancelled", reminderType, 1);
    super.onBackPressed();
  }

  @Override
  public void onClick(View v) {
    // Views are told apart by id; any view other than the Facebook and Twitter buttons, which in
    // practice means the email button, takes the email branch.
    if (v.getId() == R.id.share_sandbox_facebook) {
      mibetro.analyticsTracker.trackEvent("Reminders", "Share Playnest-Facebook", reminderType, 1);
      shareToFacebook("Share Playnest Sandbox on Facebook",
                      "I trust Playnest Sanbox to make my Android phone kid safe and so should you!",
                      "https://market.android.com/details?id=com.playnest.sandbox&referrer=utm_source%3Dsandbox%26utm_campaign%3Dshare_reminder%26utm_medium%3Dfacebook",
                      "Playnest Sandbox");
    } else if (v.getId() == R.id.share_sandbox_twitter) {
      mibetro.analyticsTracker.trackEvent("Reminders", "Share Playnest-Twitter", reminderType, 1);
      shareText("I trust Playnest Sanbox to make my Android phone kid safe and so should you! https://market.android.com/details?id=com.playnest.sandbox&referrer=utm_source%3Dsandbox%26utm_campaign%3Dshare_reminder%26utm_medium%3Dtwitter");
    } else {
      mibetro.analyticsTracker.trackEvent("Reminders", "Share Playnest-Email", reminderType, 1);
      
      new Intent(android.content.Intent.ACTION_SEND).setType("plain/text");
      // Stays empty when no matching account is found or the lookup fails, so the subject then
      // begins with a space.
      String userName = "";
      try {
        ArrayList accounts = new ArrayList();
        AccountManager am = AccountManager.get(dialogContext);
        Account[] amAccounts = am.getAccounts();
        for (Account account : amAccounts) {
          // Only accounts of type "com.google" are kept, and the first of them in getAccounts
          // order is used.
          if (account.type.equals("com.google")) {
            accounts.add(account.name);
          }
        }
        if (accounts.size() > 0) {
          userName = (String)accounts.get(0);
        }
      } catch (Exception e) {
      }
      // shareByChooser closes this screen right after opening the chooser.
      shareByChooser("Share the Playnest Sandbox with the world!",
          userName + " wants you to check out Playnest Sandbox",
          "You should feel pretty special because you've just been saved a ton of time and effort by a friend.  They already use Playnest Sandbox to make their Android device safe for their kids, and they think Playnest Sandbox can help you too.\n\nPlaynest Sandbox is a FREE app for Android that enables you to let your kids play games and apps without making calls, sending texts, or getting online.  It even blocks ads and access to social networks.\n\nJust click a button and pass the device. Sounds too good to be true, right?  Well, see for yourself:\n\n" +
          "FREE download from the Amazon Appstore: https://market.android.com/details?id=com.playnest.sandbox&referrer=utm_source%3Dsandbox%26utm_campaign%3Dshare_reminder%26utm_medium%3Demail \n\nWarmest regards,\nPlaynest\n\nPS. For more information on Playnest and Playnest Sandbox, please visit http://www.playnest.example"
          );
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
      // Must run first: the ShareBase onCreate sets mibetro, which is used below, and builds the
      // share-target lists.
      super.onCreate(savedInstanceState);
      // Kept for the AccountManager lookup in onClick.
      dialogContext = this;
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.share_reminder_dialog);
      // Must follow super.onCreate, which sets mibetro.
      mibetro.analyticsTracker.trackPageView("ShareToRevealDialog");
      title = (TextView)findViewById(R.id.details_title);
      descriptionText = (TextView)findViewById(R.id.description_text);
      // Seeded with the current time, so each variant is shown about half the time; only the
      // second variant changes the title, and the first keeps the layout's own.
      if ((new Random(System.currentTimeMillis())).nextBoolean()) {
        descriptionText.setText("We absolutely love that you trust Playnest Sandbox with your family.\n\nPlease help us keep Playnest Sandbox FREE by sharing it with your family and friends.");
        reminderType = "personal appeal";
      } else {
        title.setText("Help us Share");
        descriptionText.setText("9 out of 10 Playnest Sandbox users discover the app based on a recommendation from other families or close friends.  People just like you!  \n\nPlease help us spread the word & make somebody's life as a parent easier by sharing the app!");
        reminderType = "social traction";
      }
      // Both variants share the same closing line.
      closingText = (TextView)findViewById(R.id.closing_text);
      closingText.setText("Best,\nYour friends at Playnest");
      
      facebookButton = (ImageView)findViewById(R.id.share_sandbox_facebook);
      twitterButton = (ImageView)findViewById(R.id.share_sandbox_twitter);
      emailButton = (ImageView)findViewById(R.id.share_sandbox_email);
      
      // This activity is the one click listener for all three buttons.
      facebookButton.setOnClickListener(this);
      twitterButton.setOnClickListener(this);
      emailButton.setOnClickListener(this);
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
  }
}
