/*
 * Decodes one cached image for GalleryAdapter on a worker thread and scales it to 240 pixels wide,
 * turning landscape images upright. Decoding uses the owner's image store, decode options and
 * matrix, so all tasks for one adapter share that matrix. onPostExecute keeps the bitmap in the
 * owner's bitmaps map, makes the mapped view visible and asks the adapter to redraw.
 */
package com.mibetro.sandbox.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

final class IconDecodeTask extends AsyncTask {
	
	private Bitmap bitmap;
	private GalleryAdapter owner;
	
	IconDecodeTask(GalleryAdapter owner) {
		this.owner = owner;

	}
	
	private String decodeBitmap(String... imageUrl) {
		
		try (InputStream cached = this.owner.manager.openCached(Uri.parse(imageUrl[0]))) {
			
			this.bitmap = BitmapFactory.decodeStream(cached, null, this.owner.decodeOptions);
			
			if (null != this.bitmap) {
				
				// The matrix lives on the owner and is reset first, so it does not carry the
				// previous image's rotation and scale.
				this.owner.matrix.reset();
				
				float scaleX = 240.0F / this.bitmap.getWidth();
				
				// Landscape images are rotated and scaled by their height
				if (this.bitmap.getWidth() > this.bitmap.getHeight()) {
					scaleX = 240.0F / this.bitmap.getHeight();
					this.owner.matrix.postRotate(90);
				}
				
				// A 480×320 image gets 240/320 = 0.75, is rotated, and comes out 240×360. A
				// 200×400 image gets 1.2 and comes out 240×480.
				this.owner.matrix.postScale(scaleX, scaleX);
				this.bitmap = Bitmap.createBitmap(this.bitmap, 0, 0, this.bitmap.getWidth(), this.bitmap.getHeight(), this.owner.matrix, true);
				
			}
			
		} catch (OutOfMemoryError oom) {
			// An OutOfMemoryError during the resize leaves the unscaled decode in bitmap, which is
			// then shown as is. One during the decode leaves bitmap null.
			oom.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return imageUrl[0];
		
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return this.decodeBitmap((String) params[0]);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		
		String url = (String) result;
		ImageView rowView = (ImageView) this.owner.imageViews.get(url);
		
		if (null != this.bitmap && null != rowView) {
			
			BitmapDrawable drawable = new BitmapDrawable(this.bitmap);

			this.owner.bitmaps.put(url, this.bitmap);
			
			rowView.setVisibility(View.VISIBLE);
			rowView.setImageDrawable(drawable);
			rowView.invalidate();
			
			this.owner.notifyDataSetChanged();
			
		}
		
	}
	
}
