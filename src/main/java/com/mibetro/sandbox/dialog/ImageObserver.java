/*
 * Observer that reacts to a Uri notification by starting a BitmapLoadTask for that URL. It does so
 * only when the dialog's iconsByUrl map holds an ImageView for the URL, and it ignores any other
 * kind of notification.
 */
package com.mibetro.sandbox.dialog;

import android.net.Uri;
import android.widget.ImageView;

import java.util.Observable;
import java.util.Observer;

final class ImageObserver implements Observer
{
    private DiscoverAppsStreamDialog dialog;

    ImageObserver(DiscoverAppsStreamDialog dialog)
    {
        this.dialog = dialog;
    }

    public final void update(Observable observable, Object data)
    {
        if (data instanceof Uri) {
            String cacheUri = ((Uri) data).toString();

            ImageView iconView = (ImageView) this.dialog.iconsByUrl.get(cacheUri);
            if (iconView != null) {
                new BitmapLoadTask(this.dialog).execute(new String[] { cacheUri });
            }
        }
    }
}
