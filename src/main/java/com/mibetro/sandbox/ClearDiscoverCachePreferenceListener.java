/*
 * Handles a click on the clear-discover-cache preference. It logs an analytics event, then asks
 * for confirmation: OK runs ResetLauncherListener and Cancel runs NoOpDialogListener. Nothing is
 * deleted until OK is pressed, and true is returned to mark the click handled.
 */
package com.mibetro.sandbox;

import android.app.AlertDialog;
import android.preference.Preference;

final class ClearDiscoverCachePreferenceListener
  implements Preference.OnPreferenceClickListener
{
  final Preferences preferences;

  ClearDiscoverCachePreferenceListener(Preferences paramPreferences)
  {
    this.preferences = paramPreferences;
  }

  @Override
  public final boolean onPreferenceClick(Preference paramPreference)
  {
    ((Mibetro)this.preferences.getApplication()).analyticsTracker.trackEvent("Preferences", "Clear Discover Cache", "", 1);
    AlertDialog localAlertDialog = new AlertDialog.Builder(this.preferences.context).create();
    localAlertDialog.setTitle("Confirm: Clear Discover Cache");
    localAlertDialog.setMessage("Locally cached content will be deleted");
    localAlertDialog.setButton("OK", new ResetLauncherListener(this));
    localAlertDialog.setButton2("Cancel", new NoOpDialogListener(this));
    localAlertDialog.show();
    return true;
  }
}
