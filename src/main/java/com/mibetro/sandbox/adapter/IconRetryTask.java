/*
 * Runnable that AppGalleryAdapter.getView posts with a 10 ms delay for an icon that is not cached.
 * It asks the cache to download the icon.
 */
package com.mibetro.sandbox.adapter;

import android.net.Uri;

final class IconRetryTask implements Runnable {

	private final String url;
	private AppGalleryAdapter owner;

	IconRetryTask(AppGalleryAdapter owner, String url) {
		this.owner = owner;
		this.url = url;
	}
	
	@Override
	public final void run() {
		this.owner.iconSource.download(Uri.parse(this.url));
	}
	
}
