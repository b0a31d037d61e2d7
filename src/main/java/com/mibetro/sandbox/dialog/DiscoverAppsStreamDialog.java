/*
 * Shows a scrolling stream of apps on one face of a card and the details of a single app on the
 * other, flipping between the faces with a 3D rotation. onCreate wires every view, sets up two
 * ResourceCache instances for icons and screenshots, and starts a SandboxDataManager whose data
 * StreamAdapter displays. The StreamHandler in handler is shared by the loader, the adapter, the
 * flip listener and delayed work. showAppInfo refills the info face from currentApp, which callers
 * set first, and starts the icon load, the screenshot gallery and a LoadSimilarAppsTask.
 * streamShown records which face is visible.
 */
package com.mibetro.sandbox.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibetro.sandbox.Mibetro;
import com.mibetro.sandbox.R;
import com.mibetro.sandbox.adapter.AppGalleryAdapter;
import com.mibetro.sandbox.adapter.ScreenshotAdapter;
import com.mibetro.sandbox.adapter.StreamAdapter;
import com.mibetro.sandbox.cache.EmptyFileStore;
import com.mibetro.sandbox.cache.ResourceCache;
import com.mibetro.sandbox.data.AppInfo;
import com.mibetro.sandbox.data.SandboxDataManager;
import com.mibetro.sandbox.flip.FlipEndListener;
import com.mibetro.sandbox.flip.Rotate3dAnimation;
import com.mibetro.sandbox.view.AppGalleryView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscoverAppsStreamDialog extends Activity {

    private ListView appList;

    private SandboxDataManager appLoader;

    Context context;
    Mibetro app;
    ResourceCache iconLoader;
    ResourceCache screenshotLoader;

    // rotational animation stuff
    boolean streamShown;
    /**
     * Holds both faces; it is handed to FlipEndListener along with each face.
     */
    FrameLayout frameLayout;
    private RelativeLayout streamLayout;
    private RelativeLayout infoLayout;
    StreamAdapter streamAdapter;
    
    // info layout stuff
    ScreenshotAdapter screenshotAdapter;
    /**
     * URL strings of the current app's screenshots. showAppInfo replaces the list on each call,
     * and openScreenshots passes it to ScreenShotDialog.
     */
    ArrayList screenshotUrls;
    AppGalleryView screenshotGallery;
    List similarAppList;
    AppGalleryView similarAppsGallery;
    AppGalleryAdapter gridAdapter;
    LinearLayout visualsLayout;
    RelativeLayout footerLoadingLayout;
    RelativeLayout footerSimilarAppsLayout;
    TextView appNameText;
    TextView developerNameText;
    TextView ratingText;
    TextView priceText;
    TextView similarAppNameText;
    /**
     * Maps an icon URL to the ImageView that should show it; showAppInfo registers appIcon here
     * under the current app's icon URL.
     */
    Map iconsByUrl;
    private Map viewsByKey;
    private BitmapFactory.Options decodeOptions;
    ImageView appIcon;
    ImageView getItButton;
    ImageView priceTagIcon;
    ProgressBar infoProgress;
    RelativeLayout coolDroolLayout;
    TextView coolTextView;
    TextView droolTextView;
    View goodForEveryoneIcon;
    View roadTripIcon;
    View membershipIcon;
    View socialNetworkingIcon;
    View educationalIcon;
    LinearLayout featuresLayout;
    RelativeLayout aboutLayout;
    RelativeLayout developerLayout;
    TextView developerText;
    TextView developerTitle;
    int position;
    ImageView streamButton;
    View appInfoButton;

    /**
     * Shared with SandboxDataManager, StreamAdapter, FlipEndListener and the DelayedShowRunnable
     * posted by showAppInfo, so their work is delivered on this activity's thread.
     */
    Handler handler = new StreamHandler(this);

    /**
     * Must be set before showAppInfo runs, which reads it without a null check.
     */
    AppInfo currentApp;

    /**
     * Stops pending downloads in both caches; onBackPressed calls it before leaving the info face.
     */
    final void cancelImageLoads() {
        iconLoader.cancelDownloads();
        screenshotLoader.cancelDownloads();
    }

    /**
     * Rotates the visible face from 0 to endingAngle over 500 ms about the centre of streamLayout;
     * a 480x800 layout turns about (240, 400). fillAfter keeps the face at its final angle once
     * the animation ends.
     */
    final void flipCard(float endingAngle) {
        float centerX = streamLayout.getWidth() / 2.0f;
        float centerY = streamLayout.getHeight() / 2.0f;
        Rotate3dAnimation rotation = new Rotate3dAnimation(0, endingAngle, centerX, centerY);
        rotation.setDuration(500);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        // streamShown is passed by value and read now, so callers must change it only after this
        // call, as onBackPressed does, for the listener to see the face being left.
        rotation.setAnimationListener(new FlipEndListener(handler, streamShown, frameLayout, streamLayout, infoLayout));
        if (streamShown) {
            streamLayout.startAnimation(rotation);
        } else {
            infoLayout.startAnimation(rotation);
        }
    }

    public static void openApp(Context context, AppInfo appData) {
        String page = "Discover";
        if (appData.sponsored) {
            page += "-Sponsored";
        }
        // This is a string comparison, so only the exact text "0.0" counts as free; "0" or "0.00"
        // would be logged as paid.
        if (appData.purchasePrices[0].equals("0.0")) {
            Mibetro.getInstance().analyticsTracker.trackEvent(page, "Referral-Free", appData.packageName, 1);
        } else {
            Mibetro.getInstance().analyticsTracker.trackEvent(page, "Referral-Paid", appData.packageName, 1);
        }
        Uri marketUri = Uri.parse(appData.purchaseUrls[0]);
        if (marketUri.getHost().equals("market.android.com")) {
            String appId = marketUri.getQueryParameter("id");
            Intent marketIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + appId));
            ((Activity) context).startActivity(marketIntent);
        } else {
            Intent marketIntent = new Intent("android.intent.action.VIEW", marketUri);
            ((Activity) context).startActivity(marketIntent);
        }
    }

    /**
     * Opens ScreenShotDialog at the tapped index with the current URL list and the "discover"
     * cache name. CLEAR_TOP with SINGLE_TOP reuses an existing instance, and onActivityResult does
     * not react to request code 5.
     */
    static void openScreenshots(DiscoverAppsStreamDialog dialog, int index) {
        Intent screenshotIntent = new Intent(dialog.context, ScreenShotDialog.class);
        screenshotIntent.putExtra(ScreenShotDialog.selectionKey, index);
        screenshotIntent.putExtra(ScreenShotDialog.cacheNameKey, "discover");
        screenshotIntent.putStringArrayListExtra(ScreenShotDialog.screenshotsKey, dialog.screenshotUrls);
        screenshotIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        dialog.startActivityForResult(screenshotIntent, 5);
    }

    /**
     * Fills the info face from currentApp, which must already be set. Without purchase links no
     * price shows.
     */
    static void showAppInfo(DiscoverAppsStreamDialog dialog) {
        // The about section is hidden while it is refilled and shown again at the end of the
        // method.
        dialog.aboutLayout.setVisibility(View.INVISIBLE);
        // The previous app's sections are hidden; only those of this app are shown again below.
        dialog.coolDroolLayout.setVisibility(View.GONE);
        dialog.featuresLayout.setVisibility(View.GONE);
        dialog.goodForEveryoneIcon.setVisibility(View.GONE);
        dialog.roadTripIcon.setVisibility(View.GONE);
        dialog.membershipIcon.setVisibility(View.GONE);
        dialog.socialNetworkingIcon.setVisibility(View.GONE);
        dialog.educationalIcon.setVisibility(View.GONE);
        dialog.developerLayout.setVisibility(View.GONE);
        dialog.developerNameText.setVisibility(View.GONE);
        dialog.footerLoadingLayout.setVisibility(View.VISIBLE);
        dialog.footerSimilarAppsLayout.setVisibility(View.GONE);
        dialog.appIcon.setVisibility(View.INVISIBLE);
        String iconUrl = dialog.currentApp.iconUrl;
        dialog.iconsByUrl.put(iconUrl, dialog.appIcon);
        // A cached icon is loaded by BitmapLoadTask. Otherwise a placeholder shows while the
        // download runs.
        if (dialog.iconLoader.isCached(Uri.parse(iconUrl))) {
            // The URL was registered in iconsByUrl above, before the load starts, so the result
            // can be matched to appIcon.
            new BitmapLoadTask(dialog).execute(new String[]{iconUrl});
        } else {
            // placeholder until the icon download finishes
            dialog.appIcon.setImageDrawable(dialog.getResources().getDrawable(R.drawable.popup_full_bright));
            dialog.iconsByUrl.put(iconUrl, dialog.appIcon);
            dialog.iconLoader.download(Uri.parse(iconUrl));
        }
        dialog.appIcon.setVisibility(View.VISIBLE);
        dialog.appNameText.setText(dialog.currentApp.label);
        // The old adapter is released first; it is replaced only when the new app has screenshots,
        // otherwise it stays on the gallery, which is hidden.
        dialog.screenshotAdapter.release();
        dialog.screenshotGallery.setVisibility(View.GONE);
        dialog.infoProgress.setVisibility(View.GONE);
        // A new list each call keeps ScreenShotDialog from receiving the previous app's URLs.
        dialog.screenshotUrls = new ArrayList();
        // Without scraped details, the developer name and screenshots are skipped, and the gallery
        // stays hidden as set above.
        if (dialog.currentApp.hasScrapedDetails) {
            // compareTo("") != 0 means the string is not empty.
            if (dialog.currentApp.developerCompany != null && dialog.currentApp.developerCompany.compareTo("") != 0) {
                dialog.developerNameText.setText(dialog.currentApp.developerCompany);
                dialog.developerNameText.setVisibility(View.VISIBLE);
            }
            if (dialog.currentApp.screenshotUrls != null) {
                for (int i = 0; i < dialog.currentApp.screenshotUrls.length; i++) {
                    dialog.screenshotUrls.add(dialog.currentApp.screenshotUrls[i]);
                }
            }
            if (dialog.screenshotUrls.size() > 0) {
                dialog.visualsLayout.setVisibility(View.VISIBLE);
                dialog.screenshotGallery.setVisibility(View.VISIBLE);
                dialog.screenshotAdapter = new ScreenshotAdapter(dialog.context, dialog.screenshotUrls, dialog.screenshotLoader);
                dialog.screenshotGallery.setAdapter(dialog.screenshotAdapter);
                dialog.screenshotGallery.invalidate();
                // DelayedShowRunnable runs on the handler 20 ms later, after this method has
                // returned.
                dialog.handler.postDelayed(new DelayedShowRunnable(dialog), 20);
            } else {
                dialog.screenshotGallery.setVisibility(View.GONE);
                dialog.visualsLayout.setVisibility(View.GONE);
            }
        }
        dialog.screenshotGallery.invalidate();
        // Only reviewed apps get stars, a price, the cool/drool texts and feature icons. Otherwise
        // these sections stay hidden as reset above.
        if (dialog.currentApp.reviewed) {
            // filled stars up to the rating, empty stars for the rest
            String stars = "";
            // Example: a rating of 3 gives three filled stars, then two empty ones.
            for (int star = 1; star <= 5; star++) {
                if (star <= dialog.currentApp.rating) {
                    stars += "\u2605";
                } else {
                    stars += "\u2606";
                }
            }
            if (!dialog.currentApp.hasPurchaseLinks) {
                dialog.priceText.setText("");
            } else if (dialog.currentApp.purchasePrices[0].equals("0.0")) {
                dialog.getItButton.setImageDrawable(dialog.getResources()
                        .getDrawable(R.drawable.get_it_button_free_select));
                dialog.getItButton.invalidate();
                dialog.priceTagIcon.setImageDrawable(dialog.context.getResources()
                        .getDrawable(R.drawable.free_tag_blank));
                dialog.priceText.setText("FREE");
            } else {
                dialog.getItButton.setImageDrawable(dialog.getResources()
                        .getDrawable(R.drawable.get_it_button_select));
                dialog.getItButton.invalidate();
                dialog.priceTagIcon.setImageDrawable(dialog.context.getResources()
                        .getDrawable(R.drawable.paid_tag_blank));
                // Formats in the device's default locale; in a US locale the price "1.99" shows as
                // "$1.99". A price that is not numeric makes parseDouble throw.
                NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
                dialog.priceText.setText(currencyFormat.format(Double.parseDouble(dialog.currentApp.purchasePrices[0])));
            }
            dialog.ratingText.setText(stars);
            dialog.coolDroolLayout.setVisibility(View.VISIBLE);
            dialog.coolTextView.setText(dialog.currentApp.coolText);
            dialog.droolTextView.setText(dialog.currentApp.droolText);
            // Each flagged feature shows its icon with its own click listener; icons for unflagged
            // features stay hidden from the reset.
            if (dialog.currentApp.goodForEveryone) {
                dialog.goodForEveryoneIcon.setVisibility(View.VISIBLE);
                dialog.goodForEveryoneIcon.setOnClickListener(new EveryoneClickListener(dialog));
            }
            if (dialog.currentApp.goodForRoadTrip) {
                dialog.roadTripIcon.setVisibility(View.VISIBLE);
                dialog.roadTripIcon.setOnClickListener(new RoadTripClickListener(dialog));
            }
            if (dialog.currentApp.requiresMembership) {
                dialog.membershipIcon.setVisibility(View.VISIBLE);
                dialog.membershipIcon.setOnClickListener(new MembershipClickListener(dialog));
            }
            if (dialog.currentApp.goodForSocialNetworking) {
                dialog.socialNetworkingIcon.setVisibility(View.VISIBLE);
                dialog.socialNetworkingIcon.setOnClickListener(new SocialNetworkingClickListener(dialog));
            }
            if (dialog.currentApp.educational) {
                dialog.educationalIcon.setVisibility(View.VISIBLE);
                dialog.educationalIcon.setOnClickListener(new EducationalClickListener(dialog));
            }
            dialog.featuresLayout.setVisibility(View.VISIBLE);
        }
        // The developer section is shown only for a non-empty description. A null company gives
        // the title "From the developer...".
        if (dialog.currentApp.descriptionHtml != null && dialog.currentApp.descriptionHtml.compareTo("") != 0) {
            dialog.developerLayout.setVisibility(View.VISIBLE);
            dialog.developerTitle.setText("From " + (dialog.currentApp.developerCompany != null ? dialog.currentApp.developerCompany : "the developer") + "...");
            dialog.developerText.setText(Html.fromHtml(dialog.currentApp.descriptionHtml));
        }
        dialog.aboutLayout.setVisibility(View.VISIBLE);
        dialog.frameLayout.invalidate();
        // A new similar-apps load starts on every call; the loading footer was made visible at the
        // start of this method.
        new LoadSimilarAppsTask(dialog).execute(new Void[0]);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 30 with RESULT_OK refreshes the stream; every other result, including
        // that of the screenshot request (code 5), is ignored.
        if (requestCode == 30) {
            if (resultCode == RESULT_OK) {
                streamAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // On the info face, downloads are cancelled and the card flips back to the stream.
        // streamShown is set after flipCard so the flip listener still sees the info face. On the
        // stream face, Back finishes the activity.
        if (!streamShown) {
            cancelImageLoads();
            flipCard(-90);
            streamShown = true;
            streamButton.setSelected(true);
            appInfoButton.setSelected(false);
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.app_stream_list);
        getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        app = (Mibetro) getApplication();
        app.analyticsTracker.trackPageView("DiscoverAppsStreamDialog");

        // Both caches use the "discover" name; if either constructor throws IllegalStateException,
        // both caches fall back to an EmptyFileStore.
        try {
            iconLoader = new ResourceCache("discover");
            screenshotLoader = new ResourceCache("discover");
        } catch (IllegalStateException e) {
            iconLoader  = new ResourceCache(new EmptyFileStore());
            screenshotLoader  = new ResourceCache(new EmptyFileStore());
        }

        // rotational animation stuff
        frameLayout = (FrameLayout) findViewById(R.id.frame_layout);
        streamShown = true;
        streamButton = (ImageView) findViewById(R.id.stream_button);
        streamButton.setOnClickListener(new StreamClickListener(this));
        appInfoButton = findViewById(R.id.app_info_button);
        appInfoButton.setOnClickListener(new InfoClickListener(this));
        // The info button starts hidden because the stream face is shown first.
        appInfoButton.setVisibility(View.GONE);
        streamButton.setSelected(true);
        
        // info layout stuff
        visualsLayout = (LinearLayout) findViewById(R.id.visuals_layout);
        position = 0;
        iconsByUrl = new HashMap();
        viewsByKey = new HashMap();
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inDither = false;
        decodeOptions.inPurgeable = true;
        decodeOptions.inInputShareable = true;
        // A sample size of 2 halves each dimension, so a 200x200 image decodes to 100x100. With
        // RGB_565 at 2 bytes per pixel, that is 20,000 bytes.
        decodeOptions.inSampleSize = 2;
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        // Only the icon cache gets an observer; the screenshot cache is handed to
        // ScreenshotAdapter.
        iconLoader.addObserver(new ImageObserver(this));
        appIcon = (ImageView) findViewById(R.id.app_info_icon);
        appNameText = (TextView) findViewById(R.id.app_info_name);
        ratingText = (TextView) findViewById(R.id.mibetro_rating);
        developerNameText = (TextView) findViewById(R.id.developer_name);
        infoProgress = (ProgressBar) findViewById(R.id.info_progress_view);
        getItButton = (ImageView) findViewById(R.id.get_it_button);
        getItButton.setOnClickListener(new GetItClickListener(this));
        screenshotUrls = new ArrayList();
        screenshotGallery = (AppGalleryView) findViewById(R.id.screenshot_gallery);
        // The starting adapter wraps an empty list; showAppInfo releases it before any
        // replacement.
        screenshotAdapter = new ScreenshotAdapter(context, screenshotUrls, screenshotLoader);
        screenshotGallery.setAdapter(screenshotAdapter);
        screenshotGallery.setUnselectedAlpha(1F);
        screenshotGallery.setSpacing(5);
        screenshotGallery.setOnItemClickListener(new ScreenshotClickListener(this));
        screenshotGallery.setAnimationDuration(15);
        aboutLayout = (RelativeLayout) findViewById(R.id.about_layout);
        coolDroolLayout = (RelativeLayout) findViewById(R.id.cool_drool_layout);
        coolTextView = (TextView) findViewById(R.id.cool_text);
        droolTextView = (TextView) findViewById(R.id.drool_text);
        goodForEveryoneIcon = findViewById(R.id.good_for_everyone);
        roadTripIcon = findViewById(R.id.good_for_road_trip);
        membershipIcon = findViewById(R.id.requires_membership);
        socialNetworkingIcon = findViewById(R.id.social_networking);
        educationalIcon = findViewById(R.id.educational);
        developerLayout = (RelativeLayout) findViewById(R.id.developer_layout);
        featuresLayout = (LinearLayout) findViewById(R.id.features_layout);
        developerTitle = (TextView) findViewById(R.id.developer_desc_title);
        developerText = (TextView) findViewById(R.id.developer_text);
        priceTagIcon = (ImageView) findViewById(R.id.app_price_tag);
        priceText = (TextView) findViewById(R.id.app_price_text);
        similarAppNameText = (TextView) findViewById(R.id.similar_app_name);
        footerLoadingLayout = (RelativeLayout) findViewById(R.id.footer_loading_layout);
        footerSimilarAppsLayout = (RelativeLayout) findViewById(R.id.footer_similarapps_layout);
        similarAppList = new ArrayList();
        similarAppsGallery = (AppGalleryView) findViewById(R.id.similar_apps_gallery);
        similarAppsGallery.setAnimationDuration(15);
        similarAppsGallery.setUnselectedAlpha(1F);
        similarAppsGallery.setSpacing(5);
        similarAppsGallery.setOnItemClickListener(new AppItemClickListener(this));
        similarAppsGallery.setOnItemSelectedListener(new SimilarAppSelectedListener(this));
        
        // main stream layout stuff
        streamLayout = (RelativeLayout) findViewById(R.id.stream_layout);
        infoLayout = (RelativeLayout) findViewById(R.id.app_info_layout);
        appList = (ListView) findViewById(R.id.application_list);
        appList.setVisibility(View.VISIBLE);
        // Loading starts before the adapter exists; StreamAdapter shares this loader, the handler
        // and the icon cache.
        appLoader = new SandboxDataManager(app, context, handler);
        appLoader.refresh();
        streamAdapter = new StreamAdapter(context, app, handler, appLoader, iconLoader);
        appList.setAdapter(streamAdapter);
    }

    @Override
    protected void onResume() {
        // The null check covers the case where onCreate did not reach adapter creation. Otherwise,
        // returning to the activity redraws the stream with current data.
        if (streamAdapter != null) {
            streamAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

}
