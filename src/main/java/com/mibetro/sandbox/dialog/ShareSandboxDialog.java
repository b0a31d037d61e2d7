/*
 * Runs the two-page share screen. onCreate attaches a listener to each share button and to the
 * preview, and starts an asynchronous fetch of the public link, which ShareUrlHandler stores in
 * shareUrl for those listeners to read at tap time. The next and back buttons flip the ViewFlipper
 * through listeners that move the static shareMode. updateNavigationButtons redraws the buttons
 * and progress dots from that mode whenever a flip ends or the window gains focus.
 */
package com.mibetro.sandbox.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.mibetro.sandbox.R;

/**
 * Two-step share flow in a ViewFlipper: the SHARE_MIBETRO page first, then SHARE_SANDBOX_APPS, with
 * one progress dot per step.
 */
public class ShareSandboxDialog extends ShareBase {

	/**
	 * The text is in HTML form, and its <br><br> pairs separate the paragraphs.
	 */
	static String shareDescription = 
		"By sharing your Sandbox you are allowing others to view a " +
		"virtual copy of your Sandbox online. The shared Sandbox will " +
		"update in real-time as you make changes meaning your friends " +
		"can follow you to discover great new apps.<br><br>The link " +
		"provided is public so you can easily share it with all of " +
		"your friends.<br><br>No identifying information is shared " +
		"through this link.";

	Context dialogContext;
	private ViewFlipper viewFlipper;
	private ImageView sharePreview;
	View nextButton;
	View backButton;
	ImageView moreInfoButton;
	/**
	 * Static, so every instance shares one step value. onCreate resets it to SHARE_MIBETRO, and the
	 * click and flip listeners move it.
	 */
	static ShareMode shareMode;
	private ImageView emailAppsButton;
	private ImageView facebookAppsButton;
	private ImageView twitterAppsButton;
	private ImageView emailMibetroButton;
	private ImageView facebookMibetroButton;
	private ImageView twitterMibetroButton;
	/**
	 * Null until the fetch started in onCreate succeeds and ShareUrlHandler writes the url.
	 */
	String shareUrl;
	/**
	 * Created with this activity before onCreate runs, so share URL results land in this instance's
	 * shareUrl.
	 */
	private Handler urlHandler = new ShareUrlHandler(this);
	/**
	 * Holds one entry per child of progress_layout, in layout order, and is indexed by shareMode's
	 * ordinal.
	 */
	private ImageView [] progressDots;
	
	/**
	 * Marks every dot incomplete, then marks only the dot at pos complete; clearAnimation drops
	 * any leftover fill. With three dots and pos 1, dots 0 and 2 get progress_incomplete_dot and
	 * dot 1 gets progress_complete_dot. pos must be less than the number of dots, or the array
	 * access throws.
	 */
	private void updateProgressDots(int pos) {
		for(int i=0;i<progressDots.length;i++) {
			progressDots[i].clearAnimation();
			progressDots[i].setBackgroundDrawable(dialogContext.getResources().getDrawable(R.drawable.progress_incomplete_dot));
		}
		progressDots[pos].clearAnimation();
		progressDots[pos].setBackgroundDrawable(dialogContext.getResources().getDrawable(R.drawable.progress_complete_dot));
	}
	
