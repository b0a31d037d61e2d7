package com.mibetro.sandbox.adapter;

import android.net.Uri;
import android.widget.ImageView;

import java.util.Observable;
import java.util.Observer;

final class IconUpdateObserver implements Observer {
	
	private ScreenshotAdapter owner;
	
	IconUpdateObserver(ScreenshotAdapter owner) {
		this.owner = owner;
	}
	
	/**
	 * A notification from the image cache was triggered, presumably indicating that
	 * the image was downloaded and placed in the local cache.
	 * 
	 * Look through the map of urls to image views to see if the url is one we care about
	 * and then fire off the AsyncTask to load it in the background.
	 */
	@Override
	public final void update(Observable observable, Object data) {
		// Only Uri notifications are handled. URLs without a registered view are skipped, so only
		// screenshots this adapter is waiting for get decoded.
		if (data instanceof Uri) {
			
			String url = ((Uri) data).toString();
			ImageView imageView = (ImageView) this.owner.urlToView.get(url);
			
			if (null != imageView) {
				ScaledIconLoader loader = new ScaledIconLoader(this.owner);
				loader.execute(new String[] { url });
			}
			
		}
	}
	
}
