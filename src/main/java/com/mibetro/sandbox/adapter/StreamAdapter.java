/*
 * Builds the rows of a vertical stream of recommended apps taken from the data manager, plus one
 * closing row after the last app. getView picks each row's layout by position: the end row, a
 * promoted row at the top, share-prompt rows at positions 1 and 2 while their preference flags are
 * unset, and regular app rows filled by bindItem. Cached icons load through StreamIconLoader
 * tasks, uncached ones are downloaded after a short delay, and StreamImageObserver starts a loader
 * whenever the cache reports a new image. Taps reach onClick, which dispatches a message to the
 * screen's handler, and scrolling near the end asks the data manager to refresh.
 */
package com.mibetro.sandbox.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.sandbox.Mibetro;
import com.mibetro.sandbox.R;
import com.mibetro.sandbox.cache.ResourceCache;
import com.mibetro.sandbox.data.AppInfo;
import com.mibetro.sandbox.data.SandboxDataManager;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Observer;

/**
 * Adapter presents recommended applications in a vertical stream format.
 * 
 */
public final class StreamAdapter
    extends BaseAdapter
    implements OnClickListener, RangeListener {
  /**
   * Application image cache; bindItem asks it whether an icon is on disk, and DelayedImageLoad
   * downloads through it.
   */
  ResourceCache manager;
  private SharedPreferences prefs;
  private SharedPreferences.Editor prefsEditor;
  /**
   * app, handler and context are package-visible because the row click listeners reach them
   * through this adapter.
   */
  Mibetro app;
  Handler handler;
  /**
   * Visible range recorded by onRangeChanged.
   */
  private int lastVisible;
  private int firstVisible;
  /**
   * Icon drawables keyed by icon URL; when bindItem finds one here it shows it without starting a
   * loader.
   */
  Map drawableCache;

  /**
   * Icon view last bound for each icon URL; binding another row with the same URL replaces the
   * entry.
   */
  Map imageViews;

  Context context;

  private SandboxDataManager appList;

  public StreamAdapter(Context ctx, Mibetro application, Handler mainHandler,
      SandboxDataManager mainList, ResourceCache mainManager) {
    super();
    manager = mainManager;
    context = ctx;
    app = application;
    handler = mainHandler;
    appList = mainList;
    imageViews = new HashMap();
    drawableCache = new HashMap();

    // The two share flags read in getView live in this private preferences file.
    prefs = context.getSharedPreferences("MIBETRO_PREFS", Context.MODE_PRIVATE);
    prefsEditor = prefs.edit();

    // Listens for events from the image loader that signal when an image has been cached to disk.
    Observer observer = new StreamImageObserver(this);
    // Registered on the application's cache so that each newly cached image starts a
    // StreamIconLoader for its URL.
    manager.addObserver(observer);
  }

  @Override
  public final int getCount() {
    // One extra row marks the end of the list.
    return appList.getRecommendedApps().size() + 1;
  }

  @Override
  public final AppInfo getItem(int position) {
    // Positions 0 to size-1 return an app; the end position, equal to size, returns null.
    return position < appList.getRecommendedApps().size() ? (AppInfo) appList
        .getRecommendedApps().get(position) : null;
  }

  @Override
  public final long getItemId(int position) {
    // The end row and an empty promoted entry get -1; other ids are package name hashes, so two
    // packages with equal hashes share an id.
    return getItem(position) != null && getItem(position).packageName != null ? getItem(position).packageName.hashCode() : -1;
  }

  @Override
  public final void onRangeChanged(int first, int last) {
    firstVisible = first;
    lastVisible = last;

    // With 30 apps getCount is 31, so any last visible position above 21 triggers a refresh.
    boolean requestMore = last > getCount() - 10;

    if (requestMore) {
      appList.refresh();
    }
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    // Share flags are reread from preferences on every call, so a row changes kind once a flag is
    // stored and the list is redrawn.
    String discoveryShared1Key = context.getString(R.string.sandbox_discovery_shared_1);
    String discoveryShared2Key = context.getString(R.string.sandbox_discovery_shared_2);

    boolean discovery1Shared = prefs.getBoolean(discoveryShared1Key, false);
    boolean discovery2Shared = prefs.getBoolean(discoveryShared2Key, false);

    // At the end, populate content and return view even though nothing's there
    if (position == appList.getRecommendedApps().size()) {
      // This check comes before the position branches, so with one app, position 1 is the end row
      // and not a share prompt. The end row is always freshly inflated, ignoring convertView.
      convertView = LayoutInflater.from(context).inflate(R.layout.app_stream_last_listitem, parent,
          false);
      AppListHolder endHolder = new AppListHolder();
      endHolder.endRow = true;
      convertView.setTag(endHolder);
    } else if (position == 0) {
      // Reached only when there is at least one app, since with none, position 0 equals the size
      // and takes the end-row branch.
      AppInfo app = getItem(position);
      convertView = LayoutInflater.from(context).inflate(R.layout.app_stream_promoted_listitem,
          parent, false);

      AppListHolder holderPromo = new AppListHolder();
      holderPromo.pinned = true;

      holderPromo.iconView = (ImageView) convertView.findViewById(R.id.app_icon);
      holderPromo.titleView = (TextView) convertView.findViewById(R.id.app_name);
      holderPromo.subtitleView = (TextView) convertView.findViewById(R.id.app_developer);
      holderPromo.detailView = (TextView) convertView.findViewById(R.id.mibetro_rating);
      holderPromo.badgeView = (ImageView) convertView.findViewById(R.id.mibetro_approved);
      holderPromo.priceTagView = (ImageView) convertView.findViewById(R.id.app_price_tag);
      holderPromo.priceTextView = (TextView) convertView.findViewById(R.id.app_price_text);
      holderPromo.freeTagView = (ImageView) convertView.findViewById(R.id.app_price_free);
      holderPromo.paidTagView = (ImageView) convertView.findViewById(R.id.app_price_paid);

      // A reviewed app binds like a regular row. Otherwise fixed sponsor text is shown, and a tap
      // opens a web search through PowerSearchClickListener.
      if (app.reviewed) {
        bindItem(holderPromo, app, position);
        convertView.setOnClickListener(this);
      } else {
        holderPromo.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon));
        holderPromo.titleView.setText("Power Search");
        holderPromo.subtitleView.setText("Example Studio LLC");
        holderPromo.priceTagView.setImageDrawable(context.getResources().getDrawable(
            R.drawable.free_tag_blank));
        holderPromo.priceTextView.setText("FREE");

        holderPromo.detailView.setText("Search for games");
        TextView sponsorText = (TextView) convertView.findViewById(R.id.sponsored_app_tag);
        sponsorText.setText("");
        convertView.setOnClickListener(new PowerSearchClickListener(this));
      }

      convertView.setTag(holderPromo);
    } else if (position == 1 && !discovery1Shared) {
      // This prompt takes position 1 only while its flag is false, and the app at that index is
      // not shown meanwhile. Once the flag is set, position 1 falls through to a regular app row.
      convertView = LayoutInflater.from(context).inflate(R.layout.app_stream_first_listitem,
          parent, false);
      AppListHolder holderShareNagId1 = new AppListHolder();
      holderShareNagId1.firstSharePrompt = true;
      AppInfo entry = getItem(position);
      convertView.setTag(holderShareNagId1);
      ImageView lockIcon2 = (ImageView) convertView.findViewById(R.id.hidden_app_button);
      // The lock button is enabled, and the row made tappable, only after the second prompt is
      // shared; until then the row has no click listener.
      if (!discovery2Shared) {
        lockIcon2.setEnabled(false);
      } else {
        lockIcon2.setEnabled(true);
        convertView.setOnClickListener(new ShareFirstClickListener(this));
      }
    } else if (position == 2 && !discovery2Shared) {
      // The second prompt shows at position 2 while its flag is false and is always tappable. With
      // two apps, position 2 is the end row instead.
      convertView = LayoutInflater.from(context).inflate(R.layout.app_stream_second_listitem,
          parent, false);
      AppListHolder holderShareNagId2 = new AppListHolder();
      holderShareNagId2.firstSharePrompt = false;
      holderShareNagId2.secondSharePrompt = true;
      AppInfo entry = getItem(position);
      convertView.setTag(holderShareNagId2);
      convertView.setOnClickListener(new ShareSecondClickListener(this));

    } else {
      // getItem returns null only at the end position, which is handled above, so here the entry
      // is an app.
      AppInfo entry = getItem(position);
      AppListHolder holder = null;
      if (convertView == null) {
        convertView = LayoutInflater.from(context).inflate(R.layout.app_stream_listitem, parent,
            false);
        holder = new AppListHolder();
        holder.iconView = (ImageView) convertView.findViewById(R.id.app_icon);
        holder.titleView = (TextView) convertView.findViewById(R.id.app_name);
        holder.subtitleView = (TextView) convertView.findViewById(R.id.app_developer);
        holder.detailView = (TextView) convertView.findViewById(R.id.mibetro_rating);
        holder.badgeView = (ImageView) convertView.findViewById(R.id.mibetro_approved);
        holder.priceTagView = (ImageView) convertView.findViewById(R.id.app_price_tag);
        holder.priceTextView = (TextView) convertView.findViewById(R.id.app_price_text);
        holder.freeTagView = (ImageView) convertView.findViewById(R.id.app_price_free);
        holder.paidTagView = (ImageView) convertView.findViewById(R.id.app_price_paid);
        convertView.setTag(holder);
      } else {
        holder = (AppListHolder) convertView.getTag();

        // Special rows use other layouts without these views. A recycled end row offered for
        // position 5 has endRow set, so a new regular row is inflated in its place.
        if (holder.endRow || holder.firstSharePrompt || holder.secondSharePrompt || holder.pinned) {
          convertView = LayoutInflater.from(context).inflate(R.layout.app_stream_listitem, parent,
              false);
          holder = new AppListHolder();
          holder.iconView = (ImageView) convertView.findViewById(R.id.app_icon);
          holder.titleView = (TextView) convertView.findViewById(R.id.app_name);
          holder.subtitleView = (TextView) convertView.findViewById(R.id.app_developer);
          holder.detailView = (TextView) convertView.findViewById(R.id.mibetro_rating);
          holder.badgeView = (ImageView) convertView.findViewById(R.id.mibetro_approved);
          holder.priceTagView = (ImageView) convertView.findViewById(R.id.app_price_tag);
          holder.priceTextView = (TextView) convertView.findViewById(R.id.app_price_text);
          holder.freeTagView = (ImageView) convertView.findViewById(R.id.app_price_free);
          holder.paidTagView = (ImageView) convertView.findViewById(R.id.app_price_paid);
          convertView.setTag(holder);
        }
      }

      // The holder is the row's tag, so onClick reads holder.position from it.
      bindItem(holder, entry, position);

      convertView.setOnClickListener(this);
    }

    return convertView;
  }

  /**
   * Null entries are left unbound. Unreviewed entries get only the row position, which onClick
   * reads; their views keep whatever they showed before.
   */
  private void bindItem(AppListHolder holder, AppInfo entry, int position) {
    if (entry == null) {
      return;
    }
    holder.position = new Integer(position);
    if (!entry.reviewed) {
      return;
    }

    // Placeholder shown until the icon is set below or by a loader.
    holder.iconView.setImageDrawable(context.getResources().getDrawable(
        R.drawable.popup_full_bright));
    holder.packageName = entry.toString();

    String iconUrl = entry.iconUrl;

    // The map holds one view per URL, so a second row with the same icon URL replaces the first.
    imageViews.put(iconUrl, holder.iconView);
    // Three cases: an icon cached with a drawable in memory is shown at once, one cached only on
    // disk starts a StreamIconLoader, and an uncached one schedules a download and shows the
    // selector background meanwhile.
    if (manager.isCached(Uri.parse(iconUrl))) {
      if (drawableCache.containsKey(iconUrl)) {
        holder.iconView.setImageDrawable((Drawable) drawableCache.get(iconUrl));
      } else {
        new StreamIconLoader(this).execute(new String[] { iconUrl });
      }
    } else {
      // DelayedImageLoad runs on the handler 25 ms later and calls manager.download for the URL.
      DelayedImageLoad runnable = new DelayedImageLoad(this, iconUrl);
      handler.postDelayed(runnable, 25L);
      holder.iconView.setImageDrawable(null);
      Drawable background = context.getResources().getDrawable(R.drawable.manage_grid_selector);
      holder.iconView.setBackgroundDrawable(background);
    }

    holder.titleView.setText(entry.label);

    holder.subtitleView.setText(entry.developerCompany);

    String detailText = "";

    // Builds five characters from filled and hollow stars. A rating of 3 gives three filled then
    // two hollow, 0 gives five hollow, and 5 or more gives five filled.
    for (int i = 1; i <= 5; i++) {
      if (i <= entry.rating) {
        detailText += "\u2605";
      } else {
        detailText += "\u2606";
      }
    }

    holder.detailView.setText(detailText);

    if (entry.hasPurchaseLinks) {
      // Only the exact string "0.0" counts as free. Any other price is parsed and formatted as
      // currency for the default locale, so "1.99" shows as $1.99 in a US locale, and text that
      // isn't a number makes parseDouble throw NumberFormatException.
      if (entry.purchasePrices[0].equals("0.0")) {
        holder.priceTagView.setImageDrawable(context.getResources().getDrawable(
            R.drawable.free_tag_blank));
        holder.priceTextView.setText("FREE");
      } else {
        holder.priceTagView.setImageDrawable(context.getResources().getDrawable(
            R.drawable.paid_tag_blank));
        NumberFormat priceFormat = NumberFormat.getCurrencyInstance();
        double price = Double.parseDouble(entry.purchasePrices[0]);
        String priceString = priceFormat.format(price);
        holder.priceTextView.setText(priceString);
      }

      // The Integer tag makes onClick send the price-tag message and not the row message.
      holder.priceTagView.setTag(Integer.valueOf(position));
      holder.priceTagView.setOnClickListener(this);
    } else {
      // A recycled row may still show an earlier app's price; it is blanked as a fresh row is.
      holder.priceTagView.setImageDrawable(null);
      holder.priceTextView.setText("");
      // With no tag, a click on the price tag matches neither case in onClick.
      holder.priceTagView.setTag(null);
      holder.priceTagView.setClickable(false);
    }

  }

  @Override
  public final void onClick(View view) {
    // Row taps carry an AppListHolder tag and send message code 20 with its position. Price-tag
    // taps carry an Integer tag and send code 21. Any other tag is ignored.
    try {
      Object data = view.getTag();
      if (data instanceof AppListHolder) {
        AppListHolder holder = (AppListHolder) data;

        Message msg = handler.obtainMessage(20);
        msg.getData().putInt("app_selected", holder.position.intValue());
        // dispatchMessage handles the message at once on the calling thread instead of queueing
        // it.
        handler.dispatchMessage(msg);

      } else if (data instanceof Integer) {
        Integer position = (Integer) data;
        Message msg = handler.obtainMessage(21);
        msg.getData().putInt("app_selected", position.intValue());
        handler.dispatchMessage(msg);
      }
    } catch (ClassCastException ex) {
      // A failed cast is printed and the tap is dropped.
      ex.printStackTrace();
    }
  }
}
