package com.mibetro.sandbox;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.FacebookError;
import com.mibetro.sandbox.data.AppEntry;

/**
 * Saves the login token and expiry, then resumes sharing the item that needed the login.
 */
final class FacebookLoginListener
  implements com.facebook.android.DialogListener
{
  private SandboxManagement management;
  private final AppEntry pendingItem;

  FacebookLoginListener(SandboxManagement paramSandboxManagement, AppEntry paramAppEntry)
  {
    this.management = paramSandboxManagement;
    this.pendingItem = paramAppEntry;
  }

  @Override
  public final void onCancel()
  {
  }

  @Override
  public final void onComplete(Bundle paramBundle)
  {
    String str = this.management.facebook.getAccessToken();
    long l = this.management.facebook.getAccessExpires();
    SharedPreferences localSharedPreferences = this.management.context.getSharedPreferences("MIBETRO_PREFS", 0);
    // Expiry and token are committed separately; both keys must be read from "MIBETRO_PREFS".
    localSharedPreferences.edit().putLong("access_expires", l).commit();
    localSharedPreferences.edit().putString("access_token", str).commit();
    // The share runs only after a login succeeds; the error callbacks show a toast and drop the
    // pending item.
    this.management.showFacebookPostDialog(this.pendingItem);
  }

  @Override
  public final void onFacebookError(FacebookError paramFacebookError)
  {
    Toast.makeText(this.management.context, "Error Logging in to Facebook: " + paramFacebookError.getMessage(), 1).show();
  }

  @Override
  public final void onError(DialogError paramDialogError)
  {
    Toast.makeText(this.management.context, "Error Logging in to Facebook: " + paramDialogError.getMessage(), 1).show();
  }
}
