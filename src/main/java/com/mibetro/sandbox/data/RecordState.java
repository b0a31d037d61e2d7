/*
 * States for a usage record. The name INIT is the default record_state text of new app_usage rows.
 */
package com.mibetro.sandbox.data;

public enum RecordState {
  INIT, UPDATED, CLOSED
}
