/*
 * Supplies the cells of an app grid, each a text label with the app's icon drawn above it. Counts
 * and items come straight from the AppCatalog, so the ArrayAdapter's own item list stays empty.
 * getView reuses recycled cells through an ItemHolder kept in the view's tag. An icon larger than
 * the platform app icon size is drawn once onto a smaller bitmap that keeps its aspect ratio; the
 * result replaces the entry's icon and is kept in iconCache. An entry with no icon gets a fresh,
 * empty cell.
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

/**
 * Adapter for adapting applications to the grid.
 */
public final class ApplicationGridAdapter extends ArrayAdapter {
    private Map itemMap;
    /**
     * Maps an AppEntry to its scaled drawable. Only icons that were actually shrunk are stored, so
     * icons that already fit are measured again on each getView and shown as they are.
     */
    private Map iconCache;
    private Map pendingIcons;
    private AppCatalog appList;
    private Context context;
    private Rect tempRect = new Rect();

    /**
     * Resource 0 is passed because getView inflates its own layout.
     */
    public ApplicationGridAdapter(Context ctx, AppCatalog list) {
        super(ctx, 0);

        this.context = ctx;
        this.itemMap = new HashMap();
        this.iconCache = new HashMap();
        this.pendingIcons = new HashMap();

        this.appList = list;
    }

    /**
     * Positions index the catalog, not the ArrayAdapter's internal list.
     */
    public AppEntry getItem(int position) {
        return appList.getEntry(position);
    }

    public int getCount() {
        return appList.size();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        AppEntry entry = appList.getEntry(position);
        // An app removed while this list still names it has no entry: it gets a blank cell.
        Drawable dr = entry != null ? entry.icon : null;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (dr != null) {
            ItemHolder holder;
            // A new cell gets its holder stored in the tag, so recycled cells skip findViewById. A
            // recycled blank cell also carries an ItemHolder, so the cast below holds.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.application_grid,
                        parent, false);
                holder = new ItemHolder(this);
                holder.label = (TextView) convertView.findViewById(R.id.label);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            holder.position = position;
            // The cache check is keyed on the entry itself, so a hit reuses the bitmap made the
            // first time this entry was shown.
            if (!iconCache.containsKey(entry)) {
                // The target box is the platform's app icon size in pixels, the same for width and
                // height.
                int width = (int) (context.getResources()
                        .getDimension(android.R.dimen.app_icon_size));
                int height = (int) (context.getResources()
                        .getDimension(android.R.dimen.app_icon_size));
                int drawableWidth = dr.getIntrinsicWidth();
                int drawableHeight = dr.getIntrinsicHeight();

                // A PaintDrawable is given the box size as its intrinsic size; drawableWidth and
                // drawableHeight were already read above.
                if (dr instanceof PaintDrawable) {
                    PaintDrawable painter = (PaintDrawable) dr;
                    painter.setIntrinsicWidth(width);
                    painter.setIntrinsicHeight(height);
                }

                // Scaling happens only when the box size is positive and the icon exceeds it in
                // either dimension.
                if (width > 0 && height > 0) {
                    if (width < drawableWidth || height < drawableHeight) {
                        // Example: a 48 by 48 box and a 96 by 64 icon give ratio 1.5; the width
                        // wins, so height becomes 48 / 1.5 = 32 and the thumbnail is 48 by 32. A
                        // larger square icon takes neither branch and fills the box.
                        final float ratio = (float) drawableWidth
                                / drawableHeight;

                        if (drawableWidth > drawableHeight) {
                            height = (int) (width / ratio);
                        } else if (drawableHeight > drawableWidth) {
                            width = (int) (height * ratio);
                        }

                        // Opaque icons use RGB_565, which has no alpha and half the bytes of
                        // ARGB_8888. Any other opacity keeps the alpha channel.
                        final Bitmap.Config c = dr.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                                : Bitmap.Config.RGB_565;
                        final Bitmap thumb = Bitmap.createBitmap(width, height,
                                c);
                        final Canvas canvas = new Canvas(thumb);
                        // The draw filter clears the dither flag on every paint that draws into
                        // the thumbnail.
                        canvas.setDrawFilter(new PaintFlagsDrawFilter(
                                Paint.DITHER_FLAG, 0));

                        tempRect.set(dr.getBounds());
                        // The drawable is stretched to the thumbnail size so the draw fills the
                        // new bitmap.
                        dr.setBounds(0, 0, width, height);
                        dr.draw(canvas);

                        // The thumbnail replaces entry.icon and is cached, so later calls for this
                        // entry take the cache branch.
                        dr = new BitmapDrawable(context.getResources(),
                                thumb);
                        entry.icon = dr;
                        iconCache.put(entry, dr);
                        entry.iconScaled = true;
                    }
                }
            } else {
                dr = (Drawable) iconCache.get(entry);
            }

            // Label and icon are set on every call, because a recycled cell may still show another
            // app.
            holder.label.setText(entry.label);
            holder.label.setCompoundDrawablesWithIntrinsicBounds(null, dr,
                    null, null);
        } else {
            // A new cell is always inflated here, even when convertView could be reused; its label
            // is left without text or icon.
            convertView = inflater.inflate(R.layout.application_grid, parent, false);
            ItemHolder blank = new ItemHolder(this);
            blank.label = (TextView) convertView.findViewById(R.id.label);
            convertView.setTag(blank);
        }
        return convertView;
    }

}
