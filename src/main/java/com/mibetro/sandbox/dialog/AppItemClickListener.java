package com.mibetro.sandbox.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.mibetro.sandbox.data.AppInfo;

/**
 * <p>
 * An OnItemClickListener implementation to respond when an app in the grid view is clicked
 * </p>
 * 
 *
 */
final class AppItemClickListener implements AdapterView.OnItemClickListener {

    final DiscoverAppsStreamDialog	dialog;

    AppItemClickListener(DiscoverAppsStreamDialog dialog) {
        this.dialog = dialog;
    }

        /**
         * Take action based on the selected item.
         */
        @Override
        public final void onItemClick(AdapterView av, View view, int pos, long id) {

            // Get the app information and remember it as the current app
            AppInfo app = (AppInfo)this.dialog.gridAdapter.getItem(pos);

            // A null item leaves currentApp unchanged and posts nothing.
            if( app != null ) {
                // Set before the runnable is posted, so it is already in place when the runnable
                // runs 20 ms later.
                this.dialog.currentApp = app;

                // Execute a couple of ticks after the control returns to the OS
                this.dialog.handler.postDelayed(new DiscoverAppsStreamRunnable(this), 20L);
            }
        }
}
