/*
 * Identifies an app by package name while carrying its label for sorting. equals and hashCode use
 * only the package name, and compareTo uses only the label.
 */
package com.mibetro.sandbox.data;

public final class AppKey
    implements Comparable {
  public String packageName;
  private String label;

  public AppKey(String packageName, String label) {
    this.packageName = packageName;
    this.label       = label;
  }

  @Override
  public final int compareTo(Object object) {
    AppKey other = (AppKey) object;
    // The label must not be null. Keys with equal labels but different packages compare as 0.
    return this.label.compareTo(other.label.toString());
  }

  @Override
  public final boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (!(object instanceof AppKey)) {
      return false;
    }
    AppKey other = (AppKey) object;
    return packageName.equals(other.packageName);
  }

  @Override
  public final int hashCode() {
    int result = 0;
    result = 31 * result + ((packageName != null) ? packageName.hashCode() : 0);
    return result;
  }
}
