/*
 * Shows whichever layout the caller names in the "view_id" extra. Its okay button or a back press
 * then stores true under the preference key named by the "finished_key" extra and closes the
 * screen.
 */
package com.mibetro.sandbox.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.mibetro.sandbox.Mibetro;
import com.mibetro.sandbox.R;

public class MoreInfoDialog extends Activity {

  private Mibetro mibetro;
  
  private SharedPreferences prefs;
  private SharedPreferences.Editor prefsEditor;

  private String finishedKey;
  private ImageView okayButton;
  private Context context;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      context = this;
      mibetro = (Mibetro) getApplication();
      
      prefs = getSharedPreferences("MIBETRO_PREFS", MODE_PRIVATE);
      prefsEditor = prefs.edit();
      
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      
      Bundle extras = getIntent().getExtras();
      // The starting intent must carry extras, because both values are read without a null check.
      int layoutId = extras.getInt("view_id");
      finishedKey = extras.getString("finished_key");

      setContentView(layoutId);
      
      okayButton = (ImageView)findViewById(R.id.okay_button);
      okayButton.setOnClickListener(new MoreInfoClickListener(this));
  }
  
  /**
   * Commits the flag before closing, so the write has finished when the activity ends.
   */
  final void markFinished() {
    prefsEditor.putBoolean(finishedKey, true).commit();
    finish();
  }
  @Override
  public void onBackPressed() {
    markFinished();
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
  }
}
