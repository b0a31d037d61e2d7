/*
 * Row holder keeping a label, its position and the grid adapter passed in.
 */
package com.mibetro.sandbox.adapter;

import android.widget.TextView;

final public class ItemHolder {
	
	TextView label;
	Integer position;
	
	public ItemHolder(ApplicationGridAdapter adapter) {
		this.parent = adapter;
	}
	
	private ApplicationGridAdapter parent;
	
}
