/*
 * Process-wide state for the sandbox. onCreate loads the preferences and seeds appInfoByPackage
 * with the built-in sound board. It also registers the package add, remove and update receivers
 * and binds the family service. Screens start work through the Async methods, each handing one
 * task to workExecutor with the caller's handler. Load replies then pass through mainHandler,
 * which tracks requestCounter against sequenceCounter. The static helpers read appContext, so they
 * need onCreate to have run.
 */
package com.mibetro.sandbox;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.mibetro.sandbox.cache.AppStore;
import com.mibetro.sandbox.cache.HttpHelper;
import com.mibetro.sandbox.cache.HttpMethod;
import com.mibetro.sandbox.cache.ResourceCache;
import com.mibetro.sandbox.concurrent.SandboxThreadFactory;
import com.mibetro.sandbox.data.AppEntry;
import com.mibetro.sandbox.data.AppInfo;
import com.mibetro.sandbox.fun.SoundBoardSandbox;
import com.mibetro.sandbox.service.IMibetro;
import com.mibetro.sandbox.service.MibetroService;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The application: shared preferences, the package-to-entry map, load counters and the workers
 * that the screens start.
 */
public class Mibetro extends Application {

	/**
	 * Set in onCreate and read by the static helpers below.
	 */
	public static Context appContext;
	private static Mibetro instance;

	public GoogleAnalyticsTracker analyticsTracker;
	/**
	 * Values are AppEntry or AppInfo objects. ConcurrentHashMap lets workers and receivers change
	 * it at once, and it takes no null keys or values.
	 */
	public final Map appInfoByPackage = new ConcurrentHashMap();
	public SharedPreferences prefs;
	/**
	 * One editor shared by every caller; a commit from anywhere writes all edits made through it
	 * so far.
	 */
	public SharedPreferences.Editor prefsEditor;

	public Handler mainHandler;
	public Handler uiHandler;
	/**
	 * Unboxed when AppLoadHandler forwards a reply, so it must be set before the first reply
	 * arrives.
	 */
	public Integer resultCallbackKey;
	public int doneCallbackKey;
	/**
	 * -1 means no load is counting; AppLoadHandler puts it back to -1 when it reaches
	 * sequenceCounter.
	 */
	public final AtomicInteger requestCounter = new AtomicInteger(-1);
	public final AtomicInteger sequenceCounter = new AtomicInteger(0);
	public long lastSyncTime;

	public boolean appsLoaded = false;
	public boolean launcherAppsLoaded = false;
	public boolean ready = false;
	public boolean initialized = false;
	public long packageLoadDelayMillis = 50L;

	/**
	 * The two single-thread executors each run their tasks one at a time in submission order. The
	 * cached pool gives each async call its own thread when none is idle, so those calls can
	 * overlap.
	 */
	public final Executor secondaryExecutor = Executors.newSingleThreadExecutor(new SandboxThreadFactory());
	public final Executor tertiaryExecutor = Executors.newSingleThreadExecutor(new SandboxThreadFactory());
	private final ExecutorService workExecutor = Executors.newCachedThreadPool(new SandboxThreadFactory());

	public IMibetro familyService;

	private ResourceCache cacheStore;
	private PowerManager.WakeLock wakeLock;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		appContext = this;
		prefs = getSharedPreferences("MIBETRO_PREFS", MODE_PRIVATE);
		prefsEditor = prefs.edit();
		// Created on the main thread here, so it handles messages on the main looper.
		mainHandler = new AppLoadHandler(this);
		// the built-in sound board is in every room and pinned first (AppCatalog.sortAndPinDefaults)
		appInfoByPackage.put(SoundBoardSandbox.class.getCanonicalName(), SoundBoardSandbox.getAppInfo(this));

		analyticsTracker = GoogleAnalyticsTracker.getInstance();
		analyticsTracker.start("UA-00000000-0", this);

		IntentFilter addedFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		// The package scheme is required: these broadcasts carry a package: URI, which a filter
		// without a data scheme does not match.
		addedFilter.addDataScheme("package");
		registerReceiver(new PackageAddedReceiver(this), addedFilter);
		IntentFilter removedFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
		removedFilter.addDataScheme("package");
		registerReceiver(new PackageRemovedReceiver(this), removedFilter);
		registerReceiver(new PackageChangeReceiver(this), new IntentFilter("com.mibetro.sandbox.APP_UPDATED"));

