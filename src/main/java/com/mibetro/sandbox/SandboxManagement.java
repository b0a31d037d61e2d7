/*
 * Runs the sandbox management screen, which shows the apps in an AppCatalog in a grid and reacts
 * to the results of the screens it opens. onCreate sets up the preferences, the catalog, the views
 * and the click listeners, and counts starts for the share reminder. Each time the window gains
 * focus, the apps are loaded unless a load is already marked as running. onActivityResult applies
 * allowed and blocked lists, blocks single apps, and carries out the per-app choices: launching an
 * app with a metrics alarm, sharing it, or posting it to Facebook. Changes go to the local catalog
 * and grid at once and to Mibetro asynchronously through the handler. Leaving by Back or Restart
 * hands control to Main through extras.
 */
package com.mibetro.sandbox;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mibetro.sandbox.adapter.ApplicationGridAdapter;
import com.mibetro.sandbox.data.AppEntry;
import com.mibetro.sandbox.data.AppCatalog;
import com.mibetro.sandbox.dialog.MoreInfoDialog;
import com.mibetro.sandbox.dialog.ShareReminderDialog;
import com.mibetro.sandbox.metrics.AppMetricsCollector;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SandboxManagement extends Activity {
    
    static int defaultColumns = 8;
    static int maxRecent = 10;
    static int maxItems = 20;

    private static int launchDelayMillis = 1000;
    private static int launchRequestCode = 6;
    static int shareRequestCode = 5;
    static int REQUEST_DISCOVER_APPS = 7;
    static int verticalOffset = 10;
    static int horizontalOffset = 10;
    
    /**
     * View references below are found in onCreate after setContentView and stay null until then.
     */
    private RelativeLayout footerLayout;
    private ImageView     launchButton;
    private ImageView     manageButton;
    private ImageView     shareButton;
    private ImageView     selectionButton;
    private ImageView     prefsButton;
    private ImageView     newAppsButton;
    private Context       activityContext;
    /**
     * One listener instance handles both the grid's item clicks and its long clicks.
     */
    private AppListItemListener itemListener;
    /**
     * Set to true at the end of onCreate.
     */
    private Boolean       createdFlag;
    private Boolean       pendingStart = false;
    /**
     * Family id read from preferences in onCreate, defaulting to an empty string, and added to
     * each launch metrics alarm.
     */
    private String        familyId;
    /**
     * Chooses the branch taken in refreshGridLayout; onCreate sets it to GRID.
     */
    private ViewMode      viewMode;
    /**
     * Both receivers are registered in onCreate and onResume and unregistered in onPause.
     */
    private final BroadcastReceiver refreshReceiver = new SandboxRefreshReceiver(this);
    private final BroadcastReceiver updateReceiver  = new SandboxUpdateReceiver(this);
    
    ImageView             helpButton;                  
    /**
     * Created empty in onCreate as a HashSet.
     */
    Set<String>           selectedPackages;
    /**
     * Grid position that refreshGridLayout scrolls back to; starts at 0.
     */
    int                   scrollPosition;
    int                   selectedPosition;
    long                  launchTime;
    /**
     * True while a save of allowed and blocked lists is pending; it stops onWindowFocusChanged
     * from starting another load, and clearLoading resets it.
     */
    boolean               loading;
    /**
     * Holds the application context from onCreate, not this activity; anything that needs an
     * Activity uses activityContext or this.
     */
    Context               context;
    Mibetro                mibetro;
    GridView              appGrid;
    ApplicationGridAdapter appAdapter;
    AppCatalog            appCatalog;
    /**
     * App that the context-dialog results in onActivityResult act on; it is null after onCreate
     * and must be set before those results arrive.
     */
    AppEntry              selectedApp;
    /**
     * Created lazily the first time a Facebook post is chosen.
     */
    com.facebook.android.Facebook facebook;
    private ImageView logoView;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Given to Mibetro's async save and remove calls so their results come back to this activity.
     */
    Handler handler = new SandboxManagementHandler(this);

    /**
     * Shows an editable, pre-filled post text; the dialog is built on this activity rather than
     * the application context, and the post button's listener gets both the text field and the
     * app.
     */
    final void showFacebookPostDialog (AppEntry app) {
        EditText text = new EditText(context);
        text.setText ("Check out this cool Android app: " + app.label);
        AlertDialog shareDialog = (new AlertDialog.Builder(this)).create();
        shareDialog.setView(text);
        shareDialog.setIcon(R.drawable.fb_like_button);
        shareDialog.setTitle("Share your apps on Facebook");
        shareDialog.setButton ("POST TO FACEBOOK", new ShareClickListener (this, text, app));
        shareDialog.show();
    }
    
    /**
     * Only GRID mode is handled; other modes leave the grid as it is, and nothing happens before
     * onCreate has found the grid.
     */
    final void refreshGridLayout() {
        if (appGrid != null) {
            switch (viewMode) {
                case GRID:            
                    appGrid.setVisibility(View.VISIBLE);
                    appGrid.setSelection(scrollPosition);
                    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    int rot = display.getRotation();
                    int width = display.getWidth();
                    if (rot == Surface.ROTATION_270 || rot == Surface.ROTATION_90) {
                        // Columns are the display width divided by 105, rounded down, so an
                        // 800-pixel-wide display gives 7 columns.
                        appGrid.setNumColumns(width / 105);
                    } else {
                        appGrid.setNumColumns(width / 105);
                    } 
                    break;
            }
        }
    }

    /**
     * Called once per onCreate, so the count grows with each creation of this screen, not each
     * resume.
     */
    private void maybeShowShareReminder() {
        boolean reminderPoint = false;
        // Each start adds one to the count (0 if unset). The reminder shows only when the count
        // exactly equals one of the SCREENCAP_DELAYS values, not when it passes one.
        int launches = prefs.getInt(getString(R.string.current_launch_count_key), 0) + 1;
        // commit writes synchronously, so the new count is stored before the reminder is checked.
        prefsEditor.putInt(getString(R.string.current_launch_count_key), launches).commit();
        for (int i = 0; i < AppConstants.SCREENCAP_DELAYS.length; i++) {
            if (launches == AppConstants.SCREENCAP_DELAYS[i]) {
                reminderPoint = true;
                break;
            }
        }
        if (reminderPoint) {            
            startActivity(new Intent(this, ShareReminderDialog.class));
        }
    }

    /**
     * Static so it can be called with an instance; it does nothing while no adapter exists yet.
     */
    static void notifyAppsChanged(SandboxManagement management) {
        if (management.appAdapter != null) {
            management.appAdapter.notifyDataSetChanged();
        }
    }

    /* Builds a fresh adapter over the current catalog and attaches it to the grid. */
    static void resetAppAdapter(SandboxManagement management) {
        // Skipped until the grid has been found in onCreate, so no adapter is created before then.
        if (management.appGrid != null) {
            management.appAdapter = new ApplicationGridAdapter(management.context, management.appCatalog);
            management.appGrid.setAdapter(management.appAdapter);
        }
    }

    /**
     * Lets the next focus gain start a load again.
     */
    static void clearLoading(SandboxManagement management) {
        management.loading = false;
    }

    /* Returns to Main and asks it to start the sandbox. */
    static void restartSandbox(SandboxManagement management) {
        Intent startIntent = new Intent(management.context, Main.class);
        Bundle startBundle = new Bundle();
        startBundle.putBoolean("start_sandbox", true);
        startIntent.putExtras(startBundle);
        // With CLEAR_TOP and SINGLE_TOP, an existing Main is brought to the front with the
        // activities above it cleared and gets the intent through onNewIntent instead of being
        // created again.
        startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        management.startActivity(startIntent);
        management.finish();
    }

    /**
     * Each call starts a new task instance, since an AsyncTask can execute only once.
     */
    protected final void loadApps() {
        new LoadAppsTask(this).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        /* Handle Facebook Intents, if possible. */
        try {
        	// Until a Facebook post is first chosen, facebook is null; the call then throws and
        	// the exception is ignored, so every result still reaches the request-code checks
        	// below.
        	facebook.authorizeCallback(requestCode, resultCode, intent);	
        } catch (NullPointerException e) {
        }

        // Request code 4 returns the allowed_apps and blocked_apps lists; loading stays true until
        // the save's result clears it, which blocks reloads on focus.
        if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList <String> allowedPackages  = intent.getStringArrayListExtra("allowed_apps");                
                ArrayList <String> blockedPackages = intent.getStringArrayListExtra("blocked_apps");
                loading = true;
                mibetro.saveListsAsync(handler, allowedPackages, blockedPackages);
            }
        } else if (requestCode == 30) {
            // Code 30 is handled whatever the result code, as long as the intent carries
            // blocked_packagename.
            if (intent != null && intent.hasExtra("blocked_packagename")) {
                String packageName = intent.getStringExtra("blocked_packagename");                  
                mibetro.analyticsTracker.trackEvent("Application Info", "Block App", packageName, 1);
                // The blocked app is removed from the local catalog and the grid is refreshed at
                // once, without waiting for the server to confirm the removal.
                appCatalog.removeEntry(packageName);                        
                mibetro.removeAppAsync(handler, packageName);
                appAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == shareRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle extras = intent.getExtras();
                int button = extras.getInt("button_pressed");
                switch (button) {
                    // Same steps as the code 30 path, applied to selectedApp.
                    case 3:
                        mibetro.analyticsTracker.trackEvent("Manage-Context", "Block App", selectedApp.packageName + ":" + selectedApp.label.toString(), 1);
                        appCatalog.removeEntry(selectedApp.packageName);                        
                        mibetro.removeAppAsync(handler, selectedApp.packageName);
                        appAdapter.notifyDataSetChanged();
                        break;
                    case 5:
                        mibetro.analyticsTracker.trackEvent("Manage-Context", "Launch App", selectedApp.packageName + ":" + selectedApp.label.toString(), 1);
                        AppEntry entry = selectedApp;
                        String packageName = entry.packageName; 
                        // Wall-clock start time sent as a string, while the alarm itself uses
                        // elapsed realtime.
                        String startTime = Long.toString(System.currentTimeMillis());                       
                        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                        Intent alarmIntent = new Intent(context, AppMetricsCollector.class);
                        // Setting the package as the intent data makes alarms for different
                        // packages separate PendingIntents; relaunching the same package replaces
                        // the pending alarm and its extras because of FLAG_UPDATE_CURRENT.
                        alarmIntent.setData(Uri.parse(packageName));
                        alarmIntent.putExtra("device_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                        alarmIntent.putExtra("family_id", familyId);
                        alarmIntent.putExtra("member_id", "none");
                        alarmIntent.putExtra("app_id", packageName);                                                
                        alarmIntent.putExtra("start_time", startTime);
                        PendingIntent appAlarmIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);                                                  
                        // Fires AppMetricsCollector launchDelayMillis, 1000 ms, after scheduling;
                        // ELAPSED_REALTIME does not wake a sleeping device, so delivery may come
                        // later.
                        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + launchDelayMillis, appAlarmIntent);

                        // The alarm is already set before the launch is tried, so a failed launch
                        // still produces a metrics broadcast.
                        try {
                            if (entry.packageName.equals("com.android.camera")) {                                
                                /* The camera is started through a camera button broadcast. */
                                Intent keyIntent = new Intent();
                                keyIntent.setFlags(Intent.FLAG_DEBUG_LOG_RESOLUTION);
                                keyIntent.setAction(Intent.ACTION_CAMERA_BUTTON);
                                keyIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));                                                                
                                sendOrderedBroadcast(keyIntent, null);
                            } else {                                
                                // Started for result with code 6, which none of the branches here
                                // handles, so on return only the Facebook callback runs.
                                startActivityForResult(entry.intent, launchRequestCode);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, "Trouble starting application: " + entry.packageName, Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 1:
                        mibetro.analyticsTracker.trackEvent("Manage-Context", "Share App", selectedApp.packageName + ":" + selectedApp.label.toString(), 1);
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, selectedApp.label + "...");
                        // Message includes a store link for the chosen package with referral
                        // parameters, plus a link to this app.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "My family is playing " + selectedApp.label + " (https://market.android.com/details?id=" + selectedApp.packageName + "&referrer=utm_source%3Dfamigo-sandbox%26utm_campaign%3Dsandbox-share%26utm_medium%3Dapp" + ") using the Mibetro Sandbox (https://market.android.com/details?id=com.mibetro.sandbox)");                
                        startActivity(Intent.createChooser(sendIntent, "Share w/Mibetro Sandbox"));
                        break;
                    case 0:
                        // Only an analytics event; no screen is opened here.
                        mibetro.analyticsTracker.trackEvent("Manage-Context", "App Info", "", 1);                            
                        break;                        
                    case 2:
                        mibetro.analyticsTracker.trackEvent("Manage-Context", "Facebook Post", selectedApp.packageName + ":" + selectedApp.label.toString(), 1);
                        final AppEntry app = selectedApp;
                        if (facebook == null) facebook = new com.facebook.android.Facebook(getString(R.string.facebook_app_id));
                        String access_token = prefs.getString("access_token", null);
                        // -1 marks a missing expiry, so a stored token is used only when both it
                        // and an expiry exist.
                        Long access_expires = prefs.getLong("access_expires", -1);
                        if(access_token != null && access_expires.longValue() != -1) {
                        	facebook.setAccessToken(access_token);
                        	facebook.setAccessExpires(access_expires.longValue());
                        	showFacebookPostDialog (app);
                        } else {
	                        // Without a saved token, login runs first and FacebookLoginListener
	                        // gets the app so the post can follow; authorize needs this activity,
	                        // not the application context.
	                        facebook.authorize((SandboxManagement) activityContext, new String [] { "publish_stream", "email", "offline_access"}, new FacebookLoginListener (this, app));
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not simply close this screen: Main is brought forward with exit_application
        // set, and this activity finishes.
        Intent exitIntent = new Intent(context, Main.class);
        Bundle exitBundle = new Bundle();
        exitBundle.putBoolean("exit_application", true);
        exitIntent.putExtras(exitBundle);
        exitIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        exitIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(exitIntent);
        finish();
    }
    
    @Override
    public void onConfigurationChanged(Configuration c) {
        super.onConfigurationChanged(c);
        // The activity handles configuration changes itself, so after a rotation only the column
        // count and scroll position are reapplied.
        refreshGridLayout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shared app state such as the loaded app info, the analytics tracker and the async save
        // calls comes from the Application object.
        mibetro = (Mibetro)getApplication();
        context = mibetro.getApplicationContext();
        activityContext = this;
        this.registerReceiver(refreshReceiver, new IntentFilter("com.mibetro.sandbox.SANDBOX_UPDATED"));
        this.registerReceiver(updateReceiver, new IntentFilter("com.mibetro.sandbox.SANDBOX_REFRESH"));
        launchTime = System.currentTimeMillis();
        mibetro.analyticsTracker.trackScreen("SandboxManagement");
        setContentView(R.layout.manage_sandbox);        
        itemListener = new AppListItemListener(this);
        loading = false;
        scrollPosition = 0;
        selectedApp = null;
        viewMode = ViewMode.GRID;
        prefs = getSharedPreferences("MIBETRO_PREFS", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Catalog is built from Mibetro's map of app info by package and is what the grid adapter
        // and the block actions change.
        appCatalog = new AppCatalog(mibetro.appInfoByPackage);
        selectedPackages = new HashSet();
        appGrid = (GridView)findViewById(R.id.grid_app_view);        
        footerLayout = (RelativeLayout) findViewById(R.id.footer_layout);
        selectionButton = (ImageView)findViewById(R.id.manage_apps_selection);
        shareButton = (ImageView)findViewById(R.id.menu_share);
        launchButton = (ImageView)findViewById(R.id.launch_bar_button);
        prefsButton = (ImageView)findViewById(R.id.menu_prefs);
        logoView = (ImageView)findViewById(R.id.header_logo);
        newAppsButton = (ImageView)findViewById(R.id.new_apps_button);
        helpButton = (ImageView)findViewById(R.id.first_launch_help);
        // Empty string when no family id has been stored.
        familyId = prefs.getString(getString(R.string.family_id_key), "");
        footerLayout.setBackgroundColor(0x00000000);
        appGrid.setSmoothScrollbarEnabled(true);
        appGrid.setScrollingCacheEnabled(false);        
        appGrid.setGravity(Gravity.CENTER_HORIZONTAL);        
        appGrid.setOnItemLongClickListener(itemListener);
        appGrid.setOnItemClickListener(itemListener);
        appGrid.setSelector(getResources().getDrawable(R.drawable.manage_grid_selector));
        footerLayout.setBackgroundColor(0x00000000);
        prefsButton.setOnClickListener(new PreferencesClickListener(this));
        selectionButton.setOnClickListener(new ManageAppsClickListener(this));
        newAppsButton.setOnClickListener(new NewAppsClickListener(this));
        shareButton.setOnClickListener(new ShareMibetroClickListener(this));
        launchButton.setOnClickListener(new StartPlayingClickListener(this));
        createdFlag = true;
        // Runs last, after prefs and prefsEditor have been set, which the reminder needs.
        maybeShowShareReminder();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.manage_menu, menu);
        return true;
    }        
    
    @Override 
    public void onDestroy() {

        super.onDestroy();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.manage_sandbox_menu_help: 
                Intent intent = new Intent(context, MoreInfoDialog.class);
                Bundle bundle = new Bundle();
                // Help from the menu opens the same dialog as the first-launch help, passing the
                // same preference key.
                bundle.putString("finished_key", context.getString(R.string.sandbox_manage_firstlaunch_key));                
                bundle.putInt("view_id", R.layout.more_info_sandboxmanage_dialog);
                intent.putExtras(bundle);
                startActivity(intent);
                handled = true;
                break;
            case R.id.manage_sandbox_menu_feedback:
                mibetro.analyticsTracker.trackEvent("Manage-Menu", "Feedback", "", 1);
                // Body holds the device's ANDROID_ID and the brand, manufacturer, model and OS
                // release so the feedback can be matched to a device.
                String debugInfo = "HELPFUL DEBUG INFO:\n" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + " " + 
                    Build.BRAND + ", " + Build.MANUFACTURER + ", " + Build.MODEL + ", " + Build.VERSION.RELEASE + "\n"; 
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("plain/text");
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String [] {getString(R.string.mibetro_feedback_email)});
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mibetro_feedback_subject));
                sendIntent.putExtra(Intent.EXTRA_TEXT, debugInfo);
                startActivity(Intent.createChooser(sendIntent, "Send Mibetro your feedback..."));
                handled = true;
                break;
            default:
                // Any other item goes to the default Activity handling.
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
    
    @Override
    protected void onPause() {        
        // Receivers are removed while paused, so broadcasts sent during that time are not received
        // here.
        unregisterReceiver(refreshReceiver);
        unregisterReceiver(updateReceiver);
        super.onPause();
    }    
    
    @Override
    protected void onRestart() {
        super.onRestart();
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on each resume so the receivers are active whenever the screen is in
        // front.
        this.registerReceiver(refreshReceiver, new IntentFilter("com.mibetro.sandbox.SANDBOX_UPDATED"));
        this.registerReceiver(updateReceiver, new IntentFilter("com.mibetro.sandbox.SANDBOX_REFRESH"));
        // If Mibetro has not loaded the launcher apps yet, this screen finishes with
        // start_management set in its result instead of showing an empty grid.
        if (!mibetro.launcherAppsLoaded) {
            System.out.println("EXITING BACK TO MAIN");           
            Intent intent = new Intent();            
            intent.putExtra("start_management", true);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }        
    }
            
    @Override
    protected void onSaveInstanceState(Bundle outState) {
          super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Runs on every focus gain, including the return from dialogs and launched apps, so
            // the grid is reloaded after each of them unless a list save is pending.
            if (!loading) loadApps();                        
            // The first-launch help keeps opening on focus until the preference under this key is
            // true; the key is passed to the dialog as finished_key.
            boolean finished = prefs.getBoolean(context.getString(R.string.sandbox_manage_firstlaunch_key), false);
            if (!finished) {
                Intent intent = new Intent(context, MoreInfoDialog.class);
                Bundle bundle = new Bundle();
                bundle.putString("finished_key", context.getString(R.string.sandbox_manage_firstlaunch_key));
                bundle.putInt("view_id", R.layout.more_info_sandboxmanage_dialog);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }
    
}
