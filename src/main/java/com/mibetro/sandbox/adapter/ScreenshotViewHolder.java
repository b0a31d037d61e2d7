package com.mibetro.sandbox.adapter;

import android.widget.ImageView;

/**
 * Holds a gallery cell's ImageView and the position it last showed, kept in the cell's tag.
 */
final class ScreenshotViewHolder {

    ImageView image;
    Integer position;
}
