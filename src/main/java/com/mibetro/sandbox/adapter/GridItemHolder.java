/*
 * Holds one grid cell's icon, name, two screenshot and play-button views, plus its position.
 */
package com.mibetro.sandbox.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class GridItemHolder {
	
	ImageView iconView;
	TextView nameView;
	
	ImageView firstScreenshot;
	ImageView playButton;
	ImageView secondScreenshot;
	
	int position;
	
}
