/*
 * Lets the user confirm which account identity to hand back to the calling activity, and returns
 * it as a JSON string in the result intent. onCreate builds the screen, collects the device's
 * Google account names, attaches click listeners that receive this activity, and registers a
 * broadcast receiver. The receiver stays registered until onDestroy removes it. When an account
 * choice comes back under request code 0 with RESULT_OK, the chosen name becomes the preferred
 * account and sendAccountResult finishes the activity with the result. The package-private fields
 * are the state that the activity and its helper listeners and receiver read and change between
 * these steps.
 */
package com.mibetro.sandbox;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Any caller that starts this activity for a result gets back one string extra holding a JSON
 * object with a "google_emails" array and, when a Facebook id is present, a "facebook" object.
 */
public class SelectAccount extends Activity {
	/**
	 * Static, so the count is shared by every instance of this activity and lasts for the life of
	 * the process, not just one screen.
	 */
	static int termsViewCount = 0; 

	private ImageView continueButton;
	Context context;
	/**
	 * Filled once in onCreate and never empty, because getGoogleAccounts adds a fallback entry
	 * when no Google account exists; sendAccountResult iterates it without a null check.
	 */
	String[] googleAccounts;
	/**
	 * When set, this name is placed first in the returned list and removed from its later
	 * position.
	 */
	String preferredAccount; 
	private String selectedAccount;
	/**
	 * When non-null, sendAccountResult adds a "facebook" object carrying this id and
	 * facebookEmail.
	 */
	private String facebookId;
	private String facebookEmail;
	
	/**
	 * Cleared whenever the activity resumes.
	 */
	boolean awaitingResult = false;
	
	Mibetro mibetroApp;
	private TextView termsTextView;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Reset to false when the request-code-0 choice ends without RESULT_OK.
	 */
	boolean permissionGranted = false;
	private com.facebook.android.Facebook authClient;
	/**
	 * Built with this activity at field initialisation. It is registered in onCreate and
	 * unregistered in onDestroy, so those two calls must stay paired.
	 */
	private final BroadcastReceiver authReceiver = new AccountManagerReceiver(this);
	
	
	/**
	 * Contains HTML markup (bold tags, line breaks and &quot; entities), so it only displays as
	 * intended when rendered as HTML rather than set as plain text.
	 */
	String privacyPolicyText = "<b>1. The Information We " +
			"Collect</b><br>As described in this Privacy Policy, we directly collect from family " +
			"users during our initial registration process a parent's email address. " +
			"When a Kinplay family registrant acquires a paid membership, we " +
			"may collect additional personally identifiable information (&quot;PII&quot;) " +
			"from the registrant's parent. The types of PII that may be collected " +
			"at that time include the parent's full name, email address, and credit " +
			"card billing information including mailing address. The Kinplay " +
			"website and mobile applications do not condition a child's " +
			"participation in an online activity on the child providing more personal information " +
				"than is reasonably necessary for that activity." +
			"<br>The Kinplay website " +
			"and mobile applications require family users to provide a parent's" +
			" valid email address in order to register on the website and mobile applications. We use " +
			"this information to send the parent a message that can be used " +
			"to activate the Kinplay account, approve and activate connections to other families in your Kinplay Neighborhood, " +
			"to notify the parent about " +
			"our privacy practices, to send the parent communications either " +
			"about the family.s Kinplay accounts or about features of our " +
			"Web site and mobile applications, and for the other purposes described in this " +
			"Privacy Policy. This email address is correlated with the family " +
			"account user name and the parent's individual user account." +
			"<br>We may also request a user name and email address when a user " +
			"submits a form through the &quot;Contact Us&quot; portion of the Kinplay website so " +
			"that we may respond to the inquiry. We collect the e-mail address " +
			"for the sole purpose of responding directly on a one-time basis to a specific " +
			"inquiry." +
			"<br>For some of our online activities - such as polls or " +
			"surveys - we may ask users to provide information that is not " +
			"personally identifiable, such as country of residence or a visitor's " +
			"favorite food. We also enable users to chat within the family account " +
			"online through our website and through mobile applications, but we limit chat to " +
			"members within the individual family account. Nonetheless, if you use the the website and disclose " +
			"personally identifiable information, you should be aware that such " +
			"information could be read, collected or used by other users. We are " +
			"not responsible for the personally identifiable information you choose to " +
			"submit through the chat function. Finally, we may offer blogs or other " +
			"Public Forums (as defined in the Terms of Use governing the website (the &quot;Terms of " +
			"Use&quot;)), as well as other features in which you may provide us " +
			"with Submissions (as defined in the Terms of Use), but we take measures so that " +
			"users cannot communicate personal information through these Public Forums. If you use a Public Forum " +
			"on this website, and disclose personally identifiable information, you " +
			"should be aware that such information could be read, collected or " +
			"used by other users. We are not responsible for the " +
			"personally identifiable information you choose to submit in these Public Forums." +
			"<br>Additionally, when visitors come " +
			"to our site, we may passively collect certain non-personally " +
			"identifiable computer information, such as the type of computer " +
			"operating system (e.g., Windows XP or Mac OS), the user's " +
			"IP Address, the web browser (e.g., Netscape, Internet Explorer) being " +
			"used, the frequency with which guests visit various parts of our " +
			"sites, and information regarding the Internet service provider, " +
			"in order to make our sites more interesting and useful to you " +
			"and for various purposes related to our business." +
			" We may collect " +
			"this non-personally identifiable information through the use of software " +
			"technologies such as unique identifiers or &quot;cookies.&quot; Cookies are" +
			" small text files that we place in visitors' computer browsers " +
			"to store their preferences. You can choose to have your computer " +
			"warn you each time a cookie is being sent, or you can choose " +
			"to turn off all cookies. You do this through your browser " +
			"(like Netscape Navigator or Internet Explorer) settings. Each browser " +
			"is a little different, so look at your browser Help menu " +
			"to learn the correct way to modify your cookies. " +
			"If you turn " +
			"cookies off, you won't have access to many features that make your " +
			"Web experience smoother, and some of our services may not function properly." +
			"<br>Finally, we collect financial information as set out in Section 5 of this Privacy Policy. We do not use this financial information for any purpose " +
			"other than processing payments to Kinplay. The financial information " +
			"that you enter to purchase a membership is not stored by Kinplay, " +
			"but, instead, is retained by our payments processing vendor " +
			"for the purpose of processing credit card payments made to Kinplay." +
			"<br>If personal information is not provided to us, " +
			"then Kinplay may not agree to Kinplay membership and may not be able to provide access " +
			"to certain content and functionality on the Kinplay website and mobile applicatoins, " +
			"or to provide other information, products or services which may be requested." +
			
