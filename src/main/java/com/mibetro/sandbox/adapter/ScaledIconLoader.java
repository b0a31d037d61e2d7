/*
 * Loads a cached image for ScreenshotAdapter. The decode, with the owner's decodeOptions, runs on
 * a worker thread, while rotation and scaling run in onPostExecute on the UI thread. The result is
 * scaled to 240 pixels wide, with landscape images turned 90° first. It is stored as a drawable in
 * bitmapCache and shown in the view mapped to the URL.
 */
package com.mibetro.sandbox.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

final class ScaledIconLoader extends AsyncTask {
	
	private Bitmap bitmap;
	private ScreenshotAdapter owner;
	
	ScaledIconLoader(ScreenshotAdapter owner) {
		this.owner = owner;
	}
	
	private String decodeBitmap(String... imageUrl) {
		
		try (InputStream cached = this.owner.imageStore.openCached(Uri.parse(imageUrl[0]))) {
			this.bitmap = BitmapFactory.decodeStream(cached, null, this.owner.decodeOptions);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return imageUrl[0];
		
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return this.decodeBitmap((String[]) params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		
		// A fresh matrix is made for each call, so no transform carries over from earlier images.
		Matrix scale = new Matrix();
		String url = (String) result;
		ImageView rowView = (ImageView) this.owner.urlToView.get(url);
		
		if (null != this.bitmap && null != rowView) {
			
			float scaleX = 240.0F / this.bitmap.getWidth();
			
			// Landscape images are rotated and scaled by their height
			if (this.bitmap.getWidth() > this.bitmap.getHeight()) {
				// For example, a 640×480 image gets 240/480 = 0.5 and, once rotated, comes out
				// 240×320.
				scaleX = 240.0F / this.bitmap.getHeight();
				scale.postRotate(90);
			}
			
			scale.postScale(scaleX, scaleX);
			
			Bitmap scaled = Bitmap.createBitmap(this.bitmap, 0, 0, this.bitmap.getWidth(), this.bitmap.getHeight(), scale, true);
			BitmapDrawable drawable = new BitmapDrawable(scaled);
			
			this.owner.bitmapCache.put(url, drawable);
			
			rowView.setImageDrawable(drawable);
			rowView.invalidate();
			
			this.owner.notifyDataSetChanged();
			
		}
		
	}
	
}
