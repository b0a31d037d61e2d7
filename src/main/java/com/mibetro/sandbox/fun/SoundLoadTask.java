/*
 * Loads the sound board in the three stages of an AsyncTask. onPreExecute, on the UI thread, turns
 * this feature's catalog tile into an exit tile. doInBackground builds the app catalog from the
 * family_room apps and fills the three sound lists. onPostExecute, back on the UI thread, adds the
 * grid to the layout. All results go into SoundBoardSandbox fields, which taps read only after the
 * grid exists.
 */
package com.mibetro.sandbox.fun;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.mibetro.sandbox.R;
import com.mibetro.sandbox.adapter.AppGridAdapter;
import com.mibetro.sandbox.cache.AppStore;
import com.mibetro.sandbox.data.AppCatalog;
import com.mibetro.sandbox.data.AppEntry;

import java.util.ArrayList;
import java.util.Iterator;

final class SoundLoadTask extends AsyncTask {
	
	private SoundBoardSandbox sandbox;
	
	SoundLoadTask(SoundBoardSandbox sandbox) {
		this.sandbox = sandbox;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		// Finds this feature's tile by its canonical class name and swaps in the exit icon;
		// exitFeature later puts the soundboard icon back.
		AppEntry appEntry = (AppEntry) sandbox.mibetro.appInfoByPackage.get(SoundBoardSandbox.class.getCanonicalName());
        
        appEntry.icon = sandbox.context.getResources().getDrawable(R.drawable.exit_featurette);
        appEntry.label = "Kidora Sounds";
        sandbox.mibetro.appInfoByPackage.put(SoundBoardSandbox.class.getCanonicalName(), appEntry);
	}
	
	private Void loadInBackground() {
		// Package names of the active apps in the family_room store; each one is added to a fresh
		// catalog below.
		sandbox.familyRoom = AppStore.getActiveApps(sandbox.context, "family_room");
        
		AppCatalog fullCatalog = new AppCatalog(sandbox.mibetro.appInfoByPackage);
		fullCatalog.clear();
		
        Iterator familyRoomIter = sandbox.familyRoom.iterator();
		
        while (familyRoomIter.hasNext()) {
    		fullCatalog.addEntry((String) familyRoomIter.next());
    	}
		
        sandbox.appCatalog = fullCatalog;
        
        int soundId = 0;
        sandbox.drumSounds = new ArrayList();
        
        Resources res = sandbox.getResources();
        // Collects ids for drum0 through drum20, 21 in all. getIdentifier returns 0 for a missing
        // name, and that 0 is still added, so each index keeps matching the number in its name.
        for(int i = 0; i < 21; i++) {
	        try {
	        	String key = "drum" + i;
	        	soundId = res.getIdentifier(key, "raw", sandbox.getPackageName());
	        	sandbox.drumSounds.add(Integer.valueOf(soundId));
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
       }
       
        this.loadAnimalSounds();
       
        this.loadRobotSounds();
        
		return null;
	}
	
	@Override
	protected final Object doInBackground(Object... args) {
		return this.loadInBackground();
	}
	
	/**
	 * Runs on the UI thread after loading, so it can touch views. The grid is built in code,
	 * placed below header_layout and centred. It uses the static click listener and an adapter
	 * holding the sandbox's SoundHandler.
	 */
	@Override
	protected final void onPostExecute(Object arg) {
		sandbox.appCatalog.sortAndPinDefaults();
		sandbox.gridAdapter = 
			new AppGridAdapter(sandbox.context, sandbox.handler, sandbox.appCatalog);
		
        sandbox.gridAdapter.notifyDataSetChanged();
        
        RelativeLayout.LayoutParams params = 
        		new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
        										RelativeLayout.LayoutParams.WRAP_CONTENT);
        
        params.addRule(RelativeLayout.BELOW, R.id.header_layout);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        
        // root_layout comes from the sound board layout, which onCreate sets before starting this
        // task.
        RelativeLayout mainLayout = (RelativeLayout) sandbox.findViewById(R.id.root_layout);
        
        sandbox.gridView = new GridView(sandbox.context);
        sandbox.gridView.setScrollingCacheEnabled(false);
        sandbox.gridView.setGravity(Gravity.CENTER);
        sandbox.gridView.setColumnWidth(70);
        // Three columns is only a starting value; the width-based count below replaces it.
        sandbox.gridView.setNumColumns(3);
        sandbox.gridView.setStackFromBottom(false);
        sandbox.gridView.setSelector(sandbox.getResources().getDrawable(R.drawable.soundboard_grid_selector));
        sandbox.gridView.setOnItemClickListener(SoundBoardSandbox.soundItemClickListener);
        sandbox.gridView.setLayoutParams(params);
        
        sandbox.gridView.setAdapter(sandbox.gridAdapter);
        mainLayout.addView(sandbox.gridView);
        mainLayout.bringChildToFront(sandbox.gridView);
        
        sandbox.gridAdapter.notifyDataSetChanged();
        
        if (sandbox.gridView != null) {
	        Display display = ((WindowManager) sandbox.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    
	        int rotation = display.getRotation();
	        int screenWidth = display.getWidth();
	        // Same rule as onConfigurationChanged: width divided by 105 in either orientation, so
	        // 1080 pixels gives 10 columns.
	        if( (rotation == Surface.ROTATION_270) || (rotation == Surface.ROTATION_90)) {
	        	sandbox.gridView.setNumColumns(screenWidth / 105);
	        }else {
	        	sandbox.gridView.setNumColumns(screenWidth / 105);
	        }
        }
	}

	/**
	 * Ids for animal0 through animal16, 17 clips, built the same way as the drum list.
	 */
	private void loadAnimalSounds() {
		
		sandbox.animalSounds = new ArrayList();
        
        Resources res = sandbox.getResources();
       for(int i = 0; i < 17; i++) {
	        try {
	        	String key = "animal" + i;
	        	int soundId = res.getIdentifier(key, "raw", sandbox.getPackageName());
	        	sandbox.animalSounds.add(Integer.valueOf(soundId));
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
       }
	}

	/**
	 * Ids for robot0 through robot19, 20 clips, with missing names stored as 0.
	 */
	private void loadRobotSounds() {
		
		sandbox.robotSounds = new ArrayList();
        
        Resources res = sandbox.getResources();
       for(int i = 0; i < 20; i++) {
	        try {
	        	String key = "robot" + i;
	        	int soundId = res.getIdentifier(key, "raw", sandbox.getPackageName());
	        	sandbox.robotSounds.add(Integer.valueOf(soundId));
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
       }
	}
}
