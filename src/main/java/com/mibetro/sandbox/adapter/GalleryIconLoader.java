/*
 * Decodes one cached icon on a worker thread for AppGalleryAdapter. AppGalleryAdapter or
 * GalleryUpdateObserver starts it once the icon's URL is cached. On the UI thread, onPostExecute
 * finds the waiting ImageView in pendingViews, stores the drawable in readyIcons and calls
 * notifyDataSetChanged. The next getView for that URL then draws from readyIcons instead of
 * starting another load.
 */
package com.mibetro.sandbox.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

final class GalleryIconLoader extends AsyncTask {
	
	private Bitmap bitmap;
	private AppGalleryAdapter owner;
	
	
	GalleryIconLoader(AppGalleryAdapter owner) {
		this.owner = owner;

	}
	
	private String loadBitmap(String... imageUrl) {
		
		try (InputStream cached = this.owner.iconSource.openCached(Uri.parse(imageUrl[0]))) {
			this.bitmap = BitmapFactory.decodeStream(cached);
			if (null == this.bitmap) {
				Log.d("AddAppGalleryAdapter", "UNABLE TO DECODE BITMAP");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The URL is returned even if opening or decoding fails. bitmap then stays null and
		// onPostExecute does nothing.
		return imageUrl[0];
		
	}
	
	@Override
	protected final Object doInBackground(Object... params) {
		return this.loadBitmap((String[]) params);
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		
		String url = (String) result;
		ImageView imageView = (ImageView) this.owner.pendingViews.get(url);
		
		if (null != this.bitmap && null != imageView) {
			
			BitmapDrawable drawable = new BitmapDrawable(this.bitmap);
			
			this.owner.readyIcons.put(url, drawable);
			
			imageView.setImageDrawable(drawable);
			imageView.invalidate();

			this.owner.notifyDataSetChanged();

		}
		
	}
	
}
