/*
 * Lets the user review the stored unlock pattern and draw a new one. onCreate decodes the saved
 * pattern from shared preferences with CellJsonCodec, plays it back in the LockPatternView and
 * starts in the RESET stage. The click listeners built in onCreate receive this activity and drive
 * it from there. The stage field decides both how updateViewsForStage lays out the prompt and
 * buttons and how onPatternDetected treats each drawing. A confirmed pattern is returned to the
 * caller as JSON under "lock_info" with RESULT_OK.
 */
package com.mibetro.sandbox;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibetro.sandbox.cache.CellJsonCodec;
import com.mibetro.sandbox.view.DisplayMode;
import com.mibetro.sandbox.view.LockPatternView;
import com.mibetro.sandbox.view.PatternCell;
import com.mibetro.sandbox.view.PatternListener;

import java.util.ArrayList;
import java.util.List;

public class ResetLockPattern extends Activity implements
		PatternListener {
	LockPatternView lockView;
	View nextButton;
	ImageView rightButton;
	/**
	 * Holds the recorded pattern as PatternCell objects. onCreate replaces it with the decoded
	 * saved pattern; a new drawing that is long enough is copied into it with clear/addAll.
	 */
	List pattern;
	/**
	 * Lazily built table from PatternAction ordinal to the case label used in updateViewsForStage;
	 * see buildStageOrdinals.
	 */
	private static int[] stageOrdinals;
	PatternAction stage;
	private RelativeLayout helpLayout;
	private View backButton;
	private TextView promptText;
	private Button leftButton;
	private Mibetro mibetroApp;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	@Override
	public final void onPatternDetected(final List aPattern) {
		// CREATE and RETRY both record a new drawing; either outcome leaves the stage at RETRY, so
		// confirmation only runs once the stage has become CONFIRM.
		if ((stage == PatternAction.CREATE) || (stage
				== PatternAction.RETRY)) {
			boolean longEnough = false;

			leftButton.setText(getString(R.string.lock_view_retry));
			leftButton.setEnabled(true);
			rightButton.setEnabled(false);
			// The minimum comes from a resource integer; a drawing exactly that long is accepted.
			longEnough = (aPattern.size() >= getResources()
					.getInteger(R.integer
					.lock_min_pattern_length));
			if (longEnough) {
				lockView.setDisplayMode(DisplayMode.Correct);
				stage = PatternAction.RETRY;
				pattern.clear();
				pattern.addAll(aPattern);
				promptText.setText(getString(R.string.lock_view_pattern_recorded));
				rightButton.setEnabled(true);
				rightButton.setVisibility(View.VISIBLE);
				// The lock view is disabled so the recorded pattern stays on screen and no further
				// drawing replaces it until the stage changes.
				lockView.setEnabled(false);
			} else {
				lockView.setDisplayMode(DisplayMode.Wrong);
				stage = PatternAction.RETRY;
				leftButton.setEnabled(true);
				promptText.setText(getString(R.string.lock_view_again_min_length));
			}
		} else if (stage == PatternAction.CONFIRM) {
			// Starts true and can only be cleared. Example: stored (0,0),(0,1) against drawn
			// (0,0),(1,1) fails at index 1 and stays false, even though the lengths match.
			boolean isMatch = true;

			if (pattern.size() == aPattern.size()) {
				for (int i = 0; i < aPattern.size(); i++) {
					final PatternCell c1 = (PatternCell) pattern.get(i);
					final PatternCell c2 = (PatternCell) aPattern.get(i);

					isMatch = (((c1.getColumn() == c2.getColumn())
							&& (c1.getRow() == c2.getRow())) ? isMatch : false);
				}
			} else {
				isMatch = false;
			}
			leftButton.setEnabled(true);
			if (isMatch) {
				// The result carries the lock type string and the stored pattern encoded as JSON.
				Intent successIntent = new Intent();
				successIntent.putExtra("lock_type",
						getString(R.string.lock_type_pattern));
				CellJsonCodec.toJson(pattern);
				successIntent.putExtra("lock_info", CellJsonCodec.toJson
						(pattern));
				setResult(Activity.RESULT_OK, successIntent);
				finish();
			} else {
				lockView.setDisplayMode(DisplayMode.Wrong);
				promptText.setText(getString(R.string.lock_view_sorry));
			}
		}
	}

	final void updateViewsForStage() {
		// An ordinal whose table entry is 0 reaches default and changes nothing, as does RETRY,
		// which maps to 2.
		switch (buildStageOrdinals()[stage.ordinal()]) {
		case 1:
			lockView.setEnabled(true);
			promptText.setText(getString(R.string.lock_draw_pattern));
			leftButton.setText(getString(R.string.lock_view_cancel));
			rightButton.setImageDrawable(getResources().getDrawable(R.drawable.draw_again_select));
			rightButton.setVisibility(View.INVISIBLE);
			return;
		case 2:
		default:
			return;
		case 3:
			lockView.setEnabled(true);
			promptText.setText(getString(R.string.lock_draw_pattern_again));
			leftButton.setText(getString(R.string.lock_view_cancel));
			rightButton.setImageDrawable(getResources().getDrawable(R.drawable.draw_again_select));
			rightButton.setEnabled(false);
			return;
		case 4:
			// RESET stage, set in onCreate: shows the saved pattern and offers the reset action on
			// the right button.
			promptText.setText(("Current passcode:"));
			rightButton.setEnabled(true);
			rightButton.setImageDrawable(getResources().getDrawable(R.drawable.reset_pattern_select));
			rightButton.setVisibility(View.VISIBLE);
			lockView.setClickable(false);
		}
	}

	/**
	 * Maps CREATE to 1, RETRY to 2, CONFIRM to 3 and RESET to 4. Each assignment is wrapped so
	 * that a missing constant leaves its slot at 0. The table is cached in the static field after
	 * the first call.
	 */
	private static int[] buildStageOrdinals() {
		int[] values = stageOrdinals;
		if ((values == null)) {
			int[] ints = new int[PatternAction.values().length];
			try {
				ints[PatternAction.CONFIRM.ordinal()] = 3;
			} catch (NoSuchFieldError ignored) {
			}

			try {
				ints[PatternAction.CREATE.ordinal()] = 1;
			} catch (NoSuchFieldError ignored) {
			}

			try {
				ints[PatternAction.RESET.ordinal()] = 4;
			} catch (NoSuchFieldError ignored) {
			}

			try {
				ints[PatternAction.RETRY.ordinal()] = 2;
			} catch (NoSuchFieldError ignored) {
			}

			values = ints;
			stageOrdinals = ints;
		}

		return values;
	}

	@Override
	public final void onPatternStarted() {
		// Both buttons stay disabled while a drawing is in progress; onPatternDetected re-enables
		// them.
		leftButton.setEnabled(false);
		rightButton.setEnabled(false);
		promptText.setText(getString(R.string.lock_view_release_whendone));
	}

	@Override
	public void onBackPressed() {
		// Leaving with back reports RESULT_CANCELED, so the caller receives no new pattern.
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.create_lock_pattern);

		((RelativeLayout) findViewById(R.id.root_layout))
				.setBackgroundColor(Color.WHITE);

		// Set the tutorial section title
		((TextView) findViewById(R.id.tutorial_title)).setText("Reset Passcode");
		// Preferences are read from the same "MIBETRO_PREFS" file as SandboxActivity, under the
		// lock_info_key entry.
		mibetroApp = (Mibetro) getApplication();
		prefs = getSharedPreferences("MIBETRO_PREFS", MODE_PRIVATE);
		prefsEditor = prefs.edit();

		mibetroApp.analyticsTracker.trackScreen("CreateLockPatternDialog");

		pattern = new ArrayList();
		promptText = ((TextView) findViewById(R.id.lock_view_prompt));
		promptText.setTypeface(Typeface.createFromAsset(this.getAssets(),
				"fonts/LoveYaLikeASister.ttf"));
		lockView = ((LockPatternView) findViewById(R.id.lock_view));
		lockView.setOnPatternListener(this);
		leftButton = ((Button) findViewById(R.id.lock_view_button_left));
		rightButton = ((ImageView) findViewById(R.id.lock_view_button_right));
		CreateLockPattern.showLabelWith(rightButton, findViewById(R.id.lock_view_button_right_label));
		rightButton.setVisibility(View.INVISIBLE);
		rightButton.setEnabled(false);

		// Load help view
		helpLayout = ((RelativeLayout) findViewById(R.id.help_layout));
		backButton = findViewById(R.id.back_button);
		nextButton = findViewById(R.id.next_button);
		backButton.setVisibility(View.INVISIBLE);
		nextButton.setVisibility(View.INVISIBLE);

		// Retrieve lock info pattern from shared prefs
		pattern = CellJsonCodec.fromJson(
				prefs.getString(getString(R.string.lock_info_key),
				""));
		// Populate lock pattern view
		lockView.setPattern(DisplayMode.Animate, pattern);
		// The lock view is both disabled and made unclickable so the animated saved pattern can
		// only be watched, not redrawn.
		stage = PatternAction.RESET;
		lockView.setEnabled(false);
		lockView.setClickable(false);

		backButton.setOnClickListener(new ResetPatternCancelClickListener
				(this));
		leftButton.setOnClickListener(new ResetPatternStateClickListener
				(this));
		rightButton.setOnClickListener(new ResetPatternNextClickListener
				(this));
		nextButton.setOnClickListener(new ResetPatternSaveClickListener
				(this));

		// Must run after stage is set, because the layout is chosen from the stage.
		updateViewsForStage();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
