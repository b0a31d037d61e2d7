/*
 * Sync states for stored rows. READY's name is the default sync_state in every table of the
 * sandbox database.
 */
package com.mibetro.sandbox.data;

public enum SyncState {
  READY, PENDING, SYNCED
}
