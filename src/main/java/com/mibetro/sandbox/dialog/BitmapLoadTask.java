/*
 * Loads an icon bitmap off the UI thread and swaps it into the ImageView that the dialog keeps for
 * that URL. doInBackground decodes the stream that iconLoader opens for the first param into the
 * bitmap field. It returns the URL as its result so onPostExecute can look up the view in
 * iconsByUrl. The bitmap field carries the image between the two phases, so one instance serves
 * one load.
 */
package com.mibetro.sandbox.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p>
 * An AsyncTask Task implementation to load a  bitmap in the background
 * </p>
 *
 *
 */
final class BitmapLoadTask extends AsyncTask {

    private Bitmap	bitmap;

    private DiscoverAppsStreamDialog	dialog;

    BitmapLoadTask(DiscoverAppsStreamDialog dialog) {
        this.dialog = dialog;
    }

        private String loadBitmap(String...params) {
                try (InputStream in = this.dialog.iconLoader.openCached(Uri.parse(params[0]))) {
            this.bitmap = BitmapFactory.decodeStream(in);
            if( this.bitmap == null ) {
                Log.d("DiscoverAppsStreamDialog", "UNABLE TO DECODE BITMAP");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The URL is returned rather than the bitmap because it is the key for the target view,
        // and it is returned even when decoding failed or threw.
        return params[0];
    }

        /**
         * Load the bitmap in the background and return it
         */
        @Override
        protected final Object doInBackground(Object...params) {
            return this.loadBitmap((String[])params);
        }

        /**
         * Swap in the new bitmap on the UI thread!!
         */
        @Override
        protected final void onPostExecute(Object result) {

            String key = (String)result;
            ImageView iv = (ImageView)this.dialog.iconsByUrl.get(key);
            // The swap is skipped if decoding produced nothing or no view is registered under this
            // URL.
            if( this.bitmap != null && iv != null ) {

                iv.setImageDrawable(new BitmapDrawable(this.bitmap));
                iv.invalidate();
            }
        }
}
