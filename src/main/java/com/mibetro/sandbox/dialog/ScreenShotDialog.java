/*
 * Shows screenshots full screen. It receives a list of screenshot paths and a starting index in
 * the intent extras. Each path found in a named ResourceCache is decoded, turned upright if it is
 * wider than it is tall, and kept in a map keyed by path. The entry at the starting index is then
 * displayed. A tap on the image goes to a next-screenshot listener, and the close button goes to
 * its own listener, each holding this activity.
 */
package com.mibetro.sandbox.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.mibetro.sandbox.Mibetro;
import com.mibetro.sandbox.R;
import com.mibetro.sandbox.cache.ResourceCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ScreenShotDialog extends Activity {
  /**
   * Public extra key names, so callers put their values under the same keys that onCreate reads.
   */
  public static String selectionKey = "selection";
  public static String screenshotsKey = "screenshots";
  public static String cacheNameKey = "cache_name";
 
  private ImageView closeButton;
  private Mibetro mibetro;
  ImageView screenshotView;
  
  ArrayList screenshotPaths;
  /**
   * Maps each path to its decoded, possibly rotated bitmap; paths that were not cached or could
   * not be decoded get no entry.
   */
  Map bitmaps;
  
  private ResourceCache cache;
  int screenshotCount = 0;
  int selectedIndex = 0;
  
  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.screenshot_full);
      
      bitmaps = new HashMap();
      
      closeButton = (ImageView)findViewById(R.id.close_selection);
      closeButton.setOnClickListener(new ScreenShotCloseListener(this));
      
      screenshotView = (ImageView)findViewById(R.id.screenshot);
      screenshotView.setBackgroundColor(Color.TRANSPARENT);
      screenshotView.setOnClickListener(new ScreenShotNextListener(this));
      
      mibetro = ((Mibetro) getApplication());
      mibetro.analyticsTracker.trackPageView("ScreenShotDialog");
      
      Bundle extras = getIntent().getExtras();
      String cacheName = extras.getString(cacheNameKey);
      if (cacheName != null) {
        // Opens the cache the caller names, or falls back to the one named "cache".
        cache = new ResourceCache(cacheName);
      } else {
        cache = new ResourceCache("cache");
      }
      // getInt returns 0 when the extra is absent, so the first screenshot is shown by default.
      selectedIndex = extras.getInt(ScreenShotDialog.selectionKey);
      screenshotPaths = extras.getStringArrayList(ScreenShotDialog.screenshotsKey);
      // The screenshots extra is required; without it the list is null and size() throws.
      screenshotCount = screenshotPaths.size();
      
      Bitmap bitmap;
      // One matrix is shared by the loop and reset for each image, so one screenshot's rotation
      // never carries over to the next.
      Matrix m = new Matrix();
      for (String screenshotPath : (ArrayList<String>) screenshotPaths) {
        try {
          if (cache.isCached(Uri.parse(screenshotPath))) {
            InputStream in = cache.openCached(Uri.parse(screenshotPath));
            bitmap = BitmapFactory.decodeStream(in, null, null);
            in.close();
            m.reset();
            // Landscape images are turned a quarter turn, e.g. 800x480 becomes 480x800; square or
            // portrait images are copied with the identity matrix.
            if (bitmap.getWidth() > bitmap.getHeight()) {
              m.postRotate(90);
            } 
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);              
            bitmaps.put(screenshotPath, rotated);
          }
        } catch (IOException e) {
          e.printStackTrace();
        } catch (NullPointerException e) {
          e.printStackTrace();
        }        
      }
      // If the selected path has no map entry, null is passed and no image is shown; an index
      // outside the list throws.
      screenshotView.setImageBitmap((Bitmap)bitmaps.get(screenshotPaths.get(selectedIndex)));
  }
}