			"<br><br><b>2. How We Use, Disclose, and Store the Information We Collect</b>" +
			"<br>In addition to the purposes described in Section 1, we may " +
			"actively collect and use email addresses and user names to " +
			"track usage and to ensure users are following the site's Terms of Use. " +
			"In addition, we may use an email address and user name to ban a " +
			"user temporarily or permanently from the Kinplay website if that " +
			"user engages in inappropriate conduct on the site." +
			" We may also use email addresses " +
			"and user names to enable parents to review PII that the family " +
			"users have submitted to the Kinplay website and to provide notification " +
			"regarding the site, such as any future amendments to this Privacy Policy. " +
			"We also may use information in the aggregate to analyze site usage, " +
			"as well as to offer products, programs, or services." +
			"<br>We may disclose information where we are required to do so by law, for example, in response to a court order or a subpoena, or where we disclose " +
			"information to service providers or other group companies who provide support for the operations of our website " +
			"and who do not use or disclose the information for any other purpose. To the " +
			"extent permitted by applicable law, we also may disclose PII " +
			"in response to a law enforcement agency's or other public " +
			"agency's (including schools or children services) request or if we feel that such disclosure may " +
			"prevent the instigation of a crime, facilitate an investigation related " +
			"to public safety or protect the safety of a child using our website, protect the " +
			"security or integrity of our website, or enable us to take " +
			"precautions against liability." +
			"<br>If we sell all or part of our business or " +
			"make a sale or transfer of our assets or are otherwise involved " +
			"in a merger or business transfer, we may transfer PII " +
			"to a third party as part of that transaction, to the extent permitted by applicable law." +
			"<br>Finally, we may transfer PII and store it outside of the jurisdiction in which a member of Kinplay is located. " +
			"As set out above, Kinplay is operating from the United States of America, which was recognized as a country providing an adequate level of protection " +
			"by European Commission, so that the information we collect will be mainly processed and stored there." +
			
			"<br><br><b>3. Collection of Information for Third-Party Sites and Sponsors</b><br>We do " +
			"not allow third-party companies to solicit or advertise to our users. Our intention is to keep Kinplay free from " +
			"any of this sort of direct advertising." +
			
