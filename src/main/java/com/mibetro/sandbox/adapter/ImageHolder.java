/*
 * Holds a row's icon view and the position it was last bound to.
 */
package com.mibetro.sandbox.adapter;

import android.widget.ImageView;

final class ImageHolder {
  ImageView icon;

  Integer position;
}
