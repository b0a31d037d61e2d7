/*
 * The decode runs on AsyncTask's worker thread, and the result reaches the UI thread in
 * onPostExecute, keyed by the cache URL the task was started with. That URL picks the row's
 * ImageView from the owner's imageViews map. The view is updated and the adapter redrawn only when
 * both a bitmap and that view exist.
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

/**
 * Decodes a cached icon for StreamAdapter at full size, with no decode options. The drawable goes
 * into the owner's drawableCache.
 */
final class StreamIconLoader extends AsyncTask {
	
	private Bitmap bitmap;
	private StreamAdapter owner;
	
	StreamIconLoader(StreamAdapter adapter) {
		this.owner = adapter;
		
	}
	
	private String decodeBitmap(String... imageUrl) {
		
		try (InputStream cached = this.owner.manager.openCached(Uri.parse(imageUrl[0]))) {
			this.bitmap = BitmapFactory.decodeStream(cached);
			
			if (null == this.bitmap) {
				Log.d("AppStreamListAdapter", "UNABLE TO DECODE BITMAP");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The URL comes back even when opening or decoding fails, so onPostExecute can still look
		// up the view. bitmap then stays null and nothing changes.
		return imageUrl[0];
		
	}
	
	@Override
	protected final Object doInBackground(Object... params) {
		return this.decodeBitmap((String[]) params);
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		
		String url = (String) result;
		ImageView rowView = (ImageView) this.owner.imageViews.get(url);
		
		if (null != this.bitmap && null != rowView) {
		
			BitmapDrawable drawable = new BitmapDrawable(this.bitmap);
			
			this.owner.drawableCache.put(url, drawable);
			
			rowView.setImageDrawable(drawable);
			
			this.owner.notifyDataSetChanged();
			
		}
		
	}
	
}
