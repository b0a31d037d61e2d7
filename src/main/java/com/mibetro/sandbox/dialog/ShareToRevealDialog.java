/*
 * Shows a share prompt tied to unlocking one item. The caller passes the item's description, which
 * is shown as the text, and its key under unlock_item, which goes to the
 * ShareToRevealClickListener on the share button. The page view and back-press cancels are
 * reported to analytics.
 */
package com.mibetro.sandbox.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.sandbox.R;

import java.util.HashMap;

public class ShareToRevealDialog extends ShareBase {

	Context context;
	private ImageView shareButton;
	private TextView descriptionText;
	
	private HashMap pendingValues = new HashMap();
	
	@Override
	public void onBackPressed() {
		// Tracked before super, because super finishes the activity.
		mibetro.analyticsTracker.trackEvent("Incentivized Share", "Share Sandbox Cancelled", "Email",1); 
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_to_reveal_app_dialog);

		mibetro.analyticsTracker.trackPageView("ShareToRevealDialog");
		
		descriptionText = (TextView) findViewById(R.id.description_text);
		descriptionText.setText(getIntent().getStringExtra("unlock_item_desc"));
		
		// Read once here; if the extra is missing, the listener gets a null key.
		final String unlockItemKey = getIntent().getStringExtra("unlock_item");
		
		shareButton = (ImageView) findViewById(R.id.share_sandbox_button);
		shareButton.setOnClickListener(new ShareToRevealClickListener(this, unlockItemKey));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
