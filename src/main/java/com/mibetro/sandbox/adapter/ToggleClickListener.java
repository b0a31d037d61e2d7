/*
 * Row click handler set by AppSelectionAdapter.getView. Toggling the row's checkbox fires the
 * adapter's onCheckedChanged, which records the change.
 */
package com.mibetro.sandbox.adapter;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {
	
	private AppSelectionAdapter adapter;
	
	ToggleClickListener(AppSelectionAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public final void onClick(View clickView) {
		AppRowHolder holder = (AppRowHolder) clickView.getTag();
		holder.checkBox.toggle();
	}
	
}
