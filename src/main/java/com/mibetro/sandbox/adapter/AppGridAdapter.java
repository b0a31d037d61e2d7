/*
 * Grid adapter that shows each AppCatalog entry as a label with its icon drawn above the text. An
 * icon larger than the system app icon size is redrawn once into a smaller bitmap that keeps its
 * aspect ratio. That bitmap replaces the entry's icon, the entry is marked scaled, and the bitmap
 * is kept in iconCache so later binds reuse it. Cells that cannot show an entry are built from
 * scratch with an empty holder.
 */
package com.mibetro.sandbox.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mibetro.sandbox.R;
import com.mibetro.sandbox.data.AppCatalog;
import com.mibetro.sandbox.data.AppEntry;

import java.util.HashMap;
import java.util.Map;

final public class AppGridAdapter extends ArrayAdapter {
	
	private Context context;
	/**
	 * Holds shrunk icons by AppEntry. Only icons that had to be shrunk are stored here, so icons
	 * that already fit go through the size check again on each getView.
	 */
	private Map iconCache;
	private Map pendingMap;
	private LayoutInflater inflater;
	private AppCatalog appData;
	private Handler handler;
	private Rect bounds = new Rect();
	private boolean enabled;
	
	/**
	 * Null until setTextColor is called; while it is null, labels are left with the layout's own
	 * text color.
	 */
	private Integer textColor;
	private Map unusedMap;
	
	public AppGridAdapter(Context context, Handler handler, AppCatalog dataSource) {
		
		super(context, 0);
		
		this.context = context;
		this.handler = handler;
		this.inflater = LayoutInflater.from(this.context);
		this.appData = dataSource;
		this.enabled = true;
		this.textColor = null;
		
		this.pendingMap = new HashMap();
		this.iconCache = new HashMap();
		this.unusedMap = new HashMap();
		
	}
	
	public void setTextColor(int color) {
		this.textColor = new Integer(color);
	}
	
	@Override
	public int getCount() {
		// A disabled adapter reports zero cells.
		return this.enabled ? this.appData.size() : 0;
	}
	
	@Override
	public Object getItem(int position) {
		return this.appData.getEntry(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final AppEntry app = this.appData.getEntry(position);
		Drawable icon = null != app ? app.icon : null;
		
		// Entries without an icon, and apps removed while the list still names them, get a blank cell.
		if (this.enabled && null != app && null != icon) {
			
			LabelHolder holder;
			
			if (null == convertView) {
				convertView = this.inflater.inflate(R.layout.application_grid, parent, false);
				holder = new LabelHolder(this);
				holder.label = (TextView) convertView.findViewById(R.id.label);
				convertView.setTag(holder);
			} else {
				holder = (LabelHolder) convertView.getTag();
			}
			
			holder.position = position;
			
			if (!iconCache.containsKey(app)) {
				
				// The target box is square: both sides use the platform app icon size in pixels,
				// truncated to whole pixels.
				int width = (int) this.context.getResources().getDimension(android.R.dimen.app_icon_size);
				int height = (int) this.context.getResources().getDimension(android.R.dimen.app_icon_size);
				
				int textureWidth = icon.getIntrinsicWidth();
				int textureHeight = icon.getIntrinsicHeight();
				
				// PaintDrawable icons take the target size as their intrinsic size. textureWidth
				// and textureHeight were read before this, so the shrink check below still
				// compares the old sizes.
				if (icon instanceof PaintDrawable) {
					PaintDrawable paint = (PaintDrawable) icon;
					paint.setIntrinsicWidth(width);
					paint.setIntrinsicHeight(height);
				}
				
				// Guards against a target size that resolves to zero pixels.
				if (width > 0 && height > 0) {
					
					// Shrink icons larger than the system icon size, keeping the aspect ratio
					if (width < textureWidth || height < textureHeight) {
						
						// For a 48×48 target: a 96×64 icon gives ratio 1.5, so the width stays 48
						// and the height becomes 32. A 64×96 icon gives width 32 and height 48. A
						// square icon stays 48×48.
						float ratio = (float) textureWidth / textureHeight;
						
						if (textureWidth > textureHeight) {
							height = (int) (width / ratio);
						} else if (textureHeight > textureWidth) {
							width = (int) (height * ratio);
						}
						
						// Icons that are not opaque need an alpha channel. Opaque ones use the
						// smaller 16-bit format.
						final Bitmap.Config c = icon.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
						final Bitmap thumb = Bitmap.createBitmap(width, height, c);
						final Canvas canvas = new Canvas(thumb);
						canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, 0));
						
						// The icon's previous bounds are copied into bounds before setBounds
						// overwrites them for the draw.
						this.bounds.set(icon.getBounds());
						icon.setBounds(0, 0, width, height);
						icon.draw(canvas);
						
						icon = new BitmapDrawable(this.context.getResources(), thumb);
						// The entry now holds the thumbnail, so later reads of app.icon get the
						// small bitmap directly.
						app.icon = icon;
						
						iconCache.put(app, icon);
						app.iconScaled = true;
						
					}
					
				}
			} else {
				icon = (Drawable) iconCache.get(app);
			}
			
			holder.label.setText(app.label);
			
			if (null != this.textColor) {
				holder.label.setTextColor(this.textColor.intValue());
			}
			
			// The icon is placed as the top compound drawable, at its intrinsic size.
			holder.label.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
			
		} else {
			// The recycled view is ignored here, so no earlier label or icon can carry over into a
			// blank cell.
			convertView = this.inflater.inflate(R.layout.application_grid, parent, false);
			LabelHolder blank = new LabelHolder(this);
			blank.label = (TextView) convertView.findViewById(R.id.label);
			convertView.setTag(blank);
		}
		
		return convertView;
		
	}
	
}
