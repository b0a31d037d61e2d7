/*
 * Describes one launchable app for display: its label, icon, intent and flags. Entries sort by
 * label text. Equality and hashing use the id and the intent's component class name instead, so
 * sorting is not consistent with equals.
 */
package com.mibetro.sandbox.data;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class AppEntry
    implements Comparable
{
  public boolean    hidden = false;
  public CharSequence label = null;
  public String id = "";
  public String packageName;
  public boolean iconScaled = false;
  public Drawable icon = null;
  public Intent intent = null;

  @Override
  public int compareTo(Object object) {
    AppEntry other = (AppEntry)object;
    // Both labels must be non-null. Plain String comparison is case-sensitive, so "Zoo" sorts
    // before "apple".
    return label.toString().compareTo(other.label.toString());
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (!(object instanceof AppEntry)) {
      return false;
    }
    // Equal only when the id and the intent's component class name both match. An entry without
    // an intent counts as class name "", as in hashCode.
    AppEntry other = (AppEntry)object;
    if (!id.equals(other.id)) {
      return false;
    }
    // An intent here must have a component, because getClassName is called on the result of
    // getComponent.
    String className = (intent != null) ? intent.getComponent().getClassName() : "";
    String otherClassName = (other.intent != null) ? other.intent.getComponent().getClassName() : "";
    if (!className.equals( otherClassName )) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 0;
    // Hashes the same fields in the same order as equals, so equal entries hash alike.
    result = 31 * result + ((id != null) ? id.hashCode() : 0);
    String className = (intent != null) ? intent.getComponent().getClassName() : "";
    result = 31 * result + ((className != null) ? className.hashCode() : 0);
    return result;
  }
}
