/*
 * Logs an analytics event each time the prevent-sleep preference changes, labelled "Enabled" or
 * "Disabled". Returning true lets the new value be saved.
 */
package com.mibetro.sandbox;

import android.preference.Preference;

final class PreventSleepPreferenceListener
  implements Preference.OnPreferenceChangeListener
{
  private Preferences preferences;

  PreventSleepPreferenceListener(Preferences preferences)
  {
    this.preferences = preferences;
  }

  @Override
  public final boolean onPreferenceChange(Preference preference, Object newValue)
  {
    // The new value is cast to Boolean, so this listener fits only a two-state preference.
    if (((Boolean)newValue).booleanValue())
      ((Mibetro)this.preferences.getApplication()).analyticsTracker.trackEvent("Preferences", "Prevent Sleep", "Enabled", 1);
    else
      ((Mibetro)this.preferences.getApplication()).analyticsTracker.trackEvent("Preferences", "Prevent Sleep", "Disabled", 1);
    return true;
  }
}
