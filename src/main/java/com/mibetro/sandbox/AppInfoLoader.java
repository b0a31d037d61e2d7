/*
 * Resolves one package's display data on a worker thread, stores it in the app-wide
 * appInfoByPackage map, then reports one step of progress. A cached AppInfo from AppStore is used
 * first. Without one, the label, icon and launch intent are read from the PackageManager. Found or
 * not, the package is counted: the shared request counter is incremented and a progress increment
 * is sent to the handler.
 */
package com.mibetro.sandbox;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.mibetro.sandbox.cache.AppStore;
import com.mibetro.sandbox.data.AppEntry;
import com.mibetro.sandbox.data.AppInfo;

final class AppInfoLoader
  implements Runnable
{
  private Mibetro app;
  private Handler handler;
  private Integer messageId;
  private String packageName;
  private PackageManager packageManager;

  public AppInfoLoader(Mibetro app, PackageManager packageManager, Handler handler, Integer messageId, String packageName)
  {
    this.app = app;
    this.packageManager = packageManager;
    this.handler = handler;
    this.messageId = messageId;
    this.packageName = packageName;
  }

  @Override
  public final void run()
  {
    try
    {
      AppInfo storedEntry = AppStore.getAppInfo(Mibetro.appContext, this.packageName);
      if (storedEntry != null)
      {
        this.app.appInfoByPackage.put(this.packageName, storedEntry);
      }
      else
      {
        AppEntry entry = new AppEntry();
        // Locking on the PackageManager instance serializes these four queries across every loader
        // that shares it.
        synchronized (this.packageManager)
        {
          // An uninstalled package throws NameNotFoundException here, which skips the map put but
          // not the counting below.
          ApplicationInfo info = this.packageManager.getApplicationInfo(this.packageName, 0);
          entry.packageName = this.packageName;
          entry.label = this.packageManager.getApplicationLabel(info).toString();
          entry.icon = info.loadIcon(this.packageManager);
          entry.intent = this.packageManager.getLaunchIntentForPackage(this.packageName);
        }
        this.app.appInfoByPackage.put(this.packageName, entry);
      }
    }
    catch (PackageManager.NameNotFoundException e)
    {
      // a package that is not installed is still counted as processed
    }
    // The counter is raised before the message is sent, so a handler reading it on arrival already
    // sees this loader counted.
    synchronized (this.app.requestCounter)
    {
      this.app.requestCounter.incrementAndGet();
    }
    Bundle data = new Bundle();
    // Each loader adds exactly 1, so 20 queued packages produce 20 messages of 1 each.
    data.putInt("progress_increment_key", 1);
    Mibetro.sendMessage(this.handler, this.messageId, data);
  }
}
