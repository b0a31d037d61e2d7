/*
 * Shows a list of apps for the user to pick from, in a layout whose resource id the caller passes
 * as the "view_id" extra. The "app_list" extra of strings goes, with the application's
 * appInfoByPackage map, into a SimpleAppAdapter for the list with id application_list. Taps on
 * that list go to an AppSelectionItemClickListener that is given this activity. Back finishes the
 * activity with RESULT_CANCELED.
 */
package com.mibetro.sandbox.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.mibetro.sandbox.Mibetro;
import com.mibetro.sandbox.R;
import com.mibetro.sandbox.adapter.SimpleAppAdapter;

import java.util.ArrayList;

public class AppSelectionDialog extends Activity {
    
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private Mibetro app;
    
    SimpleAppAdapter appListAdapter;
    private Context context;

    @Override
    public void onBackPressed() {
        // The result is set before finish() so the caller receives RESULT_CANCELED for a back
        // press.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        app = (Mibetro) getApplication();        
        app.analyticsTracker.trackPageView("AppSelectionDialog");

        preferences = getSharedPreferences("MIBETRO_PREFS", MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Bundle extras = getIntent().getExtras();
        // The extras bundle must be present, and the chosen layout must contain application_list,
        // or the list lookup below returns null.
        setContentView(extras.getInt("view_id"));
        ArrayList<String> appList = extras.getStringArrayList("app_list"); 
        appListAdapter = new SimpleAppAdapter(context, app.appInfoByPackage, appList);
        ListView listView = (ListView) findViewById(R.id.application_list);
        listView.setAdapter(appListAdapter);
        listView.setOnItemClickListener(new AppSelectionItemClickListener(this));
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }

    
    
}
