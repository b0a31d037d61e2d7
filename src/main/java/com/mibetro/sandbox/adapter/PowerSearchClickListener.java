/*
 * Handles taps on the promoted stream row when its app is unreviewed. It logs a sponsored
 * analytics event through the application's tracker, then opens a fixed web search address in
 * whatever activity handles ACTION_VIEW.
 */
package com.mibetro.sandbox.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

final class PowerSearchClickListener
    implements OnClickListener {
  PowerSearchClickListener(StreamAdapter adapter) {
    super();
    this.adapter = adapter;
  }

  /**
   * Adapter that owns the row.
   */
  private StreamAdapter adapter;

  @Override
  public final void onClick(View v) {
    adapter.app.analyticsTracker.trackEvent("Discover-Sponsored", "Acme Power Search", "", 1);
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
        .parse("http://www.sandbox.example/search/?store=0"));

    adapter.context.startActivity(intent);
  }
}
