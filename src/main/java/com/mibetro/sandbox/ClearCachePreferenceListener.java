/*
 * Handles a click on the clear-cache preference. It logs an analytics event and shows a
 * confirmation dialog. The cache itself is only cleared by the OK listener, and returning true
 * reports the click as handled.
 */
package com.mibetro.sandbox;

import android.app.AlertDialog;
import android.preference.Preference;

final class ClearCachePreferenceListener
  implements Preference.OnPreferenceClickListener
{
  final Preferences preferences;

  ClearCachePreferenceListener(Preferences paramPreferences)
  {
    this.preferences = paramPreferences;
  }

  @Override
  public final boolean onPreferenceClick(Preference paramPreference)
  {
    ((Mibetro)this.preferences.getApplication()).analyticsTracker.trackEvent("Preferences", "Clear Cache", "", 1);
    AlertDialog localAlertDialog = new AlertDialog.Builder(this.preferences.context).create();
    localAlertDialog.setTitle("Confirm: Clear Cache");
    localAlertDialog.setMessage("Locally cached content will be deleted");
    // OK goes to ReloadMibetroListener and Cancel to CloseDialogListener.
    localAlertDialog.setButton("OK", new ReloadMibetroListener(this));
    // setButton and setButton2 are the older AlertDialog slots for the positive and negative
    // buttons.
    localAlertDialog.setButton2("Cancel", new CloseDialogListener(this));
    localAlertDialog.show();
    return true;
  }
}
