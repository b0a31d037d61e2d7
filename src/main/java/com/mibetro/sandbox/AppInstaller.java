/*
 * Copies an APK from internal storage to a second "_public" copy, then asks the system to view
 * that copy as a package archive so an installer opens. Before launching, it registers a receiver
 * for package added, changed, install and replaced broadcasts. That receiver lives only as long as
 * this activity: onCreate registers it only after a successful copy, and onDestroy unregisters it
 * only when that happened.
 */
package com.mibetro.sandbox;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AppInstaller extends Activity {


	Context context;
	String publicApkName;
	String packageName;

	private Bundle extras;
	private final BroadcastReceiver packageReceiver = new AppInstalledReceiver(this);
	private boolean receiverRegistered;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		context = this;
		
		extras = getIntent().getExtras();

        String filepath = extras.getString("app_filepath");
        String filename = extras.getString("app_filename");
        packageName = extras.getString("app_package_name");

        // For example, filename "game" reads "game.apk" and writes "game_public.apk".
        publicApkName = filename + "_public" + ".apk";


		
		try {
			//The copy is private: MODE_WORLD_READABLE throws a SecurityException from API 24 on.
			FileInputStream fis = context.openFileInput(filename + ".apk");
			FileOutputStream fos = context.openFileOutput(publicApkName, Context.MODE_PRIVATE);
			int in;
			byte[] buffer = new byte[1024];
			// read returns -1 at end of stream, so the loop stops at the first non-positive count.
			while ( (in = fis.read(buffer)) > 0 ){
				fos.write(buffer, 0, in);
			}
			fis.close();
			fos.close();

            // Setup the package receiver to callback when the app is actually installed or changed.
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
            filter.addAction(Intent.ACTION_PACKAGE_INSTALL);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            // Package broadcasts carry a "package:" data URI, so without this scheme the filter
            // would match none of them.
            filter.addDataScheme("package");
            this.registerReceiver(packageReceiver, filter);
            // Set only after registerReceiver returns, so onDestroy never unregisters a receiver
            // that was never registered, which would throw.
            receiverRegistered = true;
			
			File apkFile = new File(new File(filepath), publicApkName);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK lets the installer run in a task of its own.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");

			startActivity(intent);
		} catch (java.io.FileNotFoundException e) {
			e.printStackTrace();
		} catch (java.io.IOException e){
			e.printStackTrace();
		}
	}

    @Override
    public void onDestroy() {
        super.onDestroy();

        // a failed copy never registered it
        if (receiverRegistered) {
            this.unregisterReceiver(this.packageReceiver);
        }
    }

}
