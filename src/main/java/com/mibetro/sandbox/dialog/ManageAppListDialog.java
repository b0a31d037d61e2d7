/*
 * Sets up a full-screen, untitled window around an application list, records a page view, and
 * starts a LoadAppListTask to fill that list in the background. The update and cancel buttons, the
 * task and the handler each receive this activity, so they work through its package-visible fields
 * rather than through return values. Whenever the window gains focus, a progress image starts
 * spinning.
 */
package com.mibetro.sandbox.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mibetro.sandbox.Mibetro;
import com.mibetro.sandbox.R;
import com.mibetro.sandbox.adapter.AppSelectionAdapter;

import java.util.ArrayList;
import java.util.Set;

public class ManageAppListDialog extends Activity {

  Mibetro mibetro;
  
  private TextView detailsText;
  ListView applicationList;
  AppSelectionAdapter appAdapter;
  
  ArrayList appNames;
  ArrayList apps;
  Set selectedPackages;
  
  Context context;

  ImageView progressView;
  private RotateAnimation spinAnimation;
  
  /**
   * The handler is built during field initialization, so it already holds this activity before
   * onCreate runs.
   */
  private Handler handler = new ManageAppListHandler(this);
  
  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      context = this;
      
      // A window feature must be requested before setContentView, or Android throws.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.app_manage_list);
      // Widens and heightens the window to fill its parent in both directions.
      getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
      detailsText = (TextView)findViewById(R.id.details_text);
      applicationList = (ListView)findViewById(R.id.application_list);

      mibetro = ((Mibetro) getApplication());
      mibetro.analyticsTracker.trackPageView("ManageAppListDialog");
      
      // Both lists exist, though empty, before the task is started below.
      appNames = new ArrayList();
      apps = new ArrayList();
      
      findViewById(R.id.update_button).setOnClickListener(new SaveAppListClickListener(this));
      findViewById(R.id.cancel_button).setOnClickListener(new ManageAppListCancelListener(this));

      // The task starts last, once the views, lists and button listeners are all in place.
      new LoadAppListTask(this).execute();
  }
  
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Focus can return several times, so a new animation is built and started on each gain; the
    // 0.5 pivots turn the image about its own centre.
    if (hasFocus) {
      progressView = (ImageView)findViewById(R.id.progress_view);
      spinAnimation = new RotateAnimation(0, 360,
          Animation.RELATIVE_TO_SELF, 0.5f,
          Animation.RELATIVE_TO_SELF, 0.5f);      
      // One full 360-degree turn every 1000 ms, repeated without end.
      spinAnimation.setDuration(1000);
      spinAnimation.setRepeatCount(Animation.INFINITE);
      progressView.startAnimation(spinAnimation);      
    }  
  }  
}
