/*
 * Holds a simple row's icon and title views and its bound position.
 */
package com.mibetro.sandbox.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class SimpleAppHolder {
  ImageView icon;

  TextView title;

  Integer position;
}
