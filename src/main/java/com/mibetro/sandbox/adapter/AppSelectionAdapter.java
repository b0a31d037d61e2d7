/*
 * List adapter for choosing apps: checked apps come first, then the rest, and each part is sorted
 * by AppKey order. The order is fixed in the constructor, so checking or unchecking a row changes
 * its state and colors but not its place. selectedState drives the check mark and colors drawn by
 * getView. onCheckedChanged updates selectedState and moves the package between the caller's
 * selectedList and unselectedList. Unchecked rows get a grey background and a faded icon made by
 * fadeIcon, which is cached in iconCache. onRangeChanged recycles cached icons outside the visible
 * range.
 */
package com.mibetro.sandbox.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.sandbox.R;
import com.mibetro.sandbox.data.AppEntry;
import com.mibetro.sandbox.data.AppKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppSelectionAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener, RangeListener {
	
	/**
	 * These are the caller's lists of package names. This adapter only adds to them and removes
	 * from them.
	 */
	private List selectedList, unselectedList;
	
	/**
	 * selectedState maps a package name to a Boolean, positionByKey maps a package name to a
	 * position, iconCache holds faded icons under the row position, and appMap maps a package name
	 * to an AppEntry.
	 */
	private Map selectedState, positionByKey, iconCache, appMap;
	
	private Context context;
	
	/**
	 * selectedItems and unselectedItems are the two parts of the list in display order. sortedAll
	 * holds every app in sorted order.
	 */
	private List selectedItems, unselectedItems, sortedAll;
	
	public AppSelectionAdapter(Context context, Set selectedKeys, Map appMap, List selectedList, List unselectedList) {
		
		this.context = context;
		
		this.selectedState = new HashMap();
		this.positionByKey = new HashMap();
		this.iconCache = new HashMap();
		
		this.selectedList = selectedList;
		this.unselectedList = unselectedList;
		
		this.appMap = appMap;
		
		// Populate the selected app list
		this.selectedItems = new ArrayList();
		
		for (Object key : selectedKeys) {
			// Selected keys with no entry in appMap are dropped, so they are neither shown nor
			// given a state.
			if (this.appMap.containsKey((String) key)) {
				// Selected state
				this.selectedState.put((String) key, new Boolean(true));
				
				// Sortable key for the list
				this.selectedItems.add(new AppKey((String) key, ((AppEntry) this.appMap.get((String) key)).label.toString()));
			}
		}
		
		// Populate the unselected app list
		this.unselectedItems = new ArrayList();
		// Every app goes in first. removeAll below takes out the selected ones by AppKey equality.
		for (Object key : appMap.keySet()) {
			this.unselectedItems.add(new AppKey((String) key, ((AppEntry) this.appMap.get((String) key)).label.toString()));
		}
		
		// Copy of everything, sorted and not changed
		this.sortedAll = new ArrayList(this.unselectedItems);
		
		// Remove the selected items from the unselected portion
		this.unselectedItems.removeAll(this.selectedItems);
		
		// Set the selected state of the unused list items
		Iterator i = unselectedItems.iterator();
		// Only apps still unselected get false here. Selected ones already hold true, so each app
		// in appMap ends up with a state.
		while (i.hasNext()) {
			this.selectedState.put(((AppKey) i.next()).packageName, new Boolean(false));
		}
		
		// Sort everything
		Collections.sort(this.selectedItems);
		Collections.sort(this.unselectedItems);
		Collections.sort(this.sortedAll);
		
	}
	
	/**
	 * Returns a faded copy of the icon, or of hidden_app_icon when the drawable is null or not a
	 * bitmap (an adaptive icon, say). The source bitmap is left unchanged.
	 */
	private Drawable fadeIcon(Drawable drawable) {
		
		Bitmap src = !(drawable instanceof BitmapDrawable) ? ((BitmapDrawable) context.getResources().getDrawable(R.drawable.hidden_app_icon)).getBitmap() : ((BitmapDrawable) drawable).getBitmap();
		
		// A mutable ARGB copy is needed because setPixel fails on an immutable bitmap and the
		// source may have no alpha channel.
		Bitmap bm = src.copy(Bitmap.Config.ARGB_8888, true);
		BitmapDrawable fade = new BitmapDrawable(context.getResources(), bm);
		
		for (int i = 0; i < bm.getWidth(); i++) {
			for (int j = 0; j < bm.getHeight(); j++) {
				int pixel = bm.getPixel(i, j);
				// The AND keeps only alpha bits 0x80 and 0x08 and leaves the color untouched. An
				// opaque 0xFF336699 becomes 0x88336699, while a pixel with alpha 0x77 becomes
				// fully transparent.
				bm.setPixel(i, j, pixel & 0x88FFFFFF);
			}
		}
		
		return fade;
		
	}
	
	private AppEntry getAppAt(int position) {
		
		Integer index = new Integer(position);
	
		// Positions below the selected count index selectedItems, and the rest are shifted into
		// unselectedItems. With 3 selected apps, position 5 reads unselectedItems[2].
		if (position < this.selectedItems.size()) {
			return (AppEntry) this.appMap.get(((AppKey) this.selectedItems.get(index)).packageName);
		} else {
			return (AppEntry) this.appMap.get(((AppKey) this.unselectedItems.get(new Integer(position - this.selectedItems.size()))).packageName);
		}
		
	}
	
	@Override
	public void onRangeChanged(int min, int max) {
		
		// The first loop covers 0 to min-2 and the second covers max+1 to the end. With min 5, max
		// 12 and 20 rows, positions 0–3 and 13–19 are cleared, while 4–12 stay.
		for (int i = 0; i < (min-1); i++) {
			
			Drawable icon = (Drawable) iconCache.get(new Integer(i));
			
			positionByKey.remove(new Integer(i));
			iconCache.remove(new Integer(i));
			
			// The cast holds because each value stored under a position comes from fadeIcon, so
			// only faded copies are recycled, never the apps' own icons.
			if (null != icon) ((BitmapDrawable) icon).getBitmap().recycle();
			
		}
		
		for (int i = (max+1); i < getCount(); i++) {
			
			Drawable icon = (Drawable) iconCache.get(new Integer(i));
			
			positionByKey.remove(new Integer(i));
			iconCache.remove(new Integer(i));
			
			if (null != icon) ((BitmapDrawable) icon).getBitmap().recycle();
			
		}
		
	}

	@Override
	public int getCount() {
		return selectedItems.size() + unselectedItems.size();
	}

	@Override
	public Object getItem(int position) {
		return getAppAt(position);
	}

	@Override
	public long getItemId(int position) {
		// The ID follows the app rather than its position. Two package names with equal hashes
		// share an ID.
		return getAppAt(position).packageName.hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final AppEntry app = getAppAt(position);
		AppRowHolder holder;
		
		if (null == convertView) {
			
			convertView = LayoutInflater.from(context).inflate(R.layout.app_manage_listitem, parent, false);
			holder = new AppRowHolder();
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_selection);
			holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
			holder.title = (TextView) convertView.findViewById(R.id.app_name);
			holder.badge = (ImageView) convertView.findViewById(R.id.mibetro_approved);
			
			convertView.setTag(holder);
			
		} else {
			holder = (AppRowHolder) convertView.getTag();
		}
		
		holder.checkBox.setOnCheckedChangeListener(null);
		// The checkbox is tagged with its row, so onCheckedChanged can reach the row and its
		// holder from the checkbox alone.
		holder.checkBox.setTag(convertView);
		// This must be set on every bind because rows are recycled. onCheckedChanged uses it to
		// find the app.
		holder.position = new Integer(position);
		
		holder.icon.setImageDrawable(app.icon);
		holder.title.setText(app.label);
		// Showing the app's state is no change of it: the listener is attached only afterwards.
		holder.checkBox.setChecked((Boolean) selectedState.get(app.packageName));
		holder.checkBox.setOnCheckedChangeListener(this);
		
		if (!((Boolean) selectedState.get(app.packageName))) {
			
			convertView.setBackgroundColor(Color.LTGRAY);
			
			// A stored icon is reused only when the package has a recorded position and iconCache
			// holds an entry under the package name. Otherwise a new faded copy is made, stored
			// under the row position and shown.
			if (positionByKey.containsKey(app.packageName)) {
				if (iconCache.containsKey(app.packageName)) {
					holder.icon.setImageDrawable((Drawable) iconCache.get(app.packageName));
				} else {
					Drawable fadeIcon = fadeIcon(app.icon);
					positionByKey.put(app.packageName, holder.position);
					iconCache.put(holder.position, fadeIcon);
					holder.icon.setImageDrawable(fadeIcon);
				}
			} else {				
				Drawable fadeIcon = fadeIcon(app.icon);
				positionByKey.put(app.packageName, holder.position);
				iconCache.put(holder.position, fadeIcon);
				holder.icon.setImageDrawable(fadeIcon);
			}
			
		} else {
			convertView.setBackgroundColor(Color.WHITE);
		}
		
		// Clicking anywhere on the row toggles the checkbox, which leads to onCheckedChanged.
		convertView.setOnClickListener(new ToggleClickListener(this));
		
		return convertView;
		
	}

	@Override
	public void onCheckedChanged(CompoundButton checkView, boolean isChecked) {
		
		// The checkbox's tag is its row, set in getView, and the row's tag is the holder.
		View convertView = (View) checkView.getTag();
		AppRowHolder holder = (AppRowHolder) convertView.getTag();

		AppEntry app = getAppAt(holder.position.intValue());
		
		selectedState.put(app.packageName, isChecked);
		// The box already has this state, so this call changes nothing and does not fire the
		// listener again.
		holder.checkBox.setChecked(isChecked);
		
		if (isChecked) {
			// remove takes out one occurrence of the name, if there is one.
			selectedList.add(app.packageName);
			unselectedList.remove(app.packageName);
			convertView.setBackgroundColor(Color.WHITE);
			// The full-color icon is taken from appMap, not from the row's current drawable.
			holder.icon.setImageDrawable(((AppEntry) appMap.get(app.packageName)).icon);
		} else {
			selectedList.remove(app.packageName);
			unselectedList.add(app.packageName);
			convertView.setBackgroundColor(Color.LTGRAY);

			// A new faded copy is made unless iconCache holds one under the package name. That
			// copy is shown but not stored.
			if (iconCache.containsKey(app.packageName)) {
				holder.icon.setImageDrawable((Drawable) iconCache.get(app.packageName));
			} else {
				Drawable fadeIcon = fadeIcon(((AppEntry) appMap.get(app.packageName)).icon);
				holder.icon.setImageDrawable(fadeIcon);
			}
		}
		
	}

	
}
