/*
 * Asks the user to redraw a stored lock pattern. onCreate decodes the pattern from the lock_info
 * extra and makes this activity the LockPatternView's listener. onPatternDetected then compares
 * the drawn cells with it and, on a match, returns RESULT_OK and closes. A receiver for the
 * SHOW_LAUNCHPAD broadcast lives from onCreate to onDestroy, and both pausing and stopping call
 * SandboxActivity.clearExternalLaunch.
 */
package com.mibetro.sandbox.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.sandbox.Mibetro;
import com.mibetro.sandbox.R;
import com.mibetro.sandbox.SandboxActivity;
import com.mibetro.sandbox.cache.CellJsonCodec;
import com.mibetro.sandbox.view.DisplayMode;
import com.mibetro.sandbox.view.LockPatternView;
import com.mibetro.sandbox.view.PatternCell;
import com.mibetro.sandbox.view.PatternListener;

import java.util.List;

public class UnlockDialog extends Activity implements PatternListener {

	private Mibetro app;
	/**
	 * The application context, used by ForgotPatternClickListener to build its input field.
	 */
	Context appContext;
	/**
	 * This activity as a Context, used by ForgotPatternClickListener to build its alert.
	 */
	Context activity;
	SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private LockPatternView lockView;
	private TextView promptText;
	/**
	 * The stored cells in drawing order, as decoded from lock_info.
	 */
	private List pattern;
	private int failedAttempts = 0;
	boolean unlocked = false;

	private final BroadcastReceiver showLaunchpadReceiver = new UnlockReceiver(this);

	@Override
	public final void onPatternStarted()
	{
		// Replaces the initial unlock prompt while a pattern is being drawn.
		this.promptText.setText(this.getString(R.string.lock_view_release_whendone));
	}

	@Override
	public final void onPatternDetected(List pPatternCells)
	{
		// Starts true, and any position whose row or column differs sets it false; the ternary
		// then keeps it false. Stored (0,0),(0,1) against drawn (0,0),(1,1) fails at the second
		// cell. A drawn pattern of a different length fails without any cells being compared.
		boolean success = true;

		if (pattern.size() == pPatternCells.size())
		{
			for (int i = 0; i < pPatternCells.size(); i++)
			{
				PatternCell cell1 = (PatternCell) this.pattern.get(i);
				PatternCell cell2 = (PatternCell) pPatternCells.get(i);
				success = cell1.getColumn() == cell2.getColumn() && cell1.getRow() == cell2.getRow() ? success : false;
			}
		}
		else
		{
			success = false;
		}

		if(success) {
			this.lockView.setDisplayMode(DisplayMode.Correct);
			// The result is set before finish so that the caller receives RESULT_OK.
			this.setResult(RESULT_OK);
			this.finish();
		}
		else {
			failedAttempts++;
			// a wrong pattern closes the dialog without a result
			if(failedAttempts > 0) {
				this.finish();
			}
			else {
				this.lockView.setDisplayMode(DisplayMode.Wrong);
				this.promptText.setText(this.getString(R.string.lock_view_sorry));
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.unlock_dialog);
		this.app = (Mibetro) this.getApplication();
		this.appContext = this.app.getApplicationContext(); 

		this.activity = this;

		prefs = getSharedPreferences("MIBETRO_PREFS", MODE_PRIVATE);
		this.prefsEditor = prefs.edit();

		// Registered here and unregistered in onDestroy. The two calls must stay paired, because
		// unregistering a receiver that was never registered throws.
		IntentFilter filt = new IntentFilter("com.mibetro.sandbox.SHOW_LAUNCHPAD");
		this.registerReceiver(showLaunchpadReceiver, filt);

		// The intent must carry extras that include lock_info, because getExtras returns null when
		// there are none.
		this.pattern = CellJsonCodec.fromJson(getIntent().getExtras().getString("lock_info"));
		this.promptText = (TextView)this.findViewById(R.id.lock_view_prompt);
		this.promptText.setText(this.getString(R.string.unlock_prompt));
		this.lockView = (LockPatternView)this.findViewById(R.id.lock_view);
		this.lockView.setOnPatternListener(this);

		ImageView closeButton =(ImageView)this.findViewById(R.id.back_button);
		closeButton.setOnClickListener(new UnlockCloseListener(this));

		View forgotButton = this.findViewById(R.id.forgot_pattern_button); 

		// Show the "Forgot Pattern?" button only when explicitly requested
		if (getIntent().hasExtra("show_forgotbutton") && getIntent().getBooleanExtra("show_forgotbutton", false) == true)
		{
			forgotButton.setVisibility(ImageView.VISIBLE);
			forgotButton.setOnClickListener(new ForgotPatternClickListener(this));
		}

		// Dims whatever lies behind the window by half and asks for it to be blurred.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount=0.5f;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
	}

	@Override
	public void onDestroy()
	{
		// Unregisters before super.onDestroy, pairing with the registration in onCreate.
		this.unregisterReceiver(showLaunchpadReceiver);			
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SandboxActivity.clearExternalLaunch();
	}

	@Override
	protected void onStop() {
		super.onStop();
		SandboxActivity.clearExternalLaunch();
	}
}
