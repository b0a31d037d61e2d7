package com.mibetro.sandbox;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.AdapterView;

import com.mibetro.sandbox.data.AppEntry;
import com.mibetro.sandbox.dialog.ContextMenuDialog;

/**
 * A tap opens the app details screen with request code 30. A long press opens the context menu
 * over the pressed row.
 */
final class AppListItemListener implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private SandboxManagement management;
	
	AppListItemListener(SandboxManagement management) {
		this.management = management;
	}
	
	@Override
	public final void onItemClick(
		final AdapterView<?> parent, 
		final View item, 
		final int position, 
		final long id) 
	{
		management.selectedPosition = position;
		AppEntry selectedItem = (AppEntry) parent.getItemAtPosition(position);
		
		Intent intent = new Intent(management.context, ApplicationInfo.class);

		intent.putExtra("packagename_key", selectedItem.packageName);
		
		management.startActivityForResult(intent, 30);
	}
	
	@Override
	public final boolean onItemLongClick(
		final AdapterView<?> parent, 
		final View item,
		final int position, 
		long id) 
	{
		management.selectedApp = management.appAdapter.getItem(position);
		
		management.mibetro.analyticsTracker.trackEvent("Manage", "ItemLongClick", management.selectedApp.packageName + ":" + management.selectedApp.label.toString(), 1);
		
		Rect listViewRect = new Rect();
		management.appGrid.getHitRect(listViewRect);
		
		Intent contextMenuIntent = new Intent(management.context, ContextMenuDialog.class);

		// trying to render the dropdown on top of the selection
		// if too close to the top, render below
		int y = item.getTop() + management.appGrid.getTop() - item.getHeight() + SandboxManagement.verticalOffset;
		// A negative y would start the menu above the list, so it is moved below the row and "top"
		// tells the dialog. Example: row top 0, list top 0, height 80 gives y = -80 +
		// verticalOffset.
		if(y < 0) {
			y = item.getTop() + management.appGrid.getTop() + item.getHeight() - SandboxManagement.verticalOffset * 6;
			
			contextMenuIntent.putExtra("top", true);
		}
		
		// we want the dropdown arrow to be centered on the item
		int x = item.getLeft() + item.getWidth()/2;
		// x starts at the row's horizontal center, and horizontalOffset is subtracted before it is
		// sent as x_coord.
		x -= SandboxManagement.horizontalOffset;
						
		contextMenuIntent.putExtra("y_coord", y); 				
		contextMenuIntent.putExtra("x_coord", x); 				
		
		management.startActivityForResult(contextMenuIntent, SandboxManagement.shareRequestCode);
		
		// Returning true marks the long press handled, so the list delivers no item click too.
		return true;
	}
}
