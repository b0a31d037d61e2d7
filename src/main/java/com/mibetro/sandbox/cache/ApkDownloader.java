/*
 * Downloads an APK on its own thread and tracks it in a status-bar notification. run builds an
 * ongoing notification with a progress bar, posts it under an id taken from the clock, and then
 * calls downloadApk on the same thread. downloadApk streams the HTTP body into an app-private file
 * and refreshes the progress bar as bytes arrive. On success the same notification is rewritten
 * into a tap-to-install entry whose intent opens AppInstaller with the file's directory, name and
 * package name. On an IOException the notification is cancelled and any partial file is deleted.
 * The Bundle passed in must hold the link under the app_link_key string resource and a non-null
 * app_name entry.
 */
package com.mibetro.sandbox.cache;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.mibetro.sandbox.AppInstaller;
import com.mibetro.sandbox.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public final class ApkDownloader extends Thread {

	/**
	 * Opened by the notification while the download runs; it carries no extras, unlike the intent
	 * built after completion.
	 */
	private Intent installIntent;
    private Intent completionIntent;
    private Context context;
    private Bundle data;
    private Notification notification = null;
    private NotificationManager notificationManager = null;
    
    /**
     * Only stores its arguments and prepares intents; nothing is shown or downloaded until start()
     * runs run() on the new thread.
     */
    public ApkDownloader(Context context, Bundle data) {
        this.context = context;
        this.data = data;

        this.completionIntent = new Intent("com.mibetro.store.util.APK_DOWNLOADED");
        completionIntent.putExtras(data);
        
        this.installIntent = new Intent(context, AppInstaller.class);
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    
    @Override
    public final void run() {
    	this.notification = new Notification(R.drawable.icon, "Mibetro App Install",
    			System.currentTimeMillis());
    	
    	// Keep the notification ongoing while downloading
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        
        // The custom layout's progress bar always has a maximum of 100 here, so every later
        // progress value is a percentage.
        notification.contentView = new RemoteViews(context.getPackageName(), R.layout.download_progress);
        notification.contentView.setImageViewResource(R.id.status_icon, R.drawable.status_icon);
        notification.contentView.setTextViewText(R.id.status_text, "Download in progress...");
        notification.contentView.setProgressBar(R.id.status_progress, 100, 0, false);
    	
    	this.notificationManager = (NotificationManager) context.getSystemService(
    			Context.NOTIFICATION_SERVICE);

    	PendingIntent contentIntent = 
			PendingIntent.getActivity(this.context, 0, installIntent, 0);
		
        notification.contentIntent = contentIntent;
        
        // The notification id is the current time truncated to an int; the same id goes to every
        // later notify and to cancel, so each update replaces this one entry instead of adding
        // another.
        int uid = (int) System.currentTimeMillis();
        
        this.notificationManager.notify(uid, notification);
        
        this.downloadApk(uid);
    }
    
    private void downloadApk(int uid) {
    	// Declared outside the try so the catch block can delete the file once a name has been
    	// chosen; it stays null if the failure happens earlier, for example while connecting.
    	String fileName = null;
    	try {
    		// Retrieve the link to the app
    		String linkKey = context.getString(R.string.app_link_key);
        	String appLink = this.data.getString(linkKey);
        	
            URL url = new URL(appLink);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");

            con.connect();
            
            String lenstr = con.getHeaderField("Content-Length");
            
            int fileLength = 0;
            
            // The header is parsed only when present; the total is used solely to compute the
            // percentage shown.
            if(lenstr != null) {
            	fileLength = Integer.valueOf(lenstr);
            }
            
            // Generates a (semi) unique file name
            int random = Math.abs(new Random().nextInt());
            String appName = this.data.getString("app_name");
            appName = appName.replaceAll(" ", "");
            
            // For an app_name of "My App" and a random value of 4821 the name is
            // mibetro_file_MyApp4821; the .apk suffix is added only when opening the file, so the
            // name sent to AppInstaller at the end has no extension.
            fileName = "mibetro_file_" + appName +
            	Integer.toString(random);
            
            // MODE_PRIVATE places the file in the app's files directory, which is why the path
            // passed on below comes from getFilesDir.
            FileOutputStream fos = this.context.openFileOutput(fileName + ".apk", Context.MODE_PRIVATE);
            
            InputStream is = con.getInputStream();

            byte[] buffer = new byte[1024];
            int len1 = 0;

            // Keep track of how many bytes were read.
            int readLength = 0;

            int num = 0;
            
            // Progress percent, rounded.
            int progress = 0;
            
            while ((len1 = is.read(buffer)) != -1) {
                fos.write(buffer,0,len1);
                
                readLength = readLength + len1;
                
                // Compute the percentage downloaded
                double step1 = readLength * 1.0;
                double step2 = fileLength * 1.0;
                // Example: after 51,200 of 102,400 bytes, complete is 100 * 51200 / 102400 = 50.0
                // and progress becomes 50.
                double complete = 100 * step1 / step2;
                progress = (int) Math.round(complete);
                
                // Each read returns at most 1,024 bytes, so the notification is refreshed on the
                // 10th, 20th and later reads, about once per 10 KB at most; the final step is
                // covered by setting 100 after the loop.
                num++;
                
                // The progress bar is updated every 10 reads.
                if(num % 10 == 0) {
                	notification.contentView.setProgressBar(R.id.status_progress, 100, progress, false);
                	this.notificationManager.notify(uid, notification);
                }
            }

            fos.close();
            is.close();

            // Auto-cancel lets a tap on the finished notification dismiss it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.contentView.setProgressBar(R.id.status_progress, 100, 100, false);
            
            File filesDir = context.getFilesDir();
            
            Bundle bundle = new Bundle();
        	bundle.putString("app_filepath", filesDir.getAbsolutePath());
        	bundle.putString("app_filename", fileName);
        	
        	String packageNameKey = context.getString(R.string.app_package_name_key);
        	String packageName = data.getString(packageNameKey);
        	
        	if(packageName == null) {
        		packageName = "";
        	}
        	
        	bundle.putString("app_package_name", packageName);
            
            Intent intentx = new Intent(this.context, AppInstaller.class);
            // A fresh intent, not installIntent, carries the file details, and its action is the
            // current time. PendingIntent matching compares actions but not extras, so with
            // request code 0 and FLAG_UPDATE_CURRENT two downloads sharing an action would share
            // one PendingIntent, and the older notification would open the newer file.
            String action = Integer.toString((int) System.currentTimeMillis());
            
            intentx.setAction(action);
            intentx.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentx.putExtras(bundle);
            
            PendingIntent contentIntent = 
    			PendingIntent.getActivity(this.context, 0, intentx, PendingIntent.FLAG_UPDATE_CURRENT);
            
            notification.contentView.setTextViewText(R.id.status_text, "Download completed, press to install...");
            notification.contentIntent = contentIntent;
            
        	// Re-posting under the same id turns the progress entry into the install prompt.
        	this.notificationManager.notify(uid, notification);
        } catch (IOException e) {
        	Log.d("log_tag", "Error: " + e);
        	// no download in progress any more, and no partial file left behind
        	this.notificationManager.cancel(uid);
        	if (fileName != null) {
        		context.deleteFile(fileName + ".apk");
        	}
        }
    	
    	Log.v("log_tag", "Check: ");
    }
}
