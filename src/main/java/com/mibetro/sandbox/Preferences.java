/*
 * Settings screen whose preferences are stored in MIBETRO_PREFS. Each setting with side effects
 * gets its own change listener, and the three action rows get click listeners. A new lock from
 * ResetLockPattern arrives in onActivityResult and is written as three keys in one commit.
 */
package com.mibetro.sandbox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Parent settings screen. Values are kept in "MIBETRO_PREFS", where the rest of the app reads them.
 */
public class Preferences extends PreferenceActivity {

	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		// Must come before addPreferencesFromResource, so the inflated preferences read and save
		// MIBETRO_PREFS instead of the default file.
		getPreferenceManager().setSharedPreferencesName("MIBETRO_PREFS");
		addPreferencesFromResource(R.xml.preferences);

		// Each key must exist in R.xml.preferences, since findPreference returns null otherwise. A
		// change listener runs before the value is saved and can refuse it by returning false.
		findPreference(getString(R.string.sandbox_block_mode_key))
				.setOnPreferenceChangeListener(new BlockModePreferenceListener(this));
		findPreference(getString(R.string.launch_manager_key))
				.setOnPreferenceChangeListener(new LaunchModePreferenceListener(this));
		findPreference("block_phonecalls")
				.setOnPreferenceChangeListener(new PhoneCallPreferenceListener(this));
		findPreference("block_socialgaming")
				.setOnPreferenceChangeListener(new SocialGamingPreferenceListener(this));
		findPreference("block_inapp_purchasing")
				.setOnPreferenceChangeListener(new InAppPurchasePreferenceListener(this));
		findPreference(getString(R.string.restart_on_reboot_key))
				.setOnPreferenceChangeListener(new RebootPreferenceListener(this));
		findPreference(getString(R.string.acquire_wake_lock))
				.setOnPreferenceChangeListener(new PreventSleepPreferenceListener(this));

		findPreference("reset_lock_pattern")
				.setOnPreferenceClickListener(new ClearPatternClickListener(this));
		findPreference("clear_cache")
				.setOnPreferenceClickListener(new ClearCachePreferenceListener(this));
		findPreference("clear_discover_cache")
				.setOnPreferenceClickListener(new ClearDiscoverCachePreferenceListener(this));
	}

	/** ResetLockPattern (request 0) returns the new pattern; it is saved as the lock, as SetupAccount saves it. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0 && resultCode == RESULT_OK && !data.hasExtra("back_pressed")) {
			// All three keys go in one commit, so readers see lock_set true only together with the
			// new lock info and type.
			getSharedPreferences("MIBETRO_PREFS", MODE_PRIVATE).edit()
					.putBoolean(getString(R.string.lock_set_key), true)
					.putString(getString(R.string.lock_info_key), data.getStringExtra("lock_info"))
					.putString(getString(R.string.lock_type_key), data.getStringExtra("lock_type")).commit();
		}
	}
}
