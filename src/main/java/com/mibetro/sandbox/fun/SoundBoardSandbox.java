/*
 * Activity for a reward feature that unlocks after five app launches, counted in the MIBETRO_PREFS
 * preferences. Until then it shows a locked dialog with the count as progress. The first visit
 * past the threshold shows the unlocked dialog and stores soundbox_feature_unlocked_key, and later
 * visits open the full-screen sound board. SoundLoadTask builds the grid and sound lists, and taps
 * reach SoundItemClickListener or SoundHandler, which use modeIndex to pick drums, animals or
 * robots.
 */
package com.mibetro.sandbox.fun;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibetro.sandbox.Mibetro;
import com.mibetro.sandbox.R;
import com.mibetro.sandbox.SandboxActivity;
import com.mibetro.sandbox.adapter.AppGridAdapter;
import com.mibetro.sandbox.data.AppCatalog;
import com.mibetro.sandbox.data.AppEntry;

import java.util.ArrayList;
import java.util.Set;

public class SoundBoardSandbox
extends FunBase {

	private static final String STR_UNLOCKED_TITLE = "Kidora Sounds";
	private static final String STR_LOCKED_TITLE = "Kidora ???";
	
	private static final String STR_NOT_UNLOCKED_TEXT = "Why did the cow, robot, and drum set cross the road?";
	private static final String STR_UNLOCKED_TEXT = "You've unlocked Kidora Sounds! Now you can turn your Sandbox into a drum set, virtual zoo, or robot. Try it out now!";
	
	ImageView modeIcon;
	int modeIndex;
	
	Context context;
	/**
	 * The grid, adapter, catalog and sound lists below are filled by SoundLoadTask; gridView and
	 * gridAdapter stay null until its onPostExecute has run.
	 */
	GridView gridView;
	AppGridAdapter gridAdapter;
	AppEntry selectedApp;
	AppCatalog appCatalog;
	Set familyRoom;
	/**
	 * Raw resource ids indexed by the number in each clip's resource name; for example,
	 * drumSounds.get(3) is the id looked up for drum3.
	 */
	ArrayList drumSounds;
	ArrayList animalSounds;
	ArrayList robotSounds;
	
	public static int getProgress(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("MIBETRO_PREFS", Context.MODE_PRIVATE);
		return prefs.getInt(context.getString(R.string.featurette_num_app_launches_key), 0);
	}
	
	/**
	 * The flag is set by onCreate when it shows the unlocked dialog; reaching five launches alone
	 * does not set it.
	 */
	public static boolean isUnWrapped(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("MIBETRO_PREFS", Context.MODE_PRIVATE);
		return prefs.getBoolean("soundbox_feature_unlocked_key", false);
	}
	
	private ImageView headerLogo;
	
	/**
	 * Wall-clock start of the visit, read by exitFeature to report how long it lasted.
	 */
	private long startTime;
	
	private ProgressBar progressBar;
	private TextView titleView;
	private TextView descriptionView;
	private ImageView iconView;
	private ImageView okayButton;
	private RelativeLayout progressLayout;
	private RelativeLayout unlockedLayout;
	
	private static boolean unlockedFlag = false;
	
	/**
	 * SoundLoadTask passes this to AppGridAdapter, where its message 0 plays a sound;
	 * onConfigurationChanged also posts grid refreshes on it.
	 */
	Handler handler = new SoundHandler(this);
	/**
	 * Static so SoundLoadTask can attach it to the grid; onCreate sets it before starting that
	 * task.
	 */
	static SoundItemClickListener soundItemClickListener;
	
	/**
	 * Read-modify-write of the launch count, committed synchronously; for example, a stored 4
	 * becomes 5, which makes isUnlocked return true.
	 */
	public static void incrementLaunchCount(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("MIBETRO_PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		String launchCountKey = context.getString(R.string.featurette_num_app_launches_key);
		int launchCount = prefs.getInt(launchCountKey, 0);
		launchCount++;
		prefsEditor.putInt(launchCountKey, launchCount).commit();
	}
	
	/**
	 * Unlocked means at least five launches: a count of 4 gives false, and 5 or more gives true.
	 */
	public static boolean isUnlocked(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("MIBETRO_PREFS", Context.MODE_PRIVATE);
		String launchCountKey = context.getString(R.string.featurette_num_app_launches_key);
		int launchCount = prefs.getInt(launchCountKey, 0);
		return (launchCount >= 5) ? true : false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		prefs = context.getSharedPreferences("MIBETRO_PREFS", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		
		if (mibetro == null) {
			mibetro = (Mibetro) this.getApplication();
		}
		
		this.startTime = System.currentTimeMillis();
		
		boolean unlockedFlag = prefs.getBoolean("soundbox_feature_unlocked_key", false);
		
		// There are three cases. Fewer than five launches and no flag shows the locked dialog.
		// Five or more without the flag builds the dialog, switches it to its unlocked state and
		// commits the flag. The flag alone, whatever the count, opens the sound board.
		if (!isUnlocked(context) && !unlockedFlag) {
			showStatusDialog();
		} else {
			if (!unlockedFlag) {
				showStatusDialog();
			
				mibetro.analyticsTracker.sendEvent("Easter Eggs", "Sound Board", "Unlocked", 1);
				
				progressLayout.setVisibility(View.GONE);
				unlockedLayout.setVisibility(View.VISIBLE);
				prefsEditor.putBoolean("soundbox_feature_unlocked_key", true).commit();
				iconView.setImageDrawable(getResources().getDrawable(R.drawable.soundboard_icon));
				titleView.setText(STR_UNLOCKED_TITLE);
				descriptionView.setText(STR_UNLOCKED_TEXT);
				okayButton.setOnClickListener(new FinishClickListener(this));
			} else {
				// The theme and the no-title request must come before setContentView, as the
				// framework requires for window features.
				this.setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		    	requestWindowFeature(Window.FEATURE_NO_TITLE);
				this.setContentView(R.layout.sandbox_sounds);
				
				headerLogo = (ImageView) findViewById(R.id.header_logo);
				modeIcon = (ImageView) findViewById(R.id.soundboard_mode_icon);
				modeIndex = 0;
				
				modeIcon.setOnClickListener(new ModeClickListener(this));
				headerLogo.setOnClickListener(new HeaderClickListener(this));
				
				setVolumeControlStream(AudioManager.STREAM_MUSIC);
				
				// Created before the task runs, since onPostExecute reads this static field when
				// it attaches the grid.
				soundItemClickListener = new SoundItemClickListener(this);
				new SoundLoadTask(this).execute();
			}
		}
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Builds the status dialog in its locked form and sets the progress bar to the stored launch
	 * count; onCreate may then switch it to the unlocked form.
	 */
	private void showStatusDialog() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reward_soundboard_status_dialog);
		
		titleView = (TextView) findViewById(R.id.feature_title);
		descriptionView = (TextView) findViewById(R.id.feature_description);
		titleView.setText(STR_LOCKED_TITLE);
		descriptionView.setText(STR_NOT_UNLOCKED_TEXT);
		iconView = (ImageView) findViewById(R.id.feature_icon);
		progressLayout = (RelativeLayout) findViewById(R.id.feature_progress_layout);
		unlockedLayout = (RelativeLayout) findViewById(R.id.feature_unlocked_layout);
		okayButton = (ImageView) findViewById(R.id.okay_button);
		okayButton.setOnClickListener(new OkayClickListener(this));
		progressBar = (ProgressBar) findViewById(R.id.feature_progress_bar);
		
		SharedPreferences prefs = context.getSharedPreferences("MIBETRO_PREFS", Context.MODE_PRIVATE);
		String launchCountKey = context.getString(R.string.featurette_num_app_launches_key);
		int launchCount = prefs.getInt(launchCountKey, 0);
		prefs.edit().putInt(launchCountKey, launchCount).commit();
		progressBar.setProgress(launchCount);
	}
	
	/**
	 * Reports the visit length in milliseconds, so a 90-second visit sends 90000. When unlocked,
	 * it puts the soundboard icon back on this feature's catalog entry, which SoundLoadTask had
	 * swapped for the exit icon. The back press, the header logo, onStop and onDestroy all call
	 * it, so it can run more than once while the activity closes.
	 */
	final void exitFeature() {
        long totalTime = System.currentTimeMillis() - this.startTime;
        this.mibetro.analyticsTracker.sendEvent("Easter Eggs", "Sound Board", "Timing", (int) totalTime);
        
        if (prefs.getBoolean("soundbox_feature_unlocked_key", false)) {
	    	AppEntry appEntry = (AppEntry) mibetro.appInfoByPackage.get(SoundBoardSandbox.class.getCanonicalName());
	    	
	    	appEntry.icon = context.getResources().getDrawable(R.drawable.soundboard_icon);
	    	mibetro.appInfoByPackage.put(SoundBoardSandbox.class.getCanonicalName(), appEntry);
        }
	    finish();
	}
	
	/**
	 * Builds the catalog tile: the soundboard icon and title once five launches are reached,
	 * otherwise a present icon and the locked title. packageName is this class's canonical name,
	 * the key the click handlers compare against to spot this tile.
	 */
	public static AppEntry getAppInfo(Context context) {
		AppEntry appInfo = new AppEntry();
		
		if (isUnlocked(context)) {
			appInfo.icon = context.getResources().getDrawable(R.drawable.soundboard_icon);
			appInfo.label = STR_UNLOCKED_TITLE;
			appInfo.packageName = SoundBoardSandbox.class.getCanonicalName();
			appInfo.intent = new Intent(context, SoundBoardSandbox.class);
		} else {
			appInfo.icon = context.getResources().getDrawable(R.drawable.present_icon);
			appInfo.label = STR_LOCKED_TITLE;
			appInfo.packageName = SoundBoardSandbox.class.getCanonicalName();
			appInfo.intent = new Intent(context, SoundBoardSandbox.class);
		}
		return appInfo;
	}
	
	/**
	 * Because attachToRoot is true, inflate returns vg itself, so the lookups search the whole
	 * group. An unwrapped feature shows its text and unlocked layout. Otherwise the description
	 * and screenshots are hidden, and the progress bar shows the launch count beside a present
	 * teaser.
	 */
	public static View getInfoView(Context context, ViewGroup vg) {
		LayoutInflater inflater = LayoutInflater.from(context);
        View fragView = inflater.inflate(R.layout.reward_soundboard_info_view, vg, true);
        
        ProgressBar progressBar = (ProgressBar) fragView.findViewById(R.id.feature_progress_bar);
        fragView.findViewById(R.id.feature_title);
        TextView descriptionView = (TextView) fragView.findViewById(R.id.feature_description);
        RelativeLayout progressLayout = (RelativeLayout) fragView.findViewById(R.id.feature_progress_layout);
        RelativeLayout unlockedLayout = (RelativeLayout) fragView.findViewById(R.id.feature_unlocked_layout);
        LinearLayout screenshotLayout = (LinearLayout) fragView.findViewById(R.id.screenshot_layout);
        ImageView presentTeaser = (ImageView) fragView.findViewById(R.id.present_teaser);
        
        if (isUnWrapped(context)) {
        	descriptionView.setText(STR_UNLOCKED_TEXT);
        	progressLayout.setVisibility(View.GONE);
        	unlockedLayout.setVisibility(View.VISIBLE);
        } else {
        	descriptionView.setVisibility(View.GONE);
        	progressBar.setProgress(getProgress(context));
        	presentTeaser.setVisibility(View.VISIBLE);
        	screenshotLayout.setVisibility(View.GONE);
        }
        
        return fragView;
	}
	
	@Override
	public void onBackPressed() {
		this.exitFeature();
	}
	
	/**
	 * The column count follows screen width in 105-pixel steps in either orientation, so 720
	 * pixels gives 6 columns and 1280 gives 12. The refresh is posted 100 ms later and does
	 * nothing until the adapter exists.
	 */
	@Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        if (gridView != null) {
	        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    
	        int rotation = display.getRotation();
	        int screenWidth = display.getWidth();
	        if( (rotation == Surface.ROTATION_270) || (rotation == Surface.ROTATION_90)) {
	            this.gridView.setNumColumns(screenWidth / 105);
	        }else {
	        	this.gridView.setNumColumns(screenWidth / 105);
	        }
        }
        handler.postDelayed(new NotifyAdapterRunnable(this), 100);
    }
	
	@Override
	public void onDestroy() {
		SandboxActivity.clearExternalLaunch();
		this.exitFeature();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		SandboxActivity.clearExternalLaunch();
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		SandboxActivity.clearExternalLaunch();
		this.exitFeature();
		super.onStop();
	}
}
