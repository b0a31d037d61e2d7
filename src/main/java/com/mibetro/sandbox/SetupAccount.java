/*
 * Runs the first-launch tutorial as a ViewFlipper of pages, with progress kept in the static
 * currentStep. advanceStep reports the step's time, saves that step's choice to MIBETRO_PREFS,
 * picks the next step and slides the next page in; showPreviousStep slides back. updateStepViews
 * sets the back and next buttons, starts the lock-pattern or home-capture activity for those
 * steps, and redraws the progress dots. onActivityResult takes those results and saves and
 * advances, steps back, or exits. onCreate starts account setup asynchronously; loggedIn then
 * decides whether reaching the completed step finishes the activity.
 */
package com.mibetro.sandbox;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mibetro.sandbox.view.LockPatternView;

public class SetupAccount extends Activity {

    /**
     * Static, so every SetupAccount instance and the static helpers revertStep and updateStepViews
     * share it, and it outlives the activity within the process; onSaveInstanceState also writes
     * its name under exit_state.
     */
    static SetupStep currentStep;
    /**
     * Every write through this editor is followed by its own commit, so each value is stored
     * before the next step reads it.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Private MIBETRO_PREFS store opened in onCreate, holding tutorial, launch-mode, lock and
     * setup flags under keys taken from string resources.
     */
    SharedPreferences prefs;

    private ViewFlipper tutorialFlipper;
    Mibetro app;
    Context appContext;
    View backButton;
    View nextButton;
    /**
     * updateStepViews sets these when it shows the completed step; animationView hosts the loading
     * background and its running animation.
     */
    AnimationDrawable loadingBackground;
    AnimationDrawable loadingAnimation;
    ImageView animationView;

    /**
     * One entry per child of progress_layout, filled in bindViews; updateProgress indexes into it.
     */
    private ImageView[] progressDots;

    /**
     * Set in onCreate; onDestroy reports the milliseconds since then if setup never logged in.
     */
    long startTime;

    /**
     * onActivityResult matches these codes to tell the lock-pattern result from the home-capture
     * result.
     */
    static int REQUEST_LOCK_PATTERN = 20;
    static int REQUEST_HOME_CAPTURE = 23;
    private Typeface customTypeface;

    /**
     * Static flag set in onCreate when the account is already loaded, or through setLoggedIn. When
     * true, reaching the completed step finishes with RESULT_OK.
     */
    static boolean loggedIn = false;
    static long MILLIS_PER_SECOND = 1000;
    static long retryDelayMillis = 5000;
    /**
     * advanceStep and onBackPressed read it to report whole seconds spent; in this class it is set
     * in onCreate.
     */
    long stepStartTime;
    LockPatternView lockPatternView;
    /**
     * Passed to setupAccountAsync in onCreate and used there to post the delayed update runnable.
     */
    Handler handler = new SetupAccountHandler(this);
    /**
     * Length of every slide and fade in the page transitions; the progress-dot blink in
     * updateProgress uses its own literal 500.
     */
    public static final int ANIMATION_LENGTH_MS = 500;
    private View.OnClickListener nextClickListener = new SetupAccountNextClickListener(this);
    private View.OnClickListener backClickListener = new SetupAccountPrevClickListener(this);
    /**
     * The next listener goes on the incoming animation in advanceStep and the back listener on the
     * incoming animation in showPreviousStep.
     */
    private Animation.AnimationListener nextAnimationListener = new SetupAccountAnimationListener(this);
    private Animation.AnimationListener backAnimationListener = new SetupAccountAnimationRefreshListener(this);
    
