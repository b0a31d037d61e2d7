/*
 * Cache observer that AppGalleryAdapter registers on iconSource and removes in release. When the
 * cache reports a Uri that a row is still waiting for in pendingViews, it starts a
 * GalleryIconLoader. Other notifications are ignored.
 */
package com.mibetro.sandbox.adapter;

import android.net.Uri;
import android.widget.ImageView;

import java.util.Observable;
import java.util.Observer;

final class GalleryUpdateObserver implements Observer {
	
	private AppGalleryAdapter owner;
	
	GalleryUpdateObserver(AppGalleryAdapter owner) {
		this.owner = owner;
	}
	
	@Override
	public final void update(Observable observable, Object data) {
		if (data instanceof Uri) {
			
			String url = ((Uri) data).toString();
			ImageView imageView = (ImageView) this.owner.pendingViews.get(url);
			
			if (null != imageView) {
				GalleryIconLoader loader = new GalleryIconLoader(this.owner);
				loader.execute(new String[] { url });
			}
			
		}
	}
	
}
