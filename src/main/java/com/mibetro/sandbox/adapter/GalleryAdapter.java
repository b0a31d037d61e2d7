package com.mibetro.sandbox.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.sandbox.Mibetro;
import com.mibetro.sandbox.R;
import com.mibetro.sandbox.cache.ResourceCache;
import com.mibetro.sandbox.data.AppCatalog;
import com.mibetro.sandbox.data.AppEntry;
import com.mibetro.sandbox.data.AppInfo;

import java.util.HashMap;
import java.util.Observer;

/**
 * Gallery adapter that loads screenshots and application icons.
 * 
 */
public final class GalleryAdapter
    extends BaseAdapter
    implements GalleryRangeListener {

  private int firstVisible;
  private int lastVisible;

  AppCatalog appList;

  private Mibetro app;

  Handler handler;

  /**
   * Screenshot URLs keyed by row position, one pair per row last bound; onRangeChanged uses them
   * to find bitmaps to recycle.
   */
  private HashMap pendingImages;

  private Observer observer;

  private Context context;

  private boolean initialized;

  /**
   * Cache stores bitmaps currently being used in the gallery, keyed by URL.
   */
  HashMap bitmaps;

  /**
   * Image views waiting for a screenshot to be decoded, keyed by URL.
   */
  HashMap imageViews;

  private static int cacheLimit = 1000;

  /**
   * Matrix shared by the adapter.
   */
  Matrix matrix;

  private Typeface typeface;

  /**
   * Decode options that trade detail and transparency for lower memory use.
   */
  BitmapFactory.Options decodeOptions;

  ResourceCache manager;

  private LayoutInflater inflater;

  public GalleryAdapter(Context ctx, Handler mainHandler, AppCatalog mainList, Mibetro application) {
    super();

    context = ctx;
    handler = mainHandler;
    appList = mainList;
    app = application;

    manager = app.getCacheStore();
    initialized = true;
    pendingImages = new HashMap();

    bitmaps = new HashMap();
    imageViews = new HashMap();

    matrix = new Matrix();
    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/LoveYaLikeASister.ttf");

    decodeOptions = new BitmapFactory.Options();
    decodeOptions.inDither = false; /* Disable Dithering mode */
    decodeOptions.inPurgeable = true; /* Tell to gc that whether it needs free memory, the Bitmap can be cleared */
    decodeOptions.inInputShareable = true; /*
                                            * Which kind of reference will be used to recover the
                                            * Bitmap data after being clear, when it will be used in
                                            * the future
                                            */
    decodeOptions.inSampleSize = 2; /* Decode at half resolution */
    // RGB_565 takes 2 bytes per pixel and drops alpha. Example: a 480x800 screenshot decodes at
    // 240x400, about 188 KB.
    decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

    inflater = LayoutInflater.from(context);

    // Listens for events from the image loader that signal when an image has been cached to disk.
    observer = new GalleryImageObserver(this);
    // Cached screenshots are decoded only when a view waits for them in imageViews. The cache
    // store is the application's, so the screen calls release when it is destroyed.
    manager.addObserver(observer);
  }

  /**
   * Stops observing the application's cache store, which would otherwise keep this adapter alive.
   */
  public final void release() {
    manager.deleteObserver(observer);
  }

  @Override
  public final int getCount() {
    return appList.size();
  }

  @Override
  public final Object getItem(int position) {
    return appList.getEntry(position);
  }

  @Override
  public final long getItemId(int position) {
    // Ids are positions, so they change whenever the catalog order changes.
    return position;
  }

  @Override
  public final View getView(int position, View view, ViewGroup parent) {
    AppEntry entry = appList.getEntry(position);
    GridItemHolder holder = null;

    if (view == null) {
      view = inflater.inflate(R.layout.application_gallery, parent, false);
      view.setBackgroundColor(Color.TRANSPARENT);
      holder = new GridItemHolder();
      holder.iconView = (ImageView) view.findViewById(R.id.application_icon);
      holder.nameView = (TextView) view.findViewById(R.id.application_name);
      holder.firstScreenshot = (ImageView) view.findViewById(R.id.screencap_1);
      holder.secondScreenshot = (ImageView) view.findViewById(R.id.screencap_2);
      holder.playButton = (ImageView) view.findViewById(R.id.play_button);
      view.setTag(holder);
    } else {
      holder = (GridItemHolder) view.getTag();
    }

    // Tags read by the click listeners to look up the entry.
    holder.iconView.setTag(Integer.valueOf(position));
    holder.playButton.setTag(Integer.valueOf(position));

    holder.iconView.setOnClickListener(new GalleryItemClickListener(this));
    holder.playButton.setOnClickListener(new GalleryPlayClickListener(this));

    holder.position = position;

    holder.nameView.setTypeface(typeface);

    holder.playButton.setBackgroundDrawable(context.getResources().getDrawable(
        R.drawable.sandbox_gallery_play_select));
    holder.iconView.setBackgroundDrawable(entry.icon);
    holder.nameView.setText(entry.label);
    // A recycled row may still show the screenshots of its earlier entry, which may be recycled
    // bitmaps by now: they are hidden, as in a fresh row, until this entry's own are shown.
    holder.firstScreenshot.setVisibility(View.GONE);
    holder.secondScreenshot.setVisibility(View.GONE);

    // An AppEntry must have more information to look for rich content like
    // screenshots. If it exists, load that content.
    PendingImageUrls pendingImageUrls = new PendingImageUrls(this);
    pendingImageUrls.firstUrl = null;
    pendingImageUrls.secondUrl = null;
    // Replaces any earlier pair for this position, so recycling follows what the row shows now.
    pendingImages.put(position, pendingImageUrls);

    if (entry instanceof AppInfo) {
      AppInfo appEntry2 = (AppInfo) entry;
      // Only AppInfo rows with scraped details and at least one URL load screenshots; the second
      // loads only when a second URL exists.
      if (appEntry2.hasScrapedDetails && appEntry2.screenshotUrls.length != 0) {
        pendingImageUrls.firstUrl = appEntry2.screenshotUrls[0];
        // Bitmap in memory: show it. On disk only: register the view and decode. Not on disk:
        // start a download; no view is registered for the URL here.
        if (manager.isCached(Uri.parse(appEntry2.screenshotUrls[0]))) {
          // The null check covers a key that maps to null, which containsKey alone would accept.
          if (bitmaps.containsKey(appEntry2.screenshotUrls[0])
              && bitmaps.get(appEntry2.screenshotUrls[0]) != null) {
            holder.firstScreenshot.setImageBitmap((Bitmap) bitmaps.get(appEntry2.screenshotUrls[0]));
            holder.firstScreenshot.setVisibility(View.VISIBLE);
            holder.firstScreenshot.invalidate();
          } else {
            imageViews.put(appEntry2.screenshotUrls[0], holder.firstScreenshot);
            new IconDecodeTask(this).execute(appEntry2.screenshotUrls[0]);
          }
        } else {
          manager.download(Uri.parse(appEntry2.screenshotUrls[0]));
        }

        if (appEntry2.screenshotUrls.length > 1) {
          pendingImageUrls.secondUrl = appEntry2.screenshotUrls[1];
          if (manager.isCached(Uri.parse(appEntry2.screenshotUrls[1]))) {
            if (bitmaps.containsKey(appEntry2.screenshotUrls[1])
                && bitmaps.get(appEntry2.screenshotUrls[1]) != null) {
              holder.secondScreenshot.setImageBitmap((Bitmap) bitmaps.get(appEntry2.screenshotUrls[1]));
              holder.secondScreenshot.setVisibility(View.VISIBLE);
              holder.secondScreenshot.invalidate();
            } else {
              imageViews.put(appEntry2.screenshotUrls[1], holder.secondScreenshot);
              new IconDecodeTask(this).execute(appEntry2.screenshotUrls[1]);
            }
          } else {
            manager.download(Uri.parse(appEntry2.screenshotUrls[1]));
          }
        }
      }

    }

    return view;
  }

  /**
   * Bitmaps are removed from the map before recycling so a later bind never shows a recycled
   * bitmap from it; null URLs remove nothing.
   */
  private void recycleImages(PendingImageUrls images) {
    if (images != null) {

      Bitmap bitmap1 = (Bitmap) bitmaps.remove(images.firstUrl);
      if (bitmap1 != null) {
        bitmap1.recycle();
      }

      Bitmap bitmap2 = (Bitmap) bitmaps.remove(images.secondUrl);
      if (bitmap2 != null) {
        bitmap2.recycle();
      }
    }
  }

  @Override
  public final void onRangeChanged(int first, int last) {
    firstVisible = first;
    lastVisible = last;

    // Recycle screenshots of items outside the visible range.
    for (int count = 0; count < first; count++) {
      recycleImages((PendingImageUrls) pendingImages.get(Integer.valueOf(count)));
    }

    for (int count = last + 1; count < getCount(); count++) {
      recycleImages((PendingImageUrls) pendingImages.get(Integer.valueOf(count)));
    }

  }
}
