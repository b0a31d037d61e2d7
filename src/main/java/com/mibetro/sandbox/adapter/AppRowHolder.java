package com.mibetro.sandbox.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder for the views of a checkable application list item.
 * 
 */
final class AppRowHolder {
  ImageView icon;
  TextView title;
  ImageView badge;
  CheckBox checkBox;
  /**
   * Boxed, so it may be null while no position has been assigned.
   */
  Integer position;
}
