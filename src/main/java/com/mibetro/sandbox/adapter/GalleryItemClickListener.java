/*
 * Handles taps on a gallery icon. GalleryAdapter.getView stores the row position in the icon's
 * tag, and that position is used to look up the app entry. The entry's package name goes to the
 * gallery's handler as message code 6, delivered after 100 ms.
 */
package com.mibetro.sandbox.adapter;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;

import com.mibetro.sandbox.data.AppEntry;

final class GalleryItemClickListener
    implements OnClickListener {
  GalleryItemClickListener(GalleryAdapter adapter) {
    gallery = adapter;
  }

  /**
   * Adapter that displays the gallery.
   */
  private GalleryAdapter gallery;

  @Override
  public final void onClick(View view) {
    int position = ((Integer) view.getTag()).intValue();
    AppEntry entry = gallery.appList.getEntry(position);

    Message msg = gallery.handler.obtainMessage(6);
    Bundle data = new Bundle();

    data.putString("package_name", entry.packageName);
    msg.setData(data);
    gallery.handler.sendMessageDelayed(msg, 100L);
  }
}