    /**
     * Draws the dots before newIndex as complete and the rest as incomplete, then makes dot
     * newIndex - 1 blink. For example, newIndex 3 with five dots gives dots 0 to 2 complete, dots
     * 3 and 4 incomplete, and dot 2 blinking. clearAnimation on each dot first stops any blink
     * left from the previous step.
     */
    final void updateProgress(int newIndex) {
        for (int i = 0; i < newIndex; ++i) {
            progressDots[i].clearAnimation();
            progressDots[i].setBackgroundDrawable(appContext.getResources().getDrawable(R.drawable.progress_complete_dot));
        }
        for (int i = newIndex; i < progressDots.length; ++i) {
            progressDots[i].clearAnimation();
            progressDots[i].setBackgroundDrawable(appContext.getResources().getDrawable(R.drawable.progress_incomplete_dot));
        }
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(500); //You can manage the time of the blink with this parameter
        // INFINITE with REVERSE runs the 0-to-1 fade back and forth, so the dot pulses until its
        // animation is cleared.
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        AnimationSet animSet = new AnimationSet(true);
        animSet.setInterpolator(new AccelerateInterpolator());
        animSet.addAnimation(anim);
        // newIndex must lie between 1 and progressDots.length. updateStepViews passes the step's
        // ordinal plus one, which is at least 1.
        progressDots[newIndex - 1].startAnimation(animSet);
    }

    static void setLoggedIn() {
        loggedIn = true;
    }

    // moves the current step one back
    static void revertStep() {
        // WELCOME has no earlier step and falls to default, so currentStep stays unchanged; only
        // the enum value moves here, no views.
        switch (currentStep) {
            case MODE_OVERVIEW:
                currentStep = SetupStep.WELCOME;
            break;
            case SET_DEFAULT_MODE:
                currentStep = SetupStep.MODE_OVERVIEW;
            break;
            case SET_LOCK_PATTERN:
                currentStep = SetupStep.SET_DEFAULT_MODE;
            break;
            case SET_HOME_ACTION:
                currentStep = SetupStep.SET_LOCK_PATTERN;
            break;
            case TUTORIAL_COMPLETED:
                currentStep = SetupStep.SET_HOME_ACTION;
            break;
            default:
            break;
        }
    }

    /**
     * Must run after setContentView, because every lookup uses the inflated tutorial layout, and
     * after customTypeface is created, because the lock prompt gets that typeface.
     */
    private void bindViews() {
        tutorialFlipper = (ViewFlipper)findViewById(R.id.tutorial_viewflipper);
        nextButton = findViewById(R.id.next_button);
        nextButton.setOnClickListener(nextClickListener);
        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(backClickListener);
        LinearLayout progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        int childCount = progressLayout.getChildCount();
        progressDots = new ImageView[childCount];
        for (int i = 0; i < childCount; i++) {
            progressDots[i] = (ImageView) progressLayout.getChildAt(i);
        }
        ((TextView) findViewById(R.id.lock_view_prompt)).setTypeface(customTypeface);
    }
    /**
     * Leaves the current step in order: it reports the step's time, applies the step's side
     * effects, and sets currentStep to the next step. Unless the activity finishes or the last
     * step is already showing, it then slides the flipper to the next page, with the next listener
     * on the incoming animation.
     */
    final  void advanceStep() {
        ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.tutorial_viewflipper);
        boolean doAnimation = true;
        RadioGroup radioGroup = null;
        
