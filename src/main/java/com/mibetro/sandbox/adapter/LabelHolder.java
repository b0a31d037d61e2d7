/*
 * Holds a row's label view and bound position, together with the AppGridAdapter that created it.
 */
package com.mibetro.sandbox.adapter;

import android.widget.TextView;

public final class LabelHolder {
  public LabelHolder(AppGridAdapter gridAdapter) {
    super();
    this.owner = gridAdapter;
  }

  /**
   * Adapter that owns this holder.
   */
  private AppGridAdapter owner;

  TextView label;

  Integer position;
}
