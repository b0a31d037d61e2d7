/*
 * Base activity for sharing. onCreate asks the package manager which activities accept a
 * plain-text send, records one activity class per package, and keeps the packages that are on the
 * Twitter list. shareText then opens an app picker, sends straight to the one match, or falls back
 * to the system chooser, depending on how many packages matched. Facebook sharing reuses a saved
 * token or starts a login. onActivityResult passes every result to the Facebook client first, then
 * closes after a plain share (request 10) or sends the pending text to the app chosen in the
 * picker (request 11).
 */
package com.mibetro.sandbox.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;

import com.mibetro.sandbox.AppConstants;
import com.mibetro.sandbox.Mibetro;
import com.mibetro.sandbox.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ShareBase extends Activity {
  protected Mibetro mibetro;
  protected Context context;
  protected com.facebook.android.Facebook facebook;
  private SharedPreferences prefs;
  protected SharedPreferences.Editor prefsEditor;
  
  /**
   * Maps a package name to the class of its send activity; when a package has several such
   * activities, the last one queried wins.
   */
  private HashMap activityPackages = new HashMap();
  private ArrayList matchingPackages = new ArrayList();
  /**
   * Keeps the text across the round trip to the app picker, until request 11 returns.
   */
  private String pendingShareText = "";
  
  protected Handler handler = new ShareBaseHandler(this); 
  
  /**
   * A non-null package is targeted directly through its recorded activity class, and null opens
   * the system chooser; both use request 10, whose result closes this activity.
   */
  private void sendText(String packageName, String text) {
    Intent textIntent= new Intent();
    textIntent.setAction(Intent.ACTION_SEND);
    textIntent.putExtra(Intent.EXTRA_TEXT, text);
    textIntent.setType("text/plain");
                
    if (packageName != null) {
      textIntent.setClassName(packageName, (String)activityPackages.get(packageName));
      startActivityForResult(textIntent, 10);
    } else {
      Intent chooser = Intent.createChooser(textIntent, "Share Playnest Sandbox!");
      startActivityForResult(chooser, 10);        
    }
  }

  /**
   * Shows an alert whose text field starts with the given text. The field itself is handed to the
   * OK listener along with the target URL and name, so any edit the user makes is available to it.
   */
  final void postToFacebook(String title, String text, String targetUrl, String targetName) {
    final EditText input = new EditText(context);
    input.setText(text);
    
    AlertDialog alert = new AlertDialog.Builder(this).create();
    alert.setView(input);
    alert.setIcon(R.drawable.fb_like_button);
    alert.setTitle(title);
    
    alert.setButton("POST TO FACEBOOK", new ShareDialogOkListener(this, input, targetUrl, targetName));
    
    alert.show();
  }

  protected final void shareText(String text) {
    pendingShareText = text;
    // Two or more matching packages open the picker for request 11, exactly one is sent to
    // directly, and none falls back to the chooser.
    if (matchingPackages.size() > 1) {
      Intent apps = new Intent(this, AppSelectionDialog.class);
      apps.putExtra("app_list", matchingPackages);
      apps.putExtra("view_id", R.layout.simple_app_list);
      startActivityForResult(apps, 11);
    } else if (matchingPackages.size() == 1) {
      sendText((String)matchingPackages.get(0), text);
    } else {
      sendText(null, text);
    }
  }

  /**
   * Started without waiting for a result, and this activity finishes at once, so it closes while
   * the chooser is still on screen.
   */
  protected final void shareByChooser(String title, String subject, String text) {
    Intent emailShare = new Intent(Intent.ACTION_SEND);
    emailShare.setType("plain/text");
    emailShare.putExtra(Intent.EXTRA_SUBJECT, subject);
    emailShare.putExtra(Intent.EXTRA_TEXT, text);
    Intent chooser = Intent.createChooser(emailShare, title);
    startActivity(chooser);
    finish();
  }

  protected final void shareToFacebook(String title,
                                        String text,
                                        String targetUrl,
                                        String targetName) {
    // The Facebook client is created once per activity instance and reused by later shares.
    if (facebook == null) {
      facebook = new com.facebook.android.Facebook(getString(R.string.facebook_app_id));
    }
    
    String access_token = prefs.getString("access_token", null);
    // -1 means no expiry is stored; a saved session needs both a token and an expiry.
    Long expires = prefs.getLong("access_expires", -1);
    
    if (access_token != null && expires != -1) {
      facebook.setAccessToken(access_token);
      facebook.setAccessExpires(expires);
      postToFacebook(title, text, targetUrl, targetName);
    } else {
      // Without a saved session, login is requested with three permissions, and the listener
      // receives the same four post arguments.
      facebook.authorize((Activity)context,  new String[] { "publish_stream", "email", "offline_access" }, new FacebookLoginListener(this, title, text, targetUrl, targetName));
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    try {
      // Every result passes through the Facebook callback, including those for requests 10 and 11.
      facebook.authorizeCallback(requestCode, resultCode, data);
    } catch (NullPointerException e) {
      // facebook stays null until a Facebook share has been started
    }
    switch (requestCode) {
      case 10: { 
        finish();
        //----> just a share.. finish up
        break;
      }
      case 11: {
        if (resultCode == RESULT_OK) {
          // Reached only when the picker returns RESULT_OK; a cancelled pick leaves this activity
          // open.
          sendText(data.getStringExtra("selected_app"), pendingShareText);
        }
        break;
      } 
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = this;
    mibetro = ((Mibetro) getApplication());
    prefs = getSharedPreferences("MIBETRO_PREFS", MODE_PRIVATE);
    prefsEditor = prefs.edit();
    
    // Intent resolution matches on action and type, so the sample text does not affect which
    // activities are found.
    Intent queryIntent= new Intent();
    queryIntent.setAction(Intent.ACTION_SEND);
    queryIntent.putExtra(Intent.EXTRA_TEXT, "my tweet");
    queryIntent.setType("text/plain");
    List activities = getPackageManager().queryIntentActivities(queryIntent, 0);
    ArrayList appPackages = new ArrayList();
    for (Iterator listItr = activities.iterator(); listItr.hasNext();) {
      ResolveInfo info = (ResolveInfo) listItr.next();
      String pkg = info.activityInfo.applicationInfo.packageName;
      appPackages.add(pkg);
      activityPackages.put(pkg, info.activityInfo.name);
    }
    // matchingPackages keeps only packages on the Twitter list, once each, in query order.
    List twitterIntentPackages = Arrays.asList(AppConstants.TWITTER_PACKAGES);
    for (Iterator pkgItr = appPackages.iterator(); pkgItr.hasNext();) {
      String pkg = (String)pkgItr.next();
      if (twitterIntentPackages.contains(pkg) && !matchingPackages.contains(pkg)) {
        matchingPackages.add(pkg);
      }
    }
  }
}
