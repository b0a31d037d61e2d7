/*
 * Asks the user for a beta code. onCreate first loads a fixed table of accepted code strings into
 * validCodes, then shows the entry field and the apply button. A BetaCodeWatcher on the field and
 * a BetaApplyClickListener on the button each receive this activity. Through it they can reach the
 * package-visible validCodes and preferencesEditor.
 */
package com.mibetro.sandbox.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.mibetro.sandbox.Mibetro;
import com.mibetro.sandbox.R;

import java.util.HashMap;

public class BetaConfirmDialog extends Activity {
    
    private SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    Mibetro app;
    private Context context;
    private EditText codeEntry;
    private ImageView applyButton;
    /**
     * Raw map from a code string to true. Only the keys carry meaning, since every value put into
     * it is true.
     */
    HashMap validCodes = new HashMap();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        app = (Mibetro) getApplication();
        // The table is filled before the listeners are attached at the end of onCreate, so it is
        // complete before any typing or tap can reach them.
        validCodes.put("9382", true);
        validCodes.put("3452", true);
        validCodes.put("3509", true);
        validCodes.put("7093", true);
        validCodes.put("4759", true);
        validCodes.put("8720", true);
        validCodes.put("9843", true);
        validCodes.put("0958", true);
        validCodes.put("0039", true);
        validCodes.put("4850", true);
        validCodes.put("3985", true);
        preferences = getSharedPreferences("MIBETRO_PREFS", MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        // This must precede setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.beta_confirm_dialog);
        codeEntry = (EditText) findViewById(R.id.beta_code_entry);
        applyButton = (ImageView) findViewById(R.id.beta_apply_button);
        codeEntry.addTextChangedListener(new BetaCodeWatcher(this));
        applyButton.setOnClickListener(new BetaApplyClickListener(this));
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
}
