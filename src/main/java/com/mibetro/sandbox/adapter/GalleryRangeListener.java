/*
 * Callback taking a min and a max position. AppGalleryAdapter ignores both.
 */
package com.mibetro.sandbox.adapter;

public interface GalleryRangeListener {
	
	void onRangeChanged(int min, int max);
	
}
