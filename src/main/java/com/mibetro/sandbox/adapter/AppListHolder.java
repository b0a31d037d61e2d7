package com.mibetro.sandbox.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds a recycled list row's child views together with its position, package name and state
 * flags.
 */
final class AppListHolder {
	
	Integer position;
	
	TextView labelView;
	TextView titleView;
	TextView subtitleView;
	TextView detailView;
	
	ImageView badgeView;
	ImageView thumbView;
	ImageView iconView;
	ImageView statusView;
	ImageView overlayView;
	
	String packageName;
	
	boolean pinned;
	boolean enabledFlag;
	boolean loaded;
	boolean selected;
	
}
