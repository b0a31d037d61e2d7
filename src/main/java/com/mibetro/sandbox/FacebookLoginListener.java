/*
 * Receives the result of a Facebook login dialog opened for a pending AppEntry. On success it
 * stores the session's access token and expiry in the private "MIBETRO_PREFS" preferences, then
 * opens the post dialog for that same entry. Either error callback shows a long toast with the
 * error text. A cancel does nothing, so the pending post is dropped.
 */
package com.mibetro.sandbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.FacebookError;
import com.mibetro.sandbox.data.AppEntry;

final class FacebookLoginListener
  implements com.facebook.android.DialogListener
{
  private SandboxManagement management;
  private final AppEntry pendingItem;

  FacebookLoginListener(SandboxManagement management, AppEntry pendingItem)
  {
    this.management = management;
    this.pendingItem = pendingItem;
  }

  @Override
  public final void onCancel()
  {
  }

  @Override
  public final void onComplete(Bundle values)
  {
    // The token and expiry are read from the Facebook object after the dialog completes, not from
    // the values bundle.
    String accessToken = this.management.facebook.getAccessToken();
    long accessExpires = this.management.facebook.getAccessExpires();
    SharedPreferences prefs = this.management.context.getSharedPreferences("MIBETRO_PREFS", Context.MODE_PRIVATE);
    // Expiry and token are committed separately; both keys must be read from "MIBETRO_PREFS".
    prefs.edit().putLong("access_expires", accessExpires).commit();
    prefs.edit().putString("access_token", accessToken).commit();
    // The entry captured at construction is passed on, so the post concerns the app that led to
    // the login.
    this.management.showFacebookPostDialog(this.pendingItem);
  }

  @Override
  public final void onFacebookError(FacebookError error)
  {
    Toast.makeText(this.management.context, "Error Logging in to Facebook: " + error.getMessage(), Toast.LENGTH_LONG).show();
  }

  @Override
  public final void onError(DialogError error)
  {
    Toast.makeText(this.management.context, "Error Logging in to Facebook: " + error.getMessage(), Toast.LENGTH_LONG).show();
  }
}