        // The millisecond difference is cast to int before dividing, giving whole seconds; for
        // example 4,700 ms becomes 4.
        int stepDuration = (int)(System.currentTimeMillis() - stepStartTime) / 1000;
        app.analyticsTracker.trackEvent("Tutorial", "Timing", currentStep.name(), stepDuration);
        switch(currentStep) {
            
            case WELCOME: 
                currentStep = SetupStep.MODE_OVERVIEW;
            break;
            case MODE_OVERVIEW: 
                currentStep = SetupStep.SET_DEFAULT_MODE;
            break;
            case SET_DEFAULT_MODE: 
                radioGroup = (RadioGroup) findViewById(R.id.default_launch_group);
                int checkedId = radioGroup.getCheckedRadioButtonId();
                // "0" is stored for sandbox and "1" for control room; with neither button checked
                // the stored launch mode is left as it was.
                if (checkedId == R.id.default_launch_sandbox) {
                    prefsEditor.putString(getString(R.string.launch_manager_key), "0");
                    prefsEditor.commit();
                }
                else if (checkedId == R.id.default_launch_control_room) {
                    prefsEditor.putString(getString(R.string.launch_manager_key), "1");
                    prefsEditor.commit();
                }
                currentStep = SetupStep.SET_LOCK_PATTERN;
            break;
            case SET_LOCK_PATTERN:
            	//check whether this app is already the default home
            	PackageManager pm = appContext.getPackageManager();
	        	String className = CaptureActivity.class.getCanonicalName();
		        ComponentName cn = new ComponentName(getPackageName(), className);
		        
        		// The enable and disable calls bracket resolveActivity, so CaptureActivity is
        		// switched on only while the HOME handler is looked up. DONT_KILL_APP keeps the
        		// app's process alive across each state change.
        		pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		    	Intent intent = new Intent(Intent.ACTION_MAIN);
		        intent.addCategory(Intent.CATEGORY_HOME);
		        intent.addCategory(Intent.CATEGORY_DEFAULT);
		        
		        // MATCH_DEFAULT_ONLY limits the lookup to activities declaring CATEGORY_DEFAULT.
		        ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		        String currentHomePackage = resolveInfo.activityInfo.packageName;
        		pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

    			// If the HOME intent resolves to this package, the tutorial is saved as completed
    			// and currentStep jumps to TUTORIAL_COMPLETED, skipping SET_HOME_ACTION; otherwise
    			// SET_HOME_ACTION is next.
    			if(currentHomePackage.equals(getPackageName())) {
    				prefsEditor.putBoolean(getString(R.string.tutorial_completed), true).commit();
    				currentStep = SetupStep.TUTORIAL_COMPLETED;
    				
                    if(loggedIn) {
                        doAnimation = false;
                		setResult(RESULT_OK);
                        finish();
                    }
                    else {
                        doAnimation = true;
                        // This jump of one page, followed by showNext below, moves the flipper two
                        // pages in total, one more than other steps, to match the skipped step.
                        int displayChild = tutorialFlipper.getDisplayedChild(); 
                        tutorialFlipper.setDisplayedChild(displayChild + 1);
                    }
        		}
        		else
                    currentStep = SetupStep.SET_HOME_ACTION;
            break;
        	case SET_HOME_ACTION:
				prefsEditor.putBoolean(getString(R.string.tutorial_completed), true).commit();
				currentStep = SetupStep.TUTORIAL_COMPLETED;
				
                // When not logged in, doAnimation stays true and the flipper slides to the next
                // page.
                if(loggedIn) {
                    doAnimation = false;
            		setResult(RESULT_OK);
                    finish();
                }
        	break;
            // At the last step nothing changes and no page is flipped.
            case TUTORIAL_COMPLETED: 
                doAnimation = false;
            break;
        }
        // The outgoing page slides from 0 to -1 parent widths, leftward, while fading out. The
        // incoming page slides from +1 to 0 while fading in. Both run for ANIMATION_LENGTH_MS with
        // an accelerating curve.
        if (doAnimation) {
            Animation animation1 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, -1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f);
            animation1.setDuration(ANIMATION_LENGTH_MS);
            Animation animation3 = new AlphaAnimation(1.0f, 0.0f);
            animation3.setDuration(ANIMATION_LENGTH_MS);
            AnimationSet outAnimation = new AnimationSet(true);
            outAnimation.setInterpolator(new AccelerateInterpolator());
            outAnimation.addAnimation(animation1);
            outAnimation.addAnimation(animation3);
            viewFlipper.setOutAnimation(outAnimation);
            Animation animation2 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f);
            animation2.setDuration(ANIMATION_LENGTH_MS);
            Animation animation4 = new AlphaAnimation(0.0f, 1.0f);
            animation4.setDuration(ANIMATION_LENGTH_MS);
            AnimationSet inAnimation = new AnimationSet(true);
            inAnimation.setInterpolator(new AccelerateInterpolator());
            inAnimation.addAnimation(animation2);
            inAnimation.addAnimation(animation4);
            viewFlipper.setInAnimation(inAnimation);
            inAnimation.setAnimationListener(nextAnimationListener);
            viewFlipper.showNext();
        }
    }
    /**
     * Mirrors advanceStep's transition: the current page leaves to the right and the previous one
     * enters from the left. currentStep is not changed here, and the back listener goes on the
     * incoming animation.
     */
    final void showPreviousStep() {
        ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.tutorial_viewflipper);
        Animation animation1 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        animation1.setDuration(ANIMATION_LENGTH_MS);
        Animation animation3 = new AlphaAnimation(1.0f, 0.0f);
        animation3.setDuration(ANIMATION_LENGTH_MS);
        AnimationSet outAnimation = new AnimationSet(true);
        outAnimation.setInterpolator(new AccelerateInterpolator());
        outAnimation.addAnimation(animation1);
        outAnimation.addAnimation(animation3);
        viewFlipper.setOutAnimation(outAnimation);
        Animation animation2 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        animation2.setDuration(ANIMATION_LENGTH_MS);
        Animation animation4 = new AlphaAnimation(0.0f, 1.0f);
        animation4.setDuration(ANIMATION_LENGTH_MS);
        AnimationSet inAnimation = new AnimationSet(true);
        inAnimation.setInterpolator(new AccelerateInterpolator());
        inAnimation.addAnimation(animation2);
        inAnimation.addAnimation(animation4);
        viewFlipper.setInAnimation(inAnimation);
        inAnimation.setAnimationListener(backAnimationListener);
        viewFlipper.showPrevious();
    }
    // sets up the buttons for the current step and starts the step's activity, if any
    static void updateStepViews(SetupAccount account) {
        // Static; it reads the static currentStep and changes the activity passed in. These
        // zero-length fades with fillAfter hold a button at half or full opacity. Buttons dimmed
        // below are also disabled, and undimmed ones enabled.
        AlphaAnimation dimAnimation = new AlphaAnimation(1.0f, 0.5f);
        dimAnimation.setDuration(0);
        dimAnimation.setFillAfter(true);
        AlphaAnimation undimAnimation = new AlphaAnimation(0.5f, 1.0f);
        undimAnimation.setDuration(0);
        undimAnimation.setFillAfter(true);
        switch (currentStep) {
            case WELCOME:
                account.backButton.clearAnimation();
                account.backButton.setEnabled(false);
                account.backButton.setVisibility(View.INVISIBLE);
                account.nextButton.setEnabled(true);
                account.nextButton.startAnimation(undimAnimation);
                account.nextButton.setVisibility(View.VISIBLE);
            break;
            case MODE_OVERVIEW:
                account.backButton.setEnabled(true);
                account.backButton.startAnimation(undimAnimation);
                account.backButton.setVisibility(View.VISIBLE);
                account.nextButton.setEnabled(true);
                account.nextButton.startAnimation(undimAnimation);
                account.nextButton.setVisibility(View.VISIBLE);
            break;
            case SET_DEFAULT_MODE:
                account.backButton.clearAnimation();
                account.backButton.setEnabled(true);
                account.backButton.startAnimation(undimAnimation);
                account.backButton.setVisibility(View.VISIBLE);
                account.nextButton.clearAnimation();
                account.nextButton.setEnabled(true);
                account.nextButton.startAnimation(undimAnimation);
                account.nextButton.setVisibility(View.VISIBLE);
            break;
            // While CreateLockPattern runs, both buttons are dimmed and disabled and the lock view
            // is disabled; the result comes back to onActivityResult under REQUEST_LOCK_PATTERN.
            case SET_LOCK_PATTERN:
                account.backButton.clearAnimation();
                account.backButton.setEnabled(false);
                account.backButton.startAnimation(dimAnimation);
                account.backButton.setVisibility(View.VISIBLE);
                account.nextButton.clearAnimation();
                account.nextButton.setEnabled(false);
                account.nextButton.startAnimation(dimAnimation);
                account.nextButton.setVisibility(View.VISIBLE);
                account.lockPatternView = (LockPatternView) account.findViewById(R.id.lock_view);
                account.lockPatternView.setEnabled(false);
                Intent intent = new Intent(account.appContext, CreateLockPattern.class);
                // A saved lock is passed on only when lock_set is true and lock_info is present;
                // lock_type goes with it even if null.
                if (account.prefs.getBoolean(account.getString(R.string.lock_set_key), false)) {
                    String lockInfo = account.prefs.getString(account.getString(R.string.lock_info_key), null);
                    String lockType = account.prefs.getString(account.getString(R.string.lock_type_key), null);
                    if (lockInfo != null) {
                        intent.putExtra("lock_info", lockInfo);
                        intent.putExtra("lock_type", lockType);
                    }
                }
                account.startActivityForResult(intent, REQUEST_LOCK_PATTERN);
            break;
            case SET_HOME_ACTION:
                account.backButton.clearAnimation();
                account.backButton.setEnabled(false);
                account.backButton.startAnimation(dimAnimation);
                account.backButton.setVisibility(View.VISIBLE);
                account.nextButton.clearAnimation();
                account.nextButton.setAnimation(dimAnimation);
                account.nextButton.setEnabled(false);
                account.nextButton.setVisibility(View.VISIBLE);
                // HomeCaptureTask's result comes back to onActivityResult under
                // REQUEST_HOME_CAPTURE, with both buttons dimmed and disabled meanwhile.
                account.startActivityForResult(new Intent(account.appContext, HomeCaptureTask.class), REQUEST_HOME_CAPTURE);
            break;
            case TUTORIAL_COMPLETED:
                account.animationView = (ImageView) account.findViewById(R.id.animation_view);
                // The AnimationDrawable is set as the view's background and read back before
                // start, so the animation started is the one the view draws.
                account.loadingBackground = (AnimationDrawable) account.getResources().getDrawable(R.anim.mibetro_loading);
                account.animationView.setBackgroundDrawable(account.loadingBackground);
                account.loadingAnimation = (AnimationDrawable) account.animationView.getBackground();
                account.loadingAnimation.start();
                account.backButton.clearAnimation();
                account.backButton.setEnabled(false);
                account.backButton.setVisibility(View.INVISIBLE);
                account.nextButton.clearAnimation();
                account.nextButton.setEnabled(false);
                account.nextButton.setVisibility(View.INVISIBLE);
                // When already logged in, the completed step finishes with RESULT_OK at once
                // instead of leaving the loading animation running.
                if (loggedIn) {
                    account.setResult(RESULT_OK);
                    account.finish();
                }
            break;
            default:
            break;
        }
        // Runs for every step, including right after finish; for example ordinal 0 gives newIndex
        // 1, so the first dot blinks.
        account.updateProgress(currentStep.ordinal() + 1);
    }
    /**
     * Handles results from the two activities started by updateStepViews. RESULT_OK with a
     * back_pressed extra steps the flipper back. RESULT_OK without that extra saves the result and
     * advances. RESULT_CANCELED leaves setup through onBackPressed, and any other result code is
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LOCK_PATTERN) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.hasExtra("back_pressed")) {
                	showPreviousStep();
                } else {
                    // This branch needs a non-null data intent with extras; a missing lock_info or
                    // lock_type is stored as null.
                    Bundle extras = data.getExtras();
                    String lockInfo = extras.getString("lock_info");
                    String lockType = extras.getString("lock_type");
                    // Three commits write lock_set, lock_info and lock_type; updateStepViews reads
                    // them back to prefill the lock activity if the step is shown again.
                    prefsEditor.putBoolean(getString(R.string.lock_set_key), true).commit();
                    prefsEditor.putString(getString(R.string.lock_info_key), lockInfo).commit();
                    prefsEditor.putString(getString(R.string.lock_type_key), lockType).commit();
                    advanceStep();
                }
            } else if (resultCode == RESULT_CANCELED) {
                onBackPressed();
            }
        }
        else if (requestCode == REQUEST_HOME_CAPTURE) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.hasExtra("back_pressed")) {
                	showPreviousStep();
                } else {
                	// Clears the running_setup flag before advancing past the home-capture step.
                	prefsEditor.putBoolean(appContext.getString(R.string.running_setup_key), false).commit();
                	advanceStep();
                }
            } else if (resultCode == RESULT_CANCELED) {
                onBackPressed();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Reports the current step and whole seconds since stepStartTime as an early exit, then
        // calls dispatch on the tracker before finishing with RESULT_CANCELED. super.onBackPressed
        // is not called.
        int stepDuration = (int)(System.currentTimeMillis() - stepStartTime) / 1000;
        app.analyticsTracker.trackEvent("Tutorial", "Early exit", currentStep.name(), stepDuration);
        app.analyticsTracker.dispatch();
        setResult(RESULT_CANCELED);
        finish();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout is set before any findViewById, prefs and the editor exist
        // before the first read or write, and the typeface is loaded before bindViews applies it.
        super.onCreate(savedInstanceState);
        app = (Mibetro)getApplication();
        appContext = app.getApplicationContext();
        setContentView(R.layout.tutorial);
        app.analyticsTracker.trackPageView("SetupAccount");
        startTime = System.currentTimeMillis();
        
        prefs = getSharedPreferences("MIBETRO_PREFS",
                MODE_PRIVATE);
        prefsEditor = prefs.edit();
        stepStartTime = System.currentTimeMillis();
        
        customTypeface = Typeface.createFromAsset(
                appContext.getAssets(), "fonts/LoveYaLikeASister.ttf");
        // An unfinished tutorial starts at WELCOME with the radio buttons set from the stored
        // launch mode; a finished one shows the last flipper page at TUTORIAL_COMPLETED.
        boolean tutorialCompleted = prefs.getBoolean(getString(R.string.tutorial_completed), false);
        if(!tutorialCompleted) {
            currentStep = SetupStep.WELCOME;
            // A missing launch_manager value counts as "0", so sandbox is checked by default.
            // Control room is checked for any other stored value.
            Boolean launchMode = prefs.getString(getString(R.string.launch_manager_key), "0").equals("0");
            RadioButton sandboxLaunch = (RadioButton) findViewById(R.id.default_launch_sandbox);
            sandboxLaunch.setChecked(launchMode);
            RadioButton controlRoomLaunch = (RadioButton) findViewById(R.id.default_launch_control_room);
            controlRoomLaunch.setChecked(!launchMode);
            // Writes false explicitly, so the key exists from the first launch.
            prefsEditor.putBoolean(getString(R.string.tutorial_completed), false).commit();
            bindViews();
            // A step name saved by onSaveInstanceState replaces WELCOME after recreation; this is
            // the only branch that restores it.
            if (savedInstanceState != null && savedInstanceState.containsKey("exit_state"))
                currentStep = SetupStep.valueOf(savedInstanceState.getString("exit_state"));
        }
        else {
            currentStep = SetupStep.TUTORIAL_COMPLETED;

            bindViews();

            tutorialFlipper.setDisplayedChild(tutorialFlipper.getChildCount() - 1);
        }
        // If the account is not loaded yet, setup runs asynchronously and reports to handler;
        // otherwise the static loggedIn is set at once.
        if (!app.isAccountLoaded()) {
            app.setupAccountAsync(handler);
        }
        else {
	    	loggedIn = true;
        }
    	// SetupAccountUpdateRunnable runs 200 ms after creation on this activity's handler.
    	handler.postDelayed(new SetupAccountUpdateRunnable(this), 200);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.setup_menu, menu);
        return true;
    }

    /**
     * If setup never logged in, reports the milliseconds since onCreate, cast to int, as an early
     * exit.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loggedIn == false) {
            int elapsedTimeMs = (int) (System.currentTimeMillis() - startTime);
            app.analyticsTracker.trackEvent("Early Exit", "Account Setup", "Time spent waiting before exit", elapsedTimeMs);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override 
    protected void onPause() { 
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Saves loggedIn and the current step's name; onCreate reads exit_state back through
     * SetupStep.valueOf while the tutorial is unfinished.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedBundle) {
        super.onSaveInstanceState(savedBundle);
        savedBundle.putBoolean("logged_in", loggedIn);
        savedBundle.putString("exit_state", currentStep.name());
    }

}
