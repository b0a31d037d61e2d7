/*
 * Plain holder for one list row: four text views, five image views, a boxed position, a package
 * name and four boolean flags.
 */
package com.mibetro.sandbox.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class AppListHolder {
	
	Integer position;
	
	TextView priceTextView;
	TextView titleView;
	TextView subtitleView;
	TextView detailView;
	
	ImageView badgeView;
	ImageView freeTagView;
	ImageView iconView;
	ImageView priceTagView;
	ImageView paidTagView;
	
	String packageName;
	
	boolean pinned;
	boolean secondSharePrompt;
	boolean endRow;
	boolean firstSharePrompt;
	
}
