/*
 * Shows a rating prompt with four image buttons (rate it, maybe later, no thanks, feedback). Each
 * button gets its own listener holding this activity, and the listener reaches the
 * shared-preferences editor and the application object through package-visible fields. Destroying
 * the screen other than for a configuration change ends the process.
 */
package com.mibetro.sandbox.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.mibetro.sandbox.Mibetro;
import com.mibetro.sandbox.R;

public class RateUsDialog extends Activity {

  private SharedPreferences prefs;
  Context context;
  SharedPreferences.Editor prefsEditor;
  Mibetro mibetro;
  private ImageView rateItButton;
  private ImageView maybeLaterButton;
  private ImageView noThanksButton;
  private ImageView feedbackEmailButton;
  
  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      context = this;
      mibetro = ((Mibetro)getApplication());
      // Runs on every onCreate, so a rebuild after rotation records another page view.
      mibetro.analyticsTracker.trackPageView("RateUsDialog");
      prefs = getSharedPreferences("MIBETRO_PREFS", MODE_PRIVATE);
      // The editor stays open in a package-visible field so that the button listeners can write
      // preferences through it.
      prefsEditor = prefs.edit();
      
      // Must come before setContentView below.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.rate_us_dialog);
      rateItButton = (ImageView)findViewById(R.id.rate_it_button);
      maybeLaterButton = (ImageView)findViewById(R.id.maybe_later_button);
      noThanksButton = (ImageView)findViewById(R.id.no_thanks_button);
      feedbackEmailButton = (ImageView)findViewById(R.id.feedback_email_button);
      
      // Each listener is built with this activity rather than with the button.
      rateItButton.setOnClickListener(new RateItClickListener(this));
      maybeLaterButton.setOnClickListener(new MaybeLaterClickListener(this));
      noThanksButton.setOnClickListener(new NoThanksClickListener(this));
      feedbackEmailButton.setOnClickListener(new FeedbackClickListener(this));
  }
  
  @Override
  protected void onDestroy() {
    // Closing this dialog also ends the whole app process; a rotation's rebuild does not.
    super.onDestroy();
    if (!isChangingConfigurations()) {
      System.exit(0);
    }
  }
}
