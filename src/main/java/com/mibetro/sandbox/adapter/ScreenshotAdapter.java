/*
 * Fills a gallery with screenshots named by URL strings, loading them through a shared
 * ResourceCache. Decoded drawables are held in memory only near the visible range. getView records
 * which URL each position and ImageView shows. It then shows one of three things: a decoded
 * drawable, a ScaledIconLoader decode of a file the store already holds, or a placeholder while
 * the store downloads. The constructor registers an IconUpdateObserver on the store. release
 * undoes that and recycles every bitmap. onRangeChanged frees bitmaps far from the range the
 * gallery reports.
 */
package com.mibetro.sandbox.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;

/**
 * An implementation of BaseAdapter to handle populating a gallery with
 * screenshots for a particular app.
 * 
 */
public final class ScreenshotAdapter extends BaseAdapter implements
        GalleryRangeListener {

    private Context context;
    private List screenshots;
    private LayoutInflater inflater;
    /**
     * Package-private, like urlToView, bitmapCache and imageStore, so other classes in this
     * package can read them.
     */
    BitmapFactory.Options decodeOptions;
    /**
     * Maps a URL to the ImageView last bound to it. A recycled view can stay the target of an
     * older URL as well.
     */
    Map urlToView;
    /**
     * Maps a URL to its decoded Drawable. recycleBitmap removes entries and recycles their
     * bitmaps.
     */
    Map bitmapCache;
    /**
     * Filled only by getView, so only positions that have been displayed can be freed.
     */
    private Map positionToUrl;
    ResourceCache imageStore;
    private Observer observer;

    private Handler handler = new Handler();

    public ScreenshotAdapter(Context ctx, List screenshots,
            ResourceCache imageStore) {
        super();

        this.context = ctx;
        this.screenshots = screenshots;
        this.positionToUrl = new HashMap();
        this.bitmapCache = new HashMap();
        this.urlToView = new HashMap();

        this.inflater = LayoutInflater.from(context);
        this.decodeOptions = new BitmapFactory.Options();
        decodeOptions.inDither = false;
        decodeOptions.inPurgeable = true;
        decodeOptions.inInputShareable = true;
        // Sample size 2 halves each dimension, so a screenshot decodes to a quarter of its pixels.
        // RGB_565 drops alpha.
        decodeOptions.inSampleSize = 2;
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

        this.imageStore = imageStore;
        this.observer = new IconUpdateObserver(this);
        this.imageStore.addObserver(observer);

    }

    /**
     * Casts to BitmapDrawable, so bitmapCache must hold only that type. The entry is removed
     * before recycling, so getView cannot show a recycled bitmap from the cache.
     */
    private void recycleBitmap(int pos) {
        String url = (String) positionToUrl.get(pos);
        if (url != null) {
            Drawable dr = (Drawable) bitmapCache.remove(url);
            if (dr != null) {
                ((BitmapDrawable) dr).getBitmap().recycle();
            }
        }
    }

    /**
     * Example: start 10 and end 14 free positions 0 to 7 and 16 to the end, keeping 8 to 15.
     */
    private void recycleOutside(int start, int end) {
        // keep bitmaps within two positions of the given range
        for (int i = 0; i < start - 2; i++) {
            recycleBitmap(i);
        }
        for (int i = end + 2; i < getCount(); i++) {
            recycleBitmap(i);
        }
    }

    /**
     * Call when the gallery is done with this adapter. Recycling every position first frees the
     * bitmaps; the final clear drops any left under URLs no position maps to.
     */
    public void release() {
        this.urlToView.clear();
        for (int i = 0; i < screenshots.size(); i++) {
            recycleBitmap(i);
        }
        this.bitmapCache.clear();
        this.imageStore.deleteObserver(observer);
    }

    @Override
    public void onRangeChanged(int start, int end) {
        recycleOutside(start, end);
    }

    public int getCount() {
        return screenshots.size();
    }

    /**
     * Returns null on an empty list; other out-of-range positions fail in List.get.
     */
    public Object getItem(int position) {
        return screenshots.size() <= 0 ? null : (String) screenshots
                .get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ScreenshotViewHolder holder;

        // Both new and recycled cells get their holder written back to the tag at the end.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.screenshot_gallery,
                    parent, false);
            holder = new ScreenshotViewHolder();
            holder.image = (ImageView) convertView
                    .findViewById(R.id.application_screenshot);
        } else {
            holder = (ScreenshotViewHolder) convertView.getTag();
        }

        holder.position = position;
        String url = (String) screenshots.get(position);
        // Both maps are refreshed on every call, so they follow the latest binding of each
        // position and URL.
        positionToUrl.put(position, url);
        urlToView.put(url, holder.image);
        if (this.imageStore.isCached(Uri.parse(url))) {

            if (this.bitmapCache.containsKey(url)) {
                holder.image
                        .setImageDrawable((Drawable) this.bitmapCache.get(url));
                holder.image.invalidate();
            } else {
                // Every call that finds no decoded drawable starts another loader, even for the
                // same URL.
                ScaledIconLoader iconLoader = new ScaledIconLoader(this);
                iconLoader.execute(new String[] { url });
            }
        } else {
            // For a file not yet in the store, the placeholder is set as the background and a
            // download is requested.
            holder.image.setBackgroundDrawable(context.getResources()
                    .getDrawable(R.drawable.popup_full_bright));
            imageStore.download(Uri.parse(url));
        }

        convertView.setTag(holder);
        return convertView;
    }
}