			"<br><br><b>4. Security</b><br>" +
			"" +
			"The security of your personal information is important to us. " +
			"We have put in place appropriate physical, electronic, and " +
			"managerial procedures to safeguard and help prevent unauthorized access, " +
			"maintain data security, and correctly use the information we collect online." +
			"<br><br><b>5. Financial Information</b>" +
			"<br>As noted in Section 1, if you decide to purchase a membership, " +
			"the parent's full name, email address, credit card billing information including mailing address " +
			"will be required at the time of purchase. That information is not stored by Kinplay, and, instead, is " +
			"collected and stored by our payments processing vendor for " +
			"the purpose of processing payments made to Kinplay. That information is safeguarded with " +
			"appropriate security, and it will not be used for other purposes. Furthermore, our payments processing vendor " +
			"has agreed to maintain the confidentiality, security, and integrity of the " +
			"personal and financial information it obtains from the " +
			"Kinplay website, and only to use this information on our behalf. " +
			"Our financial institution is bound by all applicable privacy laws relating to " +
			"the provision of financial services." +
			"<br><b>6. Access to Information, and Objection to Information Collection and Retention</b>" +
			"<br>" +
			"<br>Please contact our Privacy Director as provided in Section 7 if you would like to access " +
			"the PII that we have collected online from you or your child, " +
			"correct factual errors in such information, request to have " +
			"this information deleted, or request that we no longer " +
			"collect or maintain such information.?Please be sure to include your email address " +
			"and a telephone number where we can reach you. " +
			"To protect you and your child's privacy and security, " +
			"we will take reasonable steps to help verify your " +
			"identity before granting you access to the personal " +
			"information that we collect and maintain about you, your family or your child." +
			
			"<br><br><b>7. Contact Us</b><br>" +
			"If you have questions or wish to send us comments about this Privacy " +
			"Policy, please send an e-mail with your questions or comments to info@kinplay.example " +
			"or write us:" +
			"<br>Kinplay Inc." +
			"<br>Attention Privacy Department" +
			"<br>Suite 100 - 123 Example Road" +
			"<br>Springfield, Example State, 00000-0000" +
			"<br>USA" +
			"<br><br>Please be assured that any personal information that " +
			"you provide in communications to the above e-mail and postal mail " +
			"addresses will not be used to send you promotional materials, unless you " +
			"so request." +
			"<br><br><b>8. A Final Note to Parents</b>" +
			"<br>The Internet offers a world of opportunity for families and" +
			" children. Your guidance and involvement are essential to " +
			"help ensure that your family and children have a safe " +
			"and rewarding online experience. We encourage you to visit " +
			"the GetNetWise.org site and look through the " +
			"&quot;Kids Safety&quot; section together. Your efforts to instill responsible " +
			"information practices will help steer your children to age-appropriate " +
			"sites and will go a long way toward ensuring that your family and " +
			"children have enriching experiences online." +
			"<br><br><b>9. Effective Date</b>" +
			"<br>" +
			"Kinplay requires that you respect the Kinplay online community as well as other individuals " +
			"participating in using the Kinplay Services. Your conduct should be guided by common sense and basic etiquette. " +
			"To further these common goals, when posting Submissions to or otherwise using this Site and/or the Kinplay Services, " +
			"you agree not to, without limitation:?Post Submissions or any other content that is false harmful or illegal.";
	
	
	/**
	 * Returns null when the package manager cannot find this app's own package, so callers must
	 * handle null. GET_ACTIVITIES also fills in the activities array of the returned info.
	 */
	final PackageInfo getOwnPackageInfo() {
		PackageInfo packageInfo = null;
		try {
			packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo;
	}
	
	
	/**
	 * Orders the names with the preferred one first. For example, googleAccounts {a, b, c} with
	 * preferredAccount b gives [b, a, c]. If the preferred name is not among googleAccounts, it is
	 * still put first and all the others follow, giving four entries.
	 */
	final void sendAccountResult() {
		ArrayList<String> resultEmailList = new ArrayList<String>();
    	
    	if (preferredAccount != null) {
    		resultEmailList.add(preferredAccount);
    		for (String address : googleAccounts) {
    			// Skips every copy of the preferred name, so it appears only once even if the
    			// array holds duplicates of it.
    			if (!address.equals(preferredAccount)) {
    				resultEmailList.add(address);
    			}
    		}
    	} else {
    		// With no preferred account, the names keep the order getGoogleAccounts produced.
    		Collections.addAll(resultEmailList, googleAccounts);
    	}
    	
    	JSONArray emailJSONArray = new JSONArray();
    	for (String email : resultEmailList) {
    		emailJSONArray.put(email);
    	}
    	
    	JSONObject resultJSON = new JSONObject();
    	// A JSONException is only logged. The intent is still sent, carrying whatever keys were
    	// added before the failure.
    	try {
    		resultJSON.put("google_emails", emailJSONArray);
    		
    		if (facebookId != null) {
    			JSONObject facebook = new JSONObject();
    			facebook.put("id", facebookId);
    			// Android's JSONObject.put removes the key when the value is null, so a null
    			// facebookEmail leaves the "facebook" object with only "id".
    			facebook.put("email", facebookEmail);
    			resultJSON.put("facebook", facebook);
    		}
    		
    	} catch (JSONException e) {
        	e.printStackTrace();
        }
    	
        Intent intent = new Intent();
        // The extra's key comes from a string resource, so the caller must read it with the same
        // resource to find the JSON.
        intent.putExtra(getString(R.string.account_selection_key), resultJSON.toString());
        setResult(RESULT_OK, intent);
        // Sets RESULT_OK before finishing, so the caller always receives this intent instead of a
        // cancelled result.
        finish();
	}
	
	
	/**
	 * Keeps only accounts whose type is "com.google" and returns their names, which are used as
	 * email addresses. The returned array always has at least one entry.
	 */
	private String[] getGoogleAccounts() {
		ArrayList<String> result = new ArrayList<String>();
		
		AccountManager aM = AccountManager.get(this);
		Account[] accounts = aM.getAccounts();
		for (Account a : accounts) {
		    if (a.type.equals("com.google")) {
		        String possibleEmail = a.name;
		        result.add(possibleEmail);
		    }
		}
		
		// Without a Google account, fall back to an address built from the device id
		if (result.size() == 0) {
			final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			result.add(androidId + "@" + "kinplay.example");
		}
		
		// Copies into an array sized exactly to the list, so it contains no trailing nulls.
		String[] accountNames = new String[result.size()];
		result.toArray(accountNames);
		return accountNames;
	}
    
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
	         Intent data) {
	    // Request code 0 is the account choice. Its "account_name" extra becomes both the selected
	    // and the preferred account, and sendAccountResult then finishes this screen.
	    if (resultCode == RESULT_OK) {
	        switch (requestCode) {
	        case 0:
	            selectedAccount = data.getStringExtra("account_name");
	            preferredAccount = selectedAccount;
	            sendAccountResult();
	            break;
	        }
	    } else if (requestCode == 0) {
	        // The choice was cancelled: Let's Go opens it again.
	        permissionGranted = false;
	    }
	    // Every result, including request code 0, is also passed to the Facebook client so that
	    // its own login flow can complete. A NullPointerException from this call is swallowed, so
	    // result handling here is never interrupted by it.
	    try {
        	authClient.authorizeCallback(requestCode, resultCode, data);
        } catch (NullPointerException e) {
        }
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_screen);
		// Must be assigned before getGoogleAccounts runs below, because that method uses this
		// field.
		context = this;
		// The Facebook client is created with the app id from resources. onActivityResult relies
		// on it to process login results.
		authClient = new com.facebook.android.Facebook(getString(R.string.facebook_app_id));
		
