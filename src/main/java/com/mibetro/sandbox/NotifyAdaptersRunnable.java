/*
 * Tells a SandboxActivity's grid and gallery adapters that their data changed, skipping whichever
 * adapter is still null; being a Runnable, it can be posted to a handler.
 */
package com.mibetro.sandbox;

/**
 * Refreshes the activity's adapters.
 */
final class NotifyAdaptersRunnable implements Runnable {

    private SandboxActivity activity;
    NotifyAdaptersRunnable(SandboxActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.gridAdapter != null) {
            activity.gridAdapter.notifyDataSetChanged();
        }
        if (activity.galleryAdapter != null) {
            activity.galleryAdapter.notifyDataSetChanged();
        }
    }
}
