/*
 * Lets the user choose between a grid display (selection 0) and a gallery display (selection 1),
 * highlighting the stored choice when it opens. Tapping either image, or the text image beside it,
 * saves that choice to the shared preferences, returns it as RESULT_OK with a "view_selection"
 * extra, and closes the screen. Tapping the background layouts cancels without saving. This
 * activity is the single click listener for all six views, and onClick tells them apart by view
 * id.
 */
package com.mibetro.sandbox.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mibetro.sandbox.Mibetro;
import com.mibetro.sandbox.R;

public class SandboxPrefsDialog extends Activity implements View.OnClickListener {
	/**
	 * 0 means grid and 1 means gallery; onCreate draws any value other than 0 as the gallery
	 * choice.
	 */
	private int viewSelection;
	
	private Handler handler = new SandboxPrefsHandler(this);
	private Mibetro mibetro;
	private Context context;
	private SharedPreferences prefs;
	private ImageView gridImage;
	private ImageView gridTextImage;
	private ImageView galleryImage;
	private ImageView galleryTextImage;
	private RelativeLayout clearLayout;
	private RelativeLayout rootLayout;
	private SharedPreferences.Editor prefsEditor;

	@Override
	public void onBackPressed() {
	  super.onBackPressed();
	  // Marks a back press as a cancel, the same result the background tap gives.
	  setResult(RESULT_CANCELED);
	}
	
	@Override
	public void onClick(View v) {
	  // Both the picture and the text of an option lead to the same branch, so either one picks
	  // it.
	  if (v.getId() == gridImage.getId() || v.getId() == gridTextImage.getId()) {
	    viewSelection = 0;
      gridImage.setImageDrawable(getResources().getDrawable(R.drawable.grid_view_example_selected));
      galleryImage.setImageDrawable(getResources().getDrawable(R.drawable.gallery_view_example));		    
	  } else if (v.getId() == galleryImage.getId() || v.getId() == galleryTextImage.getId()) {
      viewSelection = 1;
      gridImage.setImageDrawable(getResources().getDrawable(R.drawable.grid_view_example_));
      galleryImage.setImageDrawable(getResources().getDrawable(R.drawable.gallery_view_example_selected));		    
    } else {
      setResult(RESULT_CANCELED);
      finish();
      return;
	  }
	  
	  // Saves the choice before returning it, so the next time the screen opens it is highlighted;
	  // for example, tapping the gallery text stores 1 and returns 1.
	  prefsEditor.putInt(getString(R.string.sandbox_view_selection_key), viewSelection).commit();
    Intent result = new Intent();
    result.putExtra("view_selection", viewSelection);
    setResult(RESULT_OK, result);
    finish();
	}

	@Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      context = this;
      mibetro = ((Mibetro) getApplication());
      mibetro.analyticsTracker.trackPageView("SandboxPrefsDialog");
      
      prefs = getSharedPreferences("MIBETRO_PREFS", MODE_PRIVATE);
      prefsEditor = prefs.edit();    	

      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.sandbox_preferences);
      
      clearLayout = (RelativeLayout)findViewById(R.id.root_clear_layout);
      rootLayout = (RelativeLayout)findViewById(R.id.root_layout);
      
      gridImage = (ImageView)findViewById(R.id.grid_selection);
      galleryImage = (ImageView)findViewById(R.id.gallery_selection);
      
      gridTextImage = (ImageView)findViewById(R.id.grid_selection_textimg);
      galleryTextImage = (ImageView)findViewById(R.id.gallery_selection_textimg);
      
      // Both background layouts are registered too; they reach the cancel branch in onClick.
      clearLayout.setOnClickListener(this);
      rootLayout.setOnClickListener(this);
      
      gridImage.setOnClickListener(this);
      galleryImage.setOnClickListener(this);
      gridTextImage.setOnClickListener(this);
      galleryTextImage.setOnClickListener(this);
      
      // Falls back to 0 when nothing is stored yet, so grid is highlighted on first use.
      viewSelection = prefs.getInt(getString(R.string.sandbox_view_selection_key), 0);
      if (viewSelection == 0) {
        gridImage.setImageDrawable(getResources().getDrawable(R.drawable.grid_view_example_selected));
        galleryImage.setImageDrawable(getResources().getDrawable(R.drawable.gallery_view_example));
      } else {
        gridImage.setImageDrawable(getResources().getDrawable(R.drawable.grid_view_example_));
        galleryImage.setImageDrawable(getResources().getDrawable(R.drawable.gallery_view_example_selected));
      }
  }
}
