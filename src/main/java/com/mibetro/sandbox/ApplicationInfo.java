/*
 * Shows the detail screen for one app, looked up in the application's appInfoByPackage map by the
 * package name in the launching intent. Every entry gets the header: label, icon, and share, block
 * and launch buttons. Entries that match a sandbox class name then have their about area filled by
 * that class's static getInfoView, called through reflection. Other entries go through
 * bindDetails, which, only for AppInfo entries, shows screenshots, a star rating, feature badges
 * and the developer's description. Screenshots come from the application's ResourceCache: cached
 * ones are decoded, scaled and shown at once, while uncached ones start a download and show a
 * spinner.
 */
package com.mibetro.sandbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibetro.sandbox.cache.ResourceCache;
import com.mibetro.sandbox.data.AppEntry;
import com.mibetro.sandbox.data.AppInfo;
import com.mibetro.sandbox.dialog.ScreenShotDialog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class ApplicationInfo extends Activity {

	private ImageView shareButton;
	private ImageView appIconView;
	private ImageView blockButton;
	private ImageView managePlayButton;

	private TextView appNameView;
	private TextView ratingView;
	private TextView developerNameView;
	private ProgressBar progressView;

	Handler handler = new Handler();

	AppEntry appData;
	AppInfo detailedData;

	String packageName;

	ImageView screencap1View;
	ImageView screencap2View;

	ProgressBar screencap1Loading;
	ProgressBar screencap2Loading;

	private RelativeLayout aboutLayout;

	ArrayList<String> shownScreenshots;

	private BitmapFactory.Options decodeOptions;

	Context appContext;

	Mibetro mibetro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.application_info);

		mibetro = (Mibetro) getApplication();
		mibetro.analyticsTracker.trackView("AppInfo");

		appContext = getApplicationContext();

		imageFetcher = mibetro.getCacheStore();
		shownScreenshots = new ArrayList<String>();

		// These decoding options are shared by every screenshot. inSampleSize 2 halves each side,
		// so a 480x800 image decodes to 240x400, a quarter of the pixels, and RGB_565 stores 2
		// bytes per pixel instead of 4.
		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inDither = false;
		decodeOptions.inPurgeable = true;
		decodeOptions.inInputShareable = true;
		decodeOptions.inSampleSize = 2;
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

		packageName = getIntent().getExtras().getString("packagename_key");

		// Entries are at least AppEntry; only the AppInfo subclass carries the fields read in
		// bindDetails.
		appData = (AppEntry) mibetro.appInfoByPackage.get( packageName );

		shareButton = (ImageView) findViewById(R.id.share_button);

		appIconView = (ImageView) findViewById(R.id.app_icon);
		appNameView = (TextView) findViewById(R.id.app_name);
		ratingView = (TextView) findViewById(R.id.mibetro_rating);
		developerNameView = (TextView) findViewById(R.id.developer_name);
		progressView = (ProgressBar) findViewById(R.id.progress_view);
		blockButton = (ImageView) findViewById(R.id.block_app_button);
		managePlayButton = (ImageView) findViewById(R.id.manage_play_button);

		boolean isSandboxApp = false;
		// Stops at the first match, so isSandboxApp ends true only if some entry of
		// SANDBOX_CLASS_NAMES equals the package name; with an empty array it stays false.
		for ( int i = 0; i < AppConstants.SANDBOX_CLASS_NAMES.length; i++ ){
			isSandboxApp = appData.packageName.equals(AppConstants.SANDBOX_CLASS_NAMES[i]);
			if ( isSandboxApp ) {
				break;
			}
		}

		if ( isSandboxApp ){
			bindHeader();

			// Must follow bindHeader, which set a ShareAppClickListener on the same button; this
			// call replaces it.
			shareButton.setOnClickListener(new ShareSandboxClickListener(this));

			try {
				// For sandbox entries the package name doubles as a fully qualified class name,
				// which is what the equality check above matched against.
				Class<?> appActivity = Class.forName(appData.packageName);

				RelativeLayout sandboxAttachLayout = (RelativeLayout) findViewById(R.id.about_details_layout);

				Method getInfoView = appActivity.getMethod("getInfoView", 
						new Class[] {Context.class, ViewGroup.class});
				// The null receiver means getInfoView has to be a static method taking a Context
				// and a ViewGroup; it builds its content into the about details layout. Any
				// reflection failure below is only printed, leaving that layout as inflated.
				getInfoView.invoke(null, new Object[] { appContext, sandboxAttachLayout });
			}
			catch (ClassCastException e) {
				e.printStackTrace();
			}
			catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			catch (SecurityException e) {
				e.printStackTrace();
			}
			catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			catch (InvocationTargetException e) {
				e.printStackTrace();
			}

		} else {
			bindHeader();
			bindDetails();
		}
	}

	private void bindHeader(){
		appNameView.setText( appData.label );
		appIconView.setImageDrawable( appData.icon );

		shareButton.setOnClickListener(new ShareAppClickListener(this));
		blockButton.setOnClickListener(new BlockAppClickListener(this));
		managePlayButton.setOnClickListener(new LaunchAppClickListener(this));
	}

	private void bindDetails(){
		// For a plain AppEntry nothing below runs, so the progress view stays visible and the
		// about layout stays hidden.
		if ( appData instanceof AppInfo ) {
			progressView.setVisibility(View.GONE);

			screencap1View = (ImageView) findViewById(R.id.screencap_1);
			screencap2View = (ImageView) findViewById(R.id.screencap_2);
			screencap1Loading = (ProgressBar) findViewById(R.id.screencap_1_loading);
			screencap2Loading = (ProgressBar) findViewById(R.id.screencap_2_loading);

			detailedData = (AppInfo) appData;

			aboutLayout = (RelativeLayout) findViewById(R.id.about_layout);
			aboutLayout.setVisibility(View.VISIBLE);

			// Registered only here, so the cache reports to this screen only when details were
			// bound.
			imageObserver = new AppInfoObserver(this);
			imageFetcher.addObserver(imageObserver);

			// With no scraped screenshots, the whole visuals block stays hidden, and so does the
			// developer name set inside it.
			if ( detailedData.hasScrapedDetails && detailedData.screenshotUrls.length != 0 ) {
				LinearLayout visuals = (LinearLayout) findViewById(R.id.visuals_layout);
				visuals.setVisibility(View.VISIBLE);

				if ( detailedData.developerCompany != null && detailedData.developerCompany.compareTo("") != 0 ){
					developerNameView.setText( detailedData.developerCompany );
					developerNameView.setVisibility(View.VISIBLE);
				}

				// The first URL is always loaded; the second is loaded only when the array holds
				// at least two.
				loadScreenshot(screencap1View, screencap1Loading, detailedData.screenshotUrls[0]);
				if ( detailedData.screenshotUrls.length > 1) {
					loadScreenshot(screencap2View, screencap2Loading, detailedData.screenshotUrls[1]);
				}

				screencap1View.setOnClickListener(new ScreenshotClickListener(this));
				screencap2View.setOnClickListener(new ReverseScreenshotClickListener(this));
			}

			if ( detailedData.reviewed ) {
				String starRatingString = "";
				// Builds one character per star out of five, filled while i <= rating and hollow
				// after. A rating of 3 gives three filled then two hollow, and 0 gives five
				// hollow.
				for( int i = 1; i <= 5; i++ ){
					if ( i <= detailedData.rating ) {
						starRatingString += "\u2605"; //"★";
					}else {
						starRatingString += "\u2606"; //"☆";
					}
				}

				ratingView.setText(starRatingString);

				RelativeLayout coolDroolLayout = (RelativeLayout) findViewById(R.id.cool_drool_layout);
				coolDroolLayout.setVisibility(View.VISIBLE);

				TextView coolText = (TextView) findViewById(R.id.cool_text);
				coolText.setText( detailedData.coolText );

				TextView droolText = (TextView) findViewById(R.id.drool_text);
				droolText.setText( detailedData.droolText );

				// Each flag independently reveals its own badge and gives it its own click
				// listener; badges with false flags stay hidden.
				if ( detailedData.goodForEveryone ) {
					View everyoneView = findViewById( R.id.good_for_everyone );
					everyoneView.setVisibility(View.VISIBLE);
					everyoneView.setOnClickListener(new EveryoneClickListener(this));
				}
				if ( detailedData.goodForRoadTrip ) {
					View roadTripView = findViewById( R.id.good_for_road_trip );
					roadTripView.setVisibility(View.VISIBLE);
					roadTripView.setOnClickListener(new RoadTripClickListener(this));
				}
				if ( detailedData.requiresMembership ) {
					View membershipView = findViewById( R.id.requires_membership );
					membershipView.setVisibility(View.VISIBLE);
					membershipView.setOnClickListener(new RequiresMembershipClickListener(this));
				}
				if ( detailedData.goodForSocialNetworking ) {
					View socialNetworkingView = findViewById( R.id.social_networking );
					socialNetworkingView.setVisibility(View.VISIBLE);
					socialNetworkingView.setOnClickListener(new SocialNetworkingClickListener(this));
				}
				if ( detailedData.educational ) {
					View educationalView = findViewById( R.id.educational );
					educationalView.setVisibility(View.VISIBLE);
					educationalView.setOnClickListener(new EducationalClickListener(this));
				}

				LinearLayout featuresLayout = (LinearLayout) findViewById(R.id.features_layout);
				featuresLayout.setVisibility(View.VISIBLE);
			}

			// Html.fromHtml turns the description markup into styled text for the TextView.
			if ( detailedData.descriptionHtml != null && detailedData.descriptionHtml.compareTo("") != 0 ) {
				RelativeLayout fromDeveloperLayout = (RelativeLayout) findViewById(R.id.developer_layout);
				fromDeveloperLayout.setVisibility(View.VISIBLE);

				TextView developerDescTitle = (TextView) findViewById(R.id.developer_desc_title);
				developerDescTitle.setText("From " + detailedData.developerCompany + "..." );
				TextView developerDescText = (TextView) findViewById(R.id.developer_text);
				developerDescText.setText(Html.fromHtml(detailedData.descriptionHtml));
			}
		}
	}

	private ResourceCache imageFetcher;

	// the application's cache outlives this screen, so the observer leaves it at destroy
	private AppInfoObserver imageObserver;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageFetcher.deleteObserver(imageObserver);
	}

	/**
	 * Records every requested URL in shownScreenshots, cached or not. If the cache holds the
	 * image, it is decoded and shown at once; otherwise only a download starts and the spinner
	 * shows, leaving the image view as it was.
	 */
	final void loadScreenshot(ImageView screenshotView, ProgressBar screenshotLoadingView, String imageUrlString) {
		shownScreenshots.add(imageUrlString);

		if ( imageFetcher.isCached(Uri.parse(imageUrlString)) ){
			InputStream imageStream;
			try {
				imageStream = imageFetcher.openCached(Uri.parse(imageUrlString));

				Bitmap screenshotBitmap;
				screenshotBitmap = BitmapFactory.decodeStream(imageStream, null, decodeOptions);

				Matrix matrix = new Matrix();

				// A stream that does not decode gives null, which leaves the spinner and the
				// hidden view unchanged.
				if ( screenshotBitmap != null ){
					float scale;
					// Scales the short side to 240 pixels. A portrait 320x480 bitmap gets 240/320
					// = 0.75 and becomes 240x360. A landscape 480x320 one also gets 0.75, taken
					// from its height, and is turned 90 degrees, so it too ends 240 wide and 360
					// tall.
					scale = (float)240/(float)screenshotBitmap.getWidth();

					if ( screenshotBitmap.getWidth() > screenshotBitmap.getHeight() ) { // Landscape
						scale = (float)240/(float)screenshotBitmap.getHeight();
						matrix.postRotate(90);
					}

					matrix.postScale(scale, scale);
					Bitmap resizedBitmap = Bitmap.createBitmap(screenshotBitmap, 0, 0, screenshotBitmap.getWidth(), screenshotBitmap.getHeight(), matrix, true);

					BitmapDrawable screenshotImage = new BitmapDrawable( resizedBitmap );

					screenshotView.setImageDrawable(screenshotImage);

					screenshotLoadingView.setVisibility(View.GONE);
					screenshotView.setVisibility(View.VISIBLE);

				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			imageFetcher.download(Uri.parse(imageUrlString));

			screenshotLoadingView.setVisibility(View.VISIBLE);
		}
	}

	/** Opens the screenshot dialog showing the given screenshot urls. */
	static void openScreenshotDialog(ApplicationInfo info, ArrayList<String> screenshots) {
		// appContext is the application context; the intent is built from it but started from the
		// activity.
		Intent intent = new Intent(info.appContext, ScreenShotDialog.class);
		intent.putStringArrayListExtra(ScreenShotDialog.screenshotsKey, screenshots);
		// If a ScreenShotDialog is already in the task, the activities above it are cleared and
		// that instance receives the new list through onNewIntent instead of a new one being
		// created.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		info.startActivity(intent);
	}
}
