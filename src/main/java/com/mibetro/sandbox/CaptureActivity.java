/*
 * Decides, each time it is created or handed a new intent, whether to bring up the sandbox or to
 * switch itself off, and then finishes at once. Nothing is checked while the running-setup
 * preference is true. Otherwise it looks for a running task whose base activity is Main. If there
 * is none, the restart-on-reboot preference either starts Main with start_sandbox or, when false
 * or never stored, disables this component. If Main is running, it opens SandboxActivity, and any
 * exception along the way also falls back to opening SandboxActivity.
 */
package com.mibetro.sandbox;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.List;

public class CaptureActivity extends Activity {
	
	/**
	 * Opened in onCreate and reused by onNewIntent, which the system delivers only to an instance
	 * that was already created.
	 */
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        prefs = getSharedPreferences("MIBETRO_PREFS", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        
        boolean running_setup = prefs.getBoolean(getString(R.string.running_setup_key), false);
        if ( !running_setup ) {
        	try {
        		// Written before the checks below, so in onCreate the flag is set even if they
        		// throw.
        		prefsEditor.putBoolean(getString(R.string.home_set_key), true).commit();
        		
        		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        		// Looks at up to 100 tasks. Main counts as running when it is the base activity of
        		// any of them, compared by exact class name.
        		List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(100);

        		boolean mibetro_is_running = false;
        		for ( ActivityManager.RunningTaskInfo runningTaskInfo : rti ) {
        			ComponentName cn = runningTaskInfo.baseActivity;
        			if ( cn.getClassName().compareTo(Main.class.getName()) == 0 ){
        				mibetro_is_running = true;
        			}
        		}
 	        	
	        	if ( !mibetro_is_running ) {
					// A stored false and a missing key both end in disabling this component; only
					// a stored true restarts Main.
					if ( prefs.contains(getString(R.string.restart_on_reboot_key)) ) {
						boolean do_restart = prefs.getBoolean( getString(R.string.restart_on_reboot_key), false );
						if ( do_restart ) {
							Intent intent = new Intent(this, Main.class);
				        	intent.putExtra("start_sandbox", true);
				        	startActivity(intent);
						} else {
							PackageManager pm  = getPackageManager();
					        ComponentName componentName = new ComponentName(
					        		"com.mibetro.sandbox", 
					        		"com.mibetro.sandbox.CaptureActivity");
					        // Once disabled, the system no longer resolves intents to this
					        // activity; DONT_KILL_APP keeps the app's process alive during the
					        // change.
					        pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
						}
	        		} else {
						PackageManager pm  = getPackageManager();
				        ComponentName componentName = new ComponentName(
				        		"com.mibetro.sandbox", 
				        		"com.mibetro.sandbox.CaptureActivity");
				        pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
					}
	        	} else {
	                // CLEAR_TOP brings an existing SandboxActivity forward and closes the
	                // activities above it, rather than stacking a new one.
	                Intent sandboxLaunchIntent = new Intent(this, SandboxActivity.class);
	                sandboxLaunchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                startActivity(sandboxLaunchIntent);
	              
	        	}
        	} catch ( Exception e ) {
        		e.printStackTrace();
        		
				Intent sandboxLaunchIntent = new Intent(this, SandboxActivity.class);
				sandboxLaunchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(sandboxLaunchIntent);
        	}
        }

		// Always finishes, including when setup is running and nothing else was done.
		finish();
    }

    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		boolean running_setup = prefs.getBoolean(getString(R.string.running_setup_key), false);
        if ( !running_setup ) {
        	try {   	        	
	        	ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        		List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(100);

        		boolean mibetro_is_running = false;
        		for ( ActivityManager.RunningTaskInfo runningTaskInfo : rti ) {
        			ComponentName cn = runningTaskInfo.baseActivity;
        			if ( cn.getClassName().compareTo(Main.class.getName()) == 0 ) {
        				mibetro_is_running = true;
        			}
        		}
 	        	
	        	if ( !mibetro_is_running ) {
					if ( prefs.contains(getString(R.string.restart_on_reboot_key)) ) {
						boolean do_restart = prefs.getBoolean( getString(R.string.restart_on_reboot_key), false );
						if ( do_restart ) {
							Intent sandboxStartIntent = new Intent(this, Main.class);
							sandboxStartIntent.putExtra("start_sandbox", true);
							startActivity(sandboxStartIntent);
						} else {
							PackageManager pm  = getPackageManager();
							String captureActivityClassName = CaptureActivity.class.getCanonicalName();
							ComponentName captureActivityComponentName = 
								new ComponentName(this.getPackageName(), captureActivityClassName);
							pm.setComponentEnabledSetting(captureActivityComponentName, 
									PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 
									PackageManager.DONT_KILL_APP);
						}
	        		} else {
						PackageManager pm  = getPackageManager();
						String captureActivityClassName = CaptureActivity.class.getCanonicalName();
				        ComponentName componentName = new ComponentName(this.getPackageName(), 
				        		captureActivityClassName);
				        pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
					}
	        	} else {
	        		Mibetro mibetro = (Mibetro) getApplication();
	        		// Unlike onCreate, a running Main leads to SandboxActivity only when the
	        		// application reports it is not initialized.
	        		if (!mibetro.isInitialized()) {
						Intent sandboxLaunchIntent = new Intent(getBaseContext(), SandboxActivity.class);
						sandboxLaunchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(sandboxLaunchIntent);
	        		}
	        	}

        	    // Written after the checks, so here an exception above skips it, unlike in
        	    // onCreate.
        	    prefsEditor.putBoolean(getString(R.string.home_set_key), true).commit();
       	} catch ( Exception e ) {
        		e.printStackTrace();
        		
				Intent sandboxLaunchIntent = new Intent(this, SandboxActivity.class);
				sandboxLaunchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(sandboxLaunchIntent);
        	}
        }

		// Finishes on every path, as onCreate does.
		finish();
    }
}
