/*
 * Handles account-setup replies for the SetupAccount activity. Message 13 carries the account
 * request's error flag and result text. It logs the elapsed load time and checks the result, then
 * either finishes with RESULT_OK or marks the user logged in; on any error it shows a toast and
 * finishes with RESULT_CANCELED. Message 15 logs a login error and schedules a retry.
 */
package com.mibetro.sandbox;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONTokener;

final class SetupAccountHandler extends Handler {
	final SetupAccount setupAccount;
	
	SetupAccountHandler(SetupAccount setupAccount) {
		this.setupAccount = setupAccount;
	}
	
    @Override    
    public final void handleMessage(Message msg) {        
    	boolean error;

        switch(msg.what) {
        case 13:
        	// Milliseconds since setupAccount.startTime, narrowed to int for the analytics value.
        	final int loadTime = (int) (System.currentTimeMillis() - setupAccount.startTime);
        	setupAccount.app.analyticsTracker.trackEvent("Timing",
        			"Setup Account",
        			"Time to load account", loadTime);
        	
        	error = msg.getData().getBoolean("error");
			String result = msg.getData().getString("result");

            try {		
            	// When the reply already reports an error, nothing in the try block runs, and the
            	// finally block still shows the toast and cancels.
            	if (!error) {
            		// only checks that the result parses as JSON
            		new JSONTokener(result).nextValue();
            		
            		Boolean tutorialCompleted = setupAccount.prefs.getBoolean(setupAccount.getString(R.string.tutorial_completed), false);
            		
            		// A finished tutorial ends the activity with RESULT_OK; otherwise the activity
            		// stays open after setLoggedIn.
            		if(tutorialCompleted) {
            				setupAccount.setResult(Activity.RESULT_OK);
                    		setupAccount.finish();
            		}
            		else {
            			SetupAccount.setLoggedIn();
            		}
            	}            	
            } catch (JSONException e) {
            	error = true;
                
                e.printStackTrace();
            } catch (ClassCastException e) {
            	error = true;
                
                e.printStackTrace();
            } finally {
            	if(error) {
            		Toast.makeText(setupAccount.appContext, 
            				"There was an error setting up your account, please try again later", 
            				Toast.LENGTH_LONG).show();
            		
            		setupAccount.setResult(Activity.RESULT_CANCELED);
                	setupAccount.finish();
            	} 
            }
            
            break;
        case 15:
       		setupAccount.app.analyticsTracker.trackEvent("Setup", "Login Error", "Time to load account", 0);
       		
        	// try again
        	setupAccount.handler.postDelayed(new RetryInitRunnable(this), SetupAccount.retryDelayMillis);
        	
        	break;
        default:
        	// do nothing
        	break;
        }
    }
}
