/*
 * Keeps an ordered list of app keys drawn from a fixed map of package name to AppEntry, and a map
 * of selected package names. addEntry registers a package only when the map holds it.
 * sortAndPinDefaults orders the list by label and then moves the sandbox packages to the head.
 * getEntry turns a position back into its entry through the map. Keys are equal by package name
 * alone, so duplicate checks and removal ignore labels.
 */
package com.mibetro.sandbox.data;

import com.mibetro.sandbox.AppConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AppCatalog {
  private Map       byPackage;
  private List      order;
  private Map       selected;

  public AppCatalog(Map byPackage) {
    this.byPackage = byPackage;
    order          = new ArrayList();
    selected       = new HashMap();
  }

  /**
   * Looks up the key at the index and then the entry by its package name. An out-of-range index
   * prints a trace and yields null.
   */
  public AppEntry getEntry(int index) {
    try {
      AppKey   key   = (AppKey) order.get(index);
      AppEntry entry = (AppEntry) byPackage.get(key.packageName);
      return entry;
    } catch (IndexOutOfBoundsException e) {
      e.printStackTrace();
    }
    return null;
  }

  public void clear() {
    order.clear();
    selected.clear();
  }

  /**
   * The package must be in the map, because its label is read to build the key. Only the package
   * name decides what is removed.
   */
  public void removeEntry(final String packageName) {
    final AppEntry appEntry  = (AppEntry) byPackage.get(packageName);
    final AppKey   appKey    =
      new AppKey(packageName, appEntry.label.toString());

    order.remove(appKey);
    selected.remove(appKey.packageName);
  }

  public int size() {
    return order.size();
  }

  public void addEntry(final String packageName) {
    if (byPackage.get(packageName) != null) {
      AppEntry appEntry = (AppEntry) byPackage.get(packageName);
      AppKey   appKey   =
        new AppKey(packageName, appEntry.label.toString());
      if (!order.contains(appKey)) {
        order.add(appKey);
        selected.put(appKey.packageName, true);
      }
    }
  }

  public void sortAndPinDefaults() {
    Collections.sort(order);

    for (int i = 0; i < AppConstants.SANDBOX_CLASS_NAMES.length; i++) {
      final String packageName = AppConstants.SANDBOX_CLASS_NAMES[i];
      final AppEntry appEntry  = (AppEntry) byPackage.get(packageName);
      final AppKey   appKey    =
        new AppKey(packageName, appEntry.label.toString());
      // Removing first keeps the key unique. Each pin goes to position 0, so the last name in the
      // array ends up first, and a default that was never added is added here.
      order.remove(appKey);
      order.add(0, appKey);
    }
  }

}
