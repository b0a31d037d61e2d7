/*
 * Loads the app list for the "family_room" profile off the UI thread and then builds the grid that
 * shows it. doInBackground reads the active package names from AppStore, fills a fresh AppCatalog
 * from them and stores both on the shared BouncySandbox. onPostExecute, which AsyncTask runs on
 * the UI thread afterwards, sorts the catalog, wraps it in an AppGridAdapter and adds a new
 * GridView under the header in the root layout. The background phase touches only data, and all
 * view work waits for onPostExecute, because Android views may only be changed on the UI thread.
 */
package com.mibetro.sandbox.fun;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.mibetro.sandbox.R;
import com.mibetro.sandbox.adapter.AppGridAdapter;
import com.mibetro.sandbox.data.AppCatalog;
import com.mibetro.sandbox.cache.AppStore;

import java.util.Iterator;

final class SoundboardLoadTask extends AsyncTask {
	private BouncySandbox sandbox;

	SoundboardLoadTask(BouncySandbox sandbox) {
		this.sandbox = sandbox;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		this.sandbox.activeApps = AppStore.getActiveApps(this.sandbox.context, "family_room");
		AppCatalog appCat = new AppCatalog(this.sandbox.mibetro.appInfoByPackage);
		// Emptied first so that the entries added below come only from the active list just read.
		appCat.clear();
		Iterator iterator = this.sandbox.activeApps.iterator();
		while (iterator.hasNext())
			appCat.addEntry((String) iterator.next());
		// Stored on the sandbox only after it is filled, so onPostExecute sees the finished
		// catalog.
		this.sandbox.appCatalog = appCat;
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		this.sandbox.appCatalog.sortAndPinDefaults();
		this.sandbox.gridAdapter = new AppGridAdapter(this.sandbox.context,
				this.sandbox.gridHandler, this.sandbox.appCatalog);
		this.sandbox.gridAdapter.notifyDataSetChanged();
		// An alpha of 150 out of 255 draws the labels partly transparent in the sandbox's text
		// colour.
		this.sandbox.gridAdapter.setTextColor(Color.argb(150, sandbox.textRed, sandbox.textGreen, sandbox.textBlue));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Places the grid below the header view and lets it fill the rest of the root layout.
		layoutParams.addRule(RelativeLayout.BELOW, R.id.header_layout);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		RelativeLayout rootLayout = (RelativeLayout) this.sandbox
		.findViewById(R.id.root_layout);
		this.sandbox.appGrid = new GridView(this.sandbox.context);
		this.sandbox.appGrid.setScrollingCacheEnabled(false);
		this.sandbox.appGrid.setGravity(Gravity.CENTER);
		this.sandbox.appGrid.setColumnWidth(70);
		this.sandbox.appGrid.setNumColumns(3);
		this.sandbox.appGrid.setStackFromBottom(false);
		this.sandbox.appGrid.setVerticalScrollBarEnabled(false);
		this.sandbox.appGrid.setSelector(this.sandbox.getResources().getDrawable(R.drawable.soundboard_grid_selector));
		// The same static listener handles both item clicks and raw touch events on the grid.
		this.sandbox.appGrid.setOnItemClickListener(BouncySandbox.gridListener);
		this.sandbox.appGrid.setLayoutParams(layoutParams);
		this.sandbox.appGrid.setOnTouchListener(BouncySandbox.gridListener);
		this.sandbox.appGrid.setAdapter(this.sandbox.gridAdapter);
		rootLayout.addView(this.sandbox.appGrid);
		// Raised above sibling views added earlier to the root layout, so taps reach the grid.
		rootLayout.bringChildToFront(this.sandbox.appGrid);
		this.sandbox.gridAdapter.notifyDataSetChanged();

		if (this.sandbox.appGrid != null) {
			Display display = ((WindowManager) sandbox.getSystemService(Context.WINDOW_SERVICE))
			.getDefaultDisplay();
			int orientation = display.getRotation();
			int displayWidth = display.getWidth();
			// The column count follows screen width at 105 pixels per column and replaces the 3
			// set above. For example, a display 480 pixels wide gives 480 / 105 = 4 columns by
			// integer division.
			if ((orientation == Surface.ROTATION_270)
					|| (orientation == Surface.ROTATION_90))
				this.sandbox.appGrid.setNumColumns(displayWidth / 105);
			else
				this.sandbox.appGrid.setNumColumns(displayWidth / 105);
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}
}