		// Binding completes asynchronously, after onCreate has returned.
		bindService(new Intent(this, MibetroService.class), new MibetroServiceConnection(this), Context.BIND_AUTO_CREATE);
	}

	public static Mibetro getInstance() {
		return instance;
	}

	/**
	 * Sends what with the bundle (which may be null) to the handler.
	 */
	public static void sendMessage(Handler handler, int what, Bundle data) {
		Message msg = handler.obtainMessage(what);
		// With no bundle the message carries no data; getData on the receiving side then gives an
		// empty bundle.
		if (data != null) {
			msg.setData(data);
		}
		handler.sendMessage(msg);
	}

	/**
	 * The launcher apps other than this one, by package name.
	 */
	public static Map<String, AppEntry> loadLauncherApps() {
		final PackageManager pm = appContext.getPackageManager();
		final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		final Map<String, AppEntry> apps = new HashMap<String, AppEntry>();
		for (ResolveInfo info : pm.queryIntentActivities(mainIntent, 0)) {
			String packageName = info.activityInfo.packageName;
			// A package with several launcher activities is taken once, from its first match, and
			// this app is left out.
			if (!packageName.equals(appContext.getPackageName()) && !apps.containsKey(packageName)) {
				try {
					apps.put(packageName, newEntry(pm, packageName));
				} catch (PackageManager.NameNotFoundException e) {
					// not installed any more
				}
			}
		}
		return apps;
	}

	private static AppEntry newEntry(PackageManager pm, String packageName) throws PackageManager.NameNotFoundException {
		final ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
		final AppEntry entry = new AppEntry();
		entry.packageName = packageName;
		entry.label = pm.getApplicationLabel(info).toString();
		entry.icon = info.loadIcon(pm);
		// Null when the package has no launcher activity.
		entry.intent = pm.getLaunchIntentForPackage(packageName);
		return entry;
	}

	/**
	 * Asks the server for an API token for this device and keeps it under mibetro_api_token_key;
	 * null when none is given.
	 */
	public static String fetchApiToken(Context context) {
		try {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// The device's ANDROID_ID is sent as the device query parameter.
			URL url = new URL(context.getString(R.string.family_api_url) + "token/?device=" + androidId);
			Bundle response = HttpHelper.sendRequest(url, HttpMethod.GET, "");
			if (response.getBoolean("error")) {
				return null;
			}
			// The result text must parse as an object with a string token. Anything else throws,
			// and the catch returns null and leaves the stored token unchanged.
			String token = ((JSONObject) new JSONTokener(response.getString("result")).nextValue()).getString("token");
			// A fresh editor on the same file, so this works without the application instance.
			context.getSharedPreferences("MIBETRO_PREFS", MODE_PRIVATE).edit()
					.putString(context.getString(R.string.mibetro_api_token_key), token).commit();
			return token;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Empties the discovery stream's cache.
	 */
	public static void clearDiscoverCache() {
		// A new cache object on each call, unlike getCacheStore, which keeps one for cache.
		new ResourceCache("discover").clearCache();
	}

	/**
	 * Unlike handlePackageRemoved, this also deletes the stored server info and sends no refresh
	 * broadcast.
	 */
	static void removeAppInfo(Mibetro app, String packageName) {
		app.appInfoByPackage.remove(packageName);
		AppStore.deleteAppInfo(appContext, packageName);
	}

	static void notifyAppsChanged(Mibetro app) {
		app.sendBroadcast(new Intent("com.mibetro.sandbox.SANDBOX_REFRESH"));
	}

	static void handlePackageRemoved(Mibetro app, String packageName) {
		app.appInfoByPackage.remove(packageName);
		notifyAppsChanged(app);
	}

	/**
	 * A load has started, so the account's apps are not all loaded until it finishes.
	 */
	static void markAppsLoading(Mibetro app) {
		app.appsLoaded = false;
	}

	/**
	 * Puts a newly added package into appInfoByPackage, from the stored server info when there is
	 * some.
	 */
	static void loadPackage(Mibetro app, String packageName) {
		try {
			AppInfo stored = AppStore.getAppInfo(appContext, packageName);
			// Stored server info wins over a plain package-manager entry.
			app.appInfoByPackage.put(packageName, stored != null ? stored : newEntry(app.getPackageManager(), packageName));
		} catch (PackageManager.NameNotFoundException e) {
			// removed again before it was loaded
		}
	}

	public ResourceCache getCacheStore() {
		if (cacheStore == null) {
			cacheStore = new ResourceCache("cache");
		}
		return cacheStore;
	}

	public String getFamilyId() {
		return prefs.getString(getString(R.string.family_id_key), "");
	}

	public void flushCache() {
		getCacheStore().clearCache();
	}

	public boolean isInitialized() {
		return initialized;
	}

	public boolean isAccountLoaded() {
		return prefs.getBoolean(getString(R.string.account_loaded_key), false);
	}

	public void acquireWakeLock() {
		// Created once and reused; the isHeld checks keep repeated acquire and release calls from
		// stacking on the reference-counted lock.
		if (wakeLock == null) {
			wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "mibetro:sandbox");
		}
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}

	public void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	/**
	 * Each Async method queues one task on workExecutor and returns at once, passing the caller's
	 * handler to the task.
	 */
	public void loadLauncherAppsAsync(Handler handler, int state, Integer progressCallbackKey, Integer resultCallbackKey) {
		workExecutor.execute(new LauncherAppLoadTask(this, state, progressCallbackKey, handler, resultCallbackKey));
	}

	public void fetchAppInfoAsync(Handler handler, String memberId) {
		// The task is given 3 as its callback key.
		workExecutor.execute(new ApplicationInfoFetchTask(this, memberId, handler, 3));
	}

	public void setupAccountAsync(Handler handler) {
		workExecutor.execute(new AccountSetupTask(this, handler));
	}

	public void fetchShareUrlAsync(Handler handler) {
		workExecutor.execute(new SharedSandboxFetcher(this, handler));
	}

	public void saveListsAsync(Handler handler, ArrayList included, ArrayList excluded) {
		workExecutor.execute(new RemoteRoomSyncer(this, included, excluded, handler));
	}

	void removeAppAsync(Handler handler, String packageName) {
		workExecutor.execute(new RemoteAppRemover(this, packageName, handler));
	}

	public void shareOnFacebookAsync(Handler handler, int what, String message, String link, String name, boolean includeIcon) {
		workExecutor.execute(new FacebookShareTask(this, includeIcon, link, message, name, handler, what));
	}

	void verifyPackagesAsync(Handler handler, Integer progressCallbackKey, Integer resultCallbackKey) {
		// family_room is the fixed name handed to the verify task.
		workExecutor.execute(new PackageVerifyTask(this, "family_room", progressCallbackKey, handler, resultCallbackKey));
	}
}
