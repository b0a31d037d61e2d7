/*
 * Lists apps in the order of a given id list, each as a small icon and label. The constructor
 * resolves every package id through the map once and keeps only the entries it finds. getView,
 * getItem, getCount and getItemId all read that resolved list.
 */
package com.mibetro.sandbox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.sandbox.R;
import com.mibetro.sandbox.data.AppEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Display application in smallest form - small icon and title, then that's it.
 * 
 */
public final class SimpleAppAdapter
    extends BaseAdapter {
  private Context context;

  private List ids;

  private Map appsById;

  private List items;

  private HashMap cache;

  public SimpleAppAdapter(Context context, Map appsById, List ids) {
    super();
    this.context = context;
    this.ids = ids;
    cache = new HashMap();
    this.appsById = appsById;
    items = new ArrayList();
    // Ids missing from the map are skipped, and repeated ids give repeated rows. For ids a, b, c
    // with only a and c mapped, the list holds two entries.
    Iterator iter = ids.iterator();
    while (iter.hasNext()) {
      String pack = (String) iter.next();
      if (this.appsById.containsKey(pack)) {
        items.add((AppEntry) this.appsById.get(pack));
      }
    }
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {

    AppEntry entry = getItem(position);
    SimpleAppHolder holder = null;

    // A fresh row is inflated only when no view is offered for reuse; a reused row's holder is
    // taken from its tag.
    if (convertView == null) {
      convertView = LayoutInflater.from(context).inflate(R.layout.simple_app_listitem, parent,
          false);
      holder = new SimpleAppHolder();
      holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
      holder.title = (TextView) convertView.findViewById(R.id.app_name);
      convertView.setTag(holder);
    } else {
      holder = (SimpleAppHolder) convertView.getTag();
    }

    holder.position = new Integer(position);
    holder.icon.setImageDrawable(entry.icon);
    holder.title.setText(entry.label);

    return convertView;
  }

  /**
   * @see android.widget.Adapter#getItem(int)
   */
  @Override
  public final AppEntry getItem(int position) {

    return (AppEntry) items.get(position);
  }

  /**
   * @see android.widget.Adapter#getItemId(int)
   */
  @Override
  public final long getItemId(int position) {

    // Ids are package name hashes, so repeated entries share an id.
    return getItem(position).packageName.hashCode();
  }

  /**
   * @see android.widget.Adapter#getCount()
   */
  @Override
  public final int getCount() {

    return items.size();
  }
}
