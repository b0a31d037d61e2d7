package com.mibetro.sandbox.fun;

import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.mibetro.sandbox.R;
import com.mibetro.sandbox.adapter.AppGridAdapter;
import com.mibetro.sandbox.data.AppCatalog;
import com.mibetro.sandbox.cache.AppStore;

import java.util.Iterator;
import java.util.Set;

/**
 * Fills the catalog with the active apps off the UI thread, then builds the app grid on the UI
 * thread when loading finishes.
 */
final class SoundboardLoadTask extends AsyncTask {
	private BouncySandbox sandbox;

	SoundboardLoadTask(BouncySandbox sandbox) {
		this.sandbox = sandbox;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// Runs on a worker thread. The catalog is cleared and refilled from the active set, so
		// apps that are no longer active do not stay.
		this.sandbox.activeApps = AppStore.getActiveApps(this.sandbox.context, "family_room");
		AppCatalog appCat = new AppCatalog(this.sandbox.mibetro.appInfoByPackage);
		appCat.clear();
		Iterator localIterator = ((Set<String>) this.sandbox.activeApps).iterator();
		while (localIterator.hasNext())
			appCat.addEntry((String) localIterator.next());
		this.sandbox.appCatalog = appCat;
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		// Runs on the UI thread, so creating and adding views is allowed here. It needs the
		// appCatalog set in doInBackground.
		this.sandbox.appCatalog.sortAndPinDefaults();
		this.sandbox.gridAdapter = new AppGridAdapter(this.sandbox.context,
				this.sandbox.gridHandler, this.sandbox.appCatalog);
		this.sandbox.gridAdapter.notifyDataSetChanged();
		this.sandbox.gridAdapter.setTextColor(Color.argb(150, sandbox.textRed, sandbox.textGreen, sandbox.textBlue));
		// -1 is MATCH_PARENT for width and height. Rule 3 places the grid BELOW the header and
		// rule 14 centers it horizontally.
		RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(
				-1, -1);
		localLayoutParams.addRule(3, R.id.header_layout);
		localLayoutParams.addRule(14);
		RelativeLayout localRelativeLayout = (RelativeLayout) this.sandbox
		.findViewById(R.id.root_layout);
		this.sandbox.appGrid = new GridView(this.sandbox.context);
		this.sandbox.appGrid.setScrollingCacheEnabled(false);
		// 17 is Gravity.CENTER.
		this.sandbox.appGrid.setGravity(17);
		this.sandbox.appGrid.setColumnWidth(70);
		this.sandbox.appGrid.setNumColumns(3);
		this.sandbox.appGrid.setStackFromBottom(false);
		this.sandbox.appGrid.setVerticalScrollBarEnabled(false);
		this.sandbox.appGrid.setSelector(this.sandbox.getResources().getDrawable(R.drawable.soundboard_grid_selector));
		this.sandbox.appGrid.setOnItemClickListener(BouncySandbox.gridListener);
		this.sandbox.appGrid.setLayoutParams(localLayoutParams);
		this.sandbox.appGrid.setOnTouchListener(BouncySandbox.gridListener);
		this.sandbox.appGrid.setAdapter(this.sandbox.gridAdapter);
		localRelativeLayout.addView(this.sandbox.appGrid);
		localRelativeLayout.bringChildToFront(this.sandbox.appGrid);
		this.sandbox.gridAdapter.notifyDataSetChanged();

		if (this.sandbox.appGrid != null) {
			Display display = ((WindowManager) sandbox.getSystemService("window"))
			.getDefaultDisplay();
			int orientation = display.getRotation();
			int displayWidth = display.getWidth();
			// Both branches use 105 px per column and replace the fixed 3 set above. For example,
			// a 480 px wide display gives 4 columns.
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