		// The preferences file is private to this app. A single editor is kept for the activity's
		// lifetime, and its changes only persist once commit or apply is called on it.
		prefs = context.getSharedPreferences("MIBETRO_PREFS", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		      
		// The application object must be a Mibetro instance, or this cast throws ClassCastException
		// before the screen is set up.
		mibetroApp = (Mibetro) getApplication();
		      
		termsTextView = (TextView) findViewById(R.id.tos_about_text);
		SpannableString tacContent = new SpannableString(getText(R.string.terms_of_service));
		// Underlines the whole terms text so it reads as a link. The listener attached below
		// handles the tap.
		tacContent.setSpan(new UnderlineSpan(),0,tacContent.length(),0);
		termsTextView.setText(tacContent);
		termsTextView.setOnClickListener(new TermsOfServiceClickListener(this));	          
		     
		// Depends on mibetroApp being assigned above.
		mibetroApp.analyticsTracker.trackScreen("SelectAccount");
		
	    // Collected once per creation. Accounts added while the screen is open are not seen until
	    // the activity is created again.
	    this.googleAccounts = this.getGoogleAccounts();
        
        this.continueButton = (ImageView) findViewById(R.id.continue_button);
        // The Let's Go listener receives this activity, so it can read and change the
        // package-private state above.
        this.continueButton.setOnClickListener(new LetsGoClickListener(this));
	    
	    // Listens for the "com.google.ctp.AUTH_PERMISSION" action until onDestroy. Unregistering
	    // without this registration throws IllegalArgumentException, so these two calls must stay
	    // paired.
	    this.registerReceiver(this.authReceiver, new IntentFilter("com.google.ctp.AUTH_PERMISSION"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.setup_menu, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

	@Override
	public void onDestroy() {
		// Unregistered before super.onDestroy so the receiver is not leaked past this activity.
		this.unregisterReceiver(this.authReceiver);
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Any pending-result flag is dropped each time the activity comes back to the foreground.
		if (this.awaitingResult)this.awaitingResult = false;
	}
}
