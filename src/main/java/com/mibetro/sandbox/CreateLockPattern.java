/*
 * Lets the user draw an unlock pattern, checks it against a minimum length, and returns it as JSON
 * in the activity result. onCreate either loads a pattern passed in the "lock_info" extra and
 * shows it animated in the RESET stage, or starts in CREATE with the next button faded out. The
 * LockPatternView calls back into onPatternStarted and onPatternDetected. Those callbacks move the
 * shared stage field and copy accepted cells into the pattern list, and refreshState redraws the
 * prompt and buttons for the current stage. In CONFIRM, a second drawing that matches cell for
 * cell sets RESULT_OK with the lock type and the encoded pattern, then finishes.
 */
package com.mibetro.sandbox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibetro.sandbox.cache.CellJsonCodec;
import com.mibetro.sandbox.view.LockPatternView;
import com.mibetro.sandbox.view.PatternListener;
import com.mibetro.sandbox.view.PatternCell;
import com.mibetro.sandbox.view.DisplayMode;

import java.util.ArrayList;
import java.util.List;

public class CreateLockPattern extends Activity implements PatternListener {

    LockPatternView lockPatternView;
    /**
     * Raw list of PatternCell objects. onCreate replaces it with the decoded list when an existing
     * pattern is passed in, while onPatternDetected clears and refills it in place.
     */
    List pattern;

    private TextView promptView;
    private Button leftButton;
    ImageView rightButton;
    View nextButton;
    private View backButton;

    /**
     * Current step of the flow, read by every switch in this class. onCreate sets it on both
     * branches before refreshState runs.
     */
    CreatePatternStage stage;

    private RelativeLayout helpLayout;

    private Mibetro mibetroApp;

    /**
     * Applies prompt text and button states for the current stage. Stages without a case here,
     * such as RETRY, leave the views unchanged, and CONFIRM disables the right button without
     * changing its visibility.
     */
    final void refreshState() {
        switch (stage) {

            case RESET:
                promptView.setText(getString(R.string.lock_view_pattern_recorded));
                rightButton.setEnabled(true);
                rightButton.setImageDrawable(getResources().getDrawable(R.drawable.reset_pattern_select));
                rightButton.setVisibility(View.VISIBLE);
                lockPatternView.setClickable(false);
                break;

            case CREATE:
                lockPatternView.setEnabled(true);
                promptView.setText(getString(R.string.lock_draw_pattern));
                leftButton.setText(getString(R.string.lock_view_cancel));
                rightButton.setImageDrawable(getResources().getDrawable(R.drawable.draw_again_select));
                rightButton.setVisibility(View.INVISIBLE);
                break;

            case CONFIRM:

                lockPatternView.setEnabled(true);
                promptView.setText(getString(R.string.lock_draw_pattern_again));
                leftButton.setText(getString(R.string.lock_view_cancel));
                rightButton.setEnabled(false);
                rightButton.setImageDrawable(getResources().getDrawable(R.drawable.draw_again_select));

        }
    }

    /** The word laid over a button shows and hides with it (the code swaps the button's image, so it stays an ImageView). */
    static void showLabelWith(View button, View label) {
        // The listener runs before every draw and stays registered. Any later visibility change on
        // the button, including the INVISIBLE set right after this call in onCreate, is therefore
        // copied onto the label on the next frame.
        button.getViewTreeObserver().addOnPreDrawListener(() -> {
            label.setVisibility(button.getVisibility());
            return true;
        });
    }

    /**
     * Disables the view and gives it a zero-length fade from full to no opacity. setFillAfter
     * keeps the final alpha of 0, so the view looks gone while its visibility flag is unchanged.
     */
    static void fadeOut(View imageView) {
        imageView.setEnabled(false);

        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(0);
        animation.setFillAfter(true);
        imageView.setAnimation(animation);
    }

    @Override
    public void onPatternStarted() {
        // Both buttons stay disabled while a drawing is in progress, and onPatternDetected
        // re-enables them depending on the outcome.
        leftButton.setEnabled(false);
        rightButton.setEnabled(false);
        promptView.setText(getString(R.string.lock_view_release_whendone));
    }

