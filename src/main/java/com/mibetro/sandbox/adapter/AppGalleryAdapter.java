package com.mibetro.sandbox.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mibetro.sandbox.R;
import com.mibetro.sandbox.cache.ResourceCache;
import com.mibetro.sandbox.data.AppInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;

/**
 * Gallery of app icons served through a ResourceCache. Views wait in pendingViews, keyed by icon
 * URL, until the icon is cached; GalleryIconLoader then decodes it into readyIcons.
 */
public final class AppGalleryAdapter extends BaseAdapter implements GalleryRangeListener {

	private Context context;

	ResourceCache iconSource;
	private LayoutInflater inflater;
	
	Map readyIcons;
	Map pendingViews;
	
	private Observer observer;
	private Handler handler = new Handler();
	private List apps;
	private boolean active;

	/**
	 * Creates the application gallery, initializing storage for loaded icons and pending icons.
	 * Sets an observer on the icon cache.
	 * 
	 * @param context Application context
	 * @param apps List of AppInfo objects to display
	 */
	public AppGalleryAdapter(Context context, List apps, ResourceCache iconSource) {
		this.context = context;
	
		this.active = true;
		this.apps = apps;
		this.readyIcons = new HashMap();
		this.pendingViews = new HashMap();
		this.inflater = LayoutInflater.from(this.context);
		this.iconSource = iconSource;
		
		this.observer = new GalleryUpdateObserver(this);
		this.iconSource.addObserver(this.observer);
	}
	
	/**
	 * Release the pending views and loaded icons and stop observing the icon cache.
	 */
	public final void release() {
		// Callers must call this when done; until then the adapter stays registered as an observer
		// of the cache.
		this.pendingViews.clear();
		this.readyIcons.clear();
		this.iconSource.deleteObserver(this.observer);
	}
	
	/**
	 * Range changes are ignored by this adapter.
	 */
	@Override
	public final void onRangeChanged(int min, int max) {}
	
	/**
	 * Return the count of applications.
	 */
	public final int getCount() {
		return apps.size();
	}

	/**
	 * Retrieve an app entry by index
	 */
	public final Object getItem(int position) {
		// With an empty list any position yields null instead of indexing.
		return apps.size() > 0 ? (AppInfo) apps.get(position) : null;
	}

	/**
	 * Use the index as the ID
	 */
	public final long getItemId(int position) {
		return position;
	}

	/**
	 * Lookup icons from the map, if they're ready just render them.
	 * Otherwise kick off the GalleryIconLoader task to load it from the cache,
	 * or show a placeholder and request the icon if it isn't cached yet.
	 */
	public final View getView(int position, View convertView, ViewGroup parent) {
		
		ImageHolder holder;
		
		if (null == convertView) {
			
			convertView = inflater.inflate(R.layout.app_gallery, parent, false);
			holder = new ImageHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.application_icon);
			convertView.setTag(holder);
			
		} else {
			holder = (ImageHolder) convertView.getTag();
		}
		
		// With no apps, the view is returned without binding.
		if (apps.size() > 0) {
			
			holder.position = position;
			String iconUrl = context.getString(R.string.application_icon_url) + ((AppInfo) apps.get(position)).appId + "/icon/";
			// Registering before the cache check lets the observer and loader find this view once
			// the icon arrives.
			pendingViews.put(iconUrl, holder.icon);
			
			if (iconSource.isCached(Uri.parse(iconUrl))) {

					if (readyIcons.containsKey(iconUrl)) {
						holder.icon.setImageDrawable((Drawable) readyIcons.get(iconUrl));
						holder.icon.invalidate();
					} else {
						GalleryIconLoader loader = new GalleryIconLoader(this);
						loader.execute(new String[] { iconUrl });
					}

			} else {

				holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.popup_full_bright));
				
				Runnable loadTask = new IconRetryTask(this, iconUrl);
				// The download is requested 10 ms later through the handler, not inside getView.
				handler.postDelayed(loadTask, 10);
				
			}
			
		}
		
		return convertView;
		
	}
	
}
