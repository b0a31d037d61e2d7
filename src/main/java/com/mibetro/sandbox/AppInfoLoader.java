package com.mibetro.sandbox;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.mibetro.sandbox.data.AppEntry;

/**
 * Loads one package's entry into appInfoByPackage and reports one step of progress, found or not.
 */
final class AppInfoLoader
  implements Runnable
{
  private Mibetro app;
  private Handler handler;
  private Integer messageId;
  private String packageName;
  private PackageManager packageManager;

  public AppInfoLoader(Mibetro paramMibetro, PackageManager paramPackageManager, Handler paramHandler, Integer paramInteger, String paramString)
  {
    this.app = paramMibetro;
    this.packageManager = paramPackageManager;
    this.handler = paramHandler;
    this.messageId = paramInteger;
    this.packageName = paramString;
  }

  @Override
  public final void run()
  {
    try
    {
      // A stored entry wins; the package manager is only asked when the store has none.
      com.mibetro.sandbox.data.AppInfo localAppEntry2 = com.mibetro.sandbox.cache.AppStore.getAppInfo(Mibetro.appContext, this.packageName);
      if (localAppEntry2 != null)
      {
        this.app.appInfoByPackage.put(this.packageName, localAppEntry2);
      }
      else
      {
        AppEntry localAppEntry1 = new AppEntry();
        // Loaders sharing one PackageManager take turns on it, so the four lookups for a package
        // run together.
        synchronized (this.packageManager)
        {
          ApplicationInfo localApplicationInfo = this.packageManager.getApplicationInfo(this.packageName, 0);
          localAppEntry1.packageName = this.packageName;
          localAppEntry1.label = this.packageManager.getApplicationLabel(localApplicationInfo).toString();
          localAppEntry1.icon = localApplicationInfo.loadIcon(this.packageManager);
          localAppEntry1.intent = this.packageManager.getLaunchIntentForPackage(this.packageName);
        }
        this.app.appInfoByPackage.put(this.packageName, localAppEntry1);
      }
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
      // a package that is not installed is still counted as processed
    }
    // Reached after success and after a missing package alike, so the counter and progress still
    // reach the total when some packages are gone.
    synchronized (this.app.requestCounter)
    {
      this.app.requestCounter.incrementAndGet();
    }
    Bundle localBundle = new Bundle();
    localBundle.putInt("progress_increment_key", 1);
    Mibetro.sendMessage(this.handler, this.messageId, localBundle);
  }
}