	/**
	 * Shows only the button that leads to the other page. On SHARE_MIBETRO, back is hidden and
	 * disabled and next is shown; on SHARE_SANDBOX_APPS it is the reverse, and the dots then
	 * follow the mode. shareMode must already be set, as onCreate does, because a switch on null
	 * throws.
	 */
	final void updateNavigationButtons() {
		AlphaAnimation anim05 = new AlphaAnimation(1,.5f);
		anim05.setDuration(0);
		anim05.setFillAfter(true);

		// A zero-length alpha animation that is kept after it ends sets the button to full opacity
		// at once. clearAnimation on the hidden button removes any such fill.
		AlphaAnimation anim10 = new AlphaAnimation(.5f,1);
		anim10.setDuration(0);
		anim10.setFillAfter(true);

		switch (shareMode) {
		case SHARE_MIBETRO:
			backButton.clearAnimation();
			backButton.setEnabled(false);
			backButton.setVisibility(View.INVISIBLE);
			nextButton.setEnabled(true);
			nextButton.startAnimation(anim10);
			nextButton.setVisibility(View.VISIBLE);
			break;
		case SHARE_SANDBOX_APPS:
			backButton.setEnabled(true);
			backButton.startAnimation(anim10);
			backButton.setVisibility(View.VISIBLE);
			nextButton.setEnabled(false);
			nextButton.clearAnimation();
			nextButton.setVisibility(View.INVISIBLE);
			break;
		}

		updateProgressDots(shareMode.ordinal());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(RESULT_CANCELED);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.dialogContext = this;

		mibetro.analyticsTracker.trackPageView("ShareSandboxDialog");
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_dialog);
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		this.viewFlipper = (ViewFlipper) findViewById(R.id.share_viewflipper);
		this.backButton = findViewById(R.id.back_button);
		this.nextButton = findViewById(R.id.next_button); 
		// The listener fields declared below are set at construction, before onCreate runs, so
		// they are not null here.
		this.nextButton.setOnClickListener(this.nextClickListener);
		this.backButton.setOnClickListener(this.backClickListener);
		// Reset here because the static value may still hold the page an earlier instance ended
		// on.
		shareMode = ShareMode.SHARE_MIBETRO;

		LinearLayout progressLayout = (LinearLayout)findViewById(R.id.progress_layout);
		// Built before the first focus change, since updateNavigationButtons indexes into this
		// array.
		progressDots = new ImageView[progressLayout.getChildCount()];
		for(int i=0;i<progressDots.length;i++) {
			progressDots[i] = (ImageView) progressLayout.getChildAt(i);
		}

		// Cleared before the fetch, so the listeners see null until its result arrives.
		this.shareUrl = null;
		this.mibetro.fetchShareUrlAsync(this.urlHandler);
		
		sharePreview = (ImageView) findViewById(R.id.share_preview);
		sharePreview.setOnClickListener(new ShareLinkClickListener(this));

		this.emailAppsButton = (ImageView) findViewById(R.id.email_share_apps_button);
		this.emailAppsButton.setOnClickListener(new EmailShareClickListener(this));
		
		this.facebookAppsButton = (ImageView) findViewById(R.id.facebook_share_apps_button);
		this.facebookAppsButton.setOnClickListener(new FacebookShareClickListener(this));

		this.twitterAppsButton = (ImageView) findViewById(R.id.twitter_share_apps_button);
		this.twitterAppsButton.setOnClickListener(new TwitterShareClickListener(this));

		this.emailMibetroButton = (ImageView) findViewById(R.id.email_share_mibetro_button);
		this.emailMibetroButton.setOnClickListener(new EmailShareMibetroClickListener(this));
		
		this.facebookMibetroButton = (ImageView) findViewById(R.id.facebook_share_mibetro_button);
		this.facebookMibetroButton.setOnClickListener(new FacebookShareMibetroClickListener(this));

		this.twitterMibetroButton = (ImageView) findViewById(R.id.twitter_share_mibetro_button);
		this.twitterMibetroButton.setOnClickListener(new ShareTextClickListener(this));

	}

	private View.OnClickListener nextClickListener = new ShowNextClickListener(this);
	private View.OnClickListener backClickListener = new ShowPreviousClickListener(this);
	/**
	 * Listeners for the incoming page's animation. The forward one only toggles the buttons, since
	 * ShowNextClickListener has already moved shareMode; the backward one also moves shareMode
	 * when the animation starts.
	 */
	Animation.AnimationListener showNextAnimListener = new FlipAnimationListener(this);
	Animation.AnimationListener showPrevAnimListener = new FlipStateAnimationListener(this);

	@Override 
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus)
			updateNavigationButtons();
	}
}
