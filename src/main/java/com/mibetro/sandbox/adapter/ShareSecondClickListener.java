/*
 * Handles taps on the second share-prompt row, which gets this listener every time that row is
 * shown. It logs an analytics event, then sends message code 6 carrying the second unlock item and
 * its description from string resources.
 */
package com.mibetro.sandbox.adapter;

import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;

import com.mibetro.sandbox.R;

final class ShareSecondClickListener
    implements OnClickListener {
  ShareSecondClickListener(StreamAdapter adapter) {
    super();
    this.adapter = adapter;
  }

  /**
   * Adapter that owns the row.
   */
  private StreamAdapter adapter;

  @Override
  public final void onClick(View v) {
    adapter.app.analyticsTracker.trackEvent("Incentivized Share", "Show #2 Application", "Email", 1);
    // getData creates the message's bundle on its first call, so both puts land in the bundle that
    // is sent.
    Message msg = adapter.handler.obtainMessage(6);
    msg.getData().putString("unlock_item_desc",
        adapter.context.getString(R.string.sandbox_discovery_shared_2_desc));
    msg.getData().putString("unlock_item",
        adapter.context.getString(R.string.sandbox_discovery_shared_2));
    adapter.handler.sendMessage(msg);
  }
}