    @Override
    public void onPatternDetected(List list) {

        switch (stage) {
            // RETRY and CREATE share one path, so any drawing here replaces the candidate. Both
            // outcomes set the stage to RETRY, which means a too-short try can be redrawn without
            // pressing a button.
            case RETRY:
            case CREATE:
                leftButton.setText(getString(R.string.lock_view_retry));
                leftButton.setEnabled(true);
                rightButton.setEnabled(false);
                // Accepts when the cell count reaches the lock_min_pattern_length resource. For
                // example, with a minimum of 4, a 3-cell drawing shows Wrong and leaves pattern as
                // it was, while a 4-cell drawing is copied in.
                if (list.size() >= getResources().getInteger(R.integer.lock_min_pattern_length)) {
                    lockPatternView.setDisplayMode(DisplayMode.Correct);
                    stage = CreatePatternStage.RETRY;
                    // Copies the cells into the existing list rather than keeping a reference to
                    // the listener's list.
                    pattern.clear();
                    pattern.addAll(list);
                    promptView.setText(getString(R.string.lock_view_pattern_recorded));
                    rightButton.setEnabled(true);
                    rightButton.setVisibility(View.VISIBLE);
                    // Drawing stays off until a button handler changes things, so a stray touch
                    // cannot overwrite the recorded pattern.
                    lockPatternView.setEnabled(false);

                } else {
                    lockPatternView.setDisplayMode(DisplayMode.Wrong);
                    stage = CreatePatternStage.RETRY;
                    leftButton.setEnabled(true);
                    promptView.setText(getString(R.string.lock_view_again_min_length));
                }
                break;
            case CONFIRM:

                // Cells are compared by row and column in drawing order, so the same cells drawn
                // in a different order do not match. A length mismatch fails without comparing any
                // cells.
                boolean matches = true;
                if (pattern.size() == list.size()) {
                    for (int j = 0; j < list.size(); j++) {
                        PatternCell oCell = (PatternCell) pattern.get(j);
                        PatternCell newCell = (PatternCell) list.get(j);
                        if ((oCell.getColumn() != newCell.getColumn()) || (oCell.getRow() != newCell.getRow())) {
                            matches = false;
                        }
                    }
                } else {
                    matches = false;
                }

                leftButton.setEnabled(true);

                if (matches) {
                    Intent resultData = new Intent();
                    resultData.putExtra("lock_type", getString(R.string.lock_type_pattern));
                    // The stored pattern is encoded, and it equals the new drawing at this point.
                    resultData.putExtra("lock_info", CellJsonCodec.toJson(pattern));
                    this.setResult(Activity.RESULT_OK, resultData);
                    finish();
                } else {
                    lockPatternView.setDisplayMode(DisplayMode.Wrong);
                    // On a mismatch the stage stays CONFIRM, so the next drawing is compared
                    // against the same stored pattern.
                    promptView.setText(getString(R.string.lock_view_sorry));
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back always ends with RESULT_CANCELED, so the caller gets a pattern only through the
        // CONFIRM match path.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.create_lock_pattern);

        mibetroApp = (Mibetro) getApplication();
        mibetroApp.analyticsTracker.trackScreen("CreateLockPatternDialog");

        pattern = new ArrayList();

        promptView = (TextView) findViewById(R.id.lock_view_prompt);
        promptView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/LoveYaLikeASister.ttf"));
        lockPatternView = (LockPatternView) findViewById(R.id.lock_view);
        lockPatternView.setOnPatternListener(this);

        leftButton = (Button) findViewById(R.id.lock_view_button_left);
        rightButton = (ImageView) findViewById(R.id.lock_view_button_right);
        showLabelWith(rightButton, findViewById(R.id.lock_view_button_right_label));
        // Hidden and disabled until a pattern is recorded. The pre-draw listener registered just
        // above hides its label as well.
        rightButton.setVisibility(View.INVISIBLE);
        rightButton.setEnabled(false);

        helpLayout = (RelativeLayout) findViewById(R.id.help_layout);

        backButton = findViewById(R.id.back_button);
        nextButton = findViewById(R.id.next_button);

        //show existing lock pattern if it exists
        if (this.getIntent().hasExtra("lock_info")) {
            // The decoded cells serve as both the animated preview and the reference pattern, and
            // drawing is disabled until the user leaves RESET.
            pattern = CellJsonCodec.fromJson(this.getIntent().getStringExtra("lock_info"));
            lockPatternView.setPattern(DisplayMode.Animate, pattern);
            stage = CreatePatternStage.RESET;
            lockPatternView.setEnabled(false);
            lockPatternView.setClickable(false);
        } else {

            // Without an existing pattern there is nothing to finish yet, so the next button is
            // faded and disabled.
            fadeOut(nextButton);
            stage = CreatePatternStage.CREATE;
        }

        // The click handlers are separate classes that receive this activity, so they can reach
        // its package-visible fields such as stage, pattern and the buttons.
        backButton.setOnClickListener(new PatternBackClickListener(this));
        leftButton.setOnClickListener(new PatternCancelClickListener(this));
        rightButton.setOnClickListener(new PatternStageClickListener(this));
        nextButton.setOnClickListener(new PatternDoneClickListener(this));

        // Runs last so the views reflect whichever stage the branch above chose.
        refreshState();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }
}
