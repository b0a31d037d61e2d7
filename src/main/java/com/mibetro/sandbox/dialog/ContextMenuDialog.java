/*
 * Shows a popup menu of share, post, block and launch buttons at a screen position given by the
 * launching intent. The "y_coord" extra becomes the menu's top margin and "x_coord" the left
 * margin of both arrows, while the presence of a "top" key picks which arrow is shown. One
 * MenuClickListener serves the full-screen root, the menu body and all four buttons, so taps
 * inside and outside the menu reach the same listener. The MenuHandler in handler is given this
 * activity.
 */
package com.mibetro.sandbox.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.mibetro.sandbox.R;

public class ContextMenuDialog extends Activity {

    int menuPosition;

    private RelativeLayout topArrowLayout;
    private RelativeLayout bottomArrowLayout;
    private RelativeLayout menuLayout;
    private RelativeLayout rootLayout;
    Button shareButton;
    Button postButton;
    Button blockButton;
    Button launchButton;

    Handler handler = new MenuHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = this.getIntent().getExtras();
        // getInt yields 0 for a missing coordinate, which puts the menu or arrows at the parent's
        // edge. The extras bundle itself must exist.
        int yCoord = extras.getInt("y_coord");
        int xCoord = extras.getInt("x_coord");
        this.setContentView(R.layout.context_menu);
        // Filling the window lets the root layout, and with it the shared click listener, cover
        // the whole screen.
        this.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        MenuClickListener menuClickListener = new MenuClickListener(this);
        topArrowLayout = (RelativeLayout) findViewById(R.id.context_arrow_top);
        bottomArrowLayout = (RelativeLayout) findViewById(R.id.context_arrow_bottom);
        // show the arrow on the side the menu was opened from
        if (extras.containsKey("top")) {
            // Only the key's presence counts; its value is never read.
            topArrowLayout.setVisibility(View.VISIBLE);
            bottomArrowLayout.setVisibility(View.GONE);
        } else {
            topArrowLayout.setVisibility(View.GONE);
            bottomArrowLayout.setVisibility(View.VISIBLE);
        }
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        rootLayout.setOnClickListener(menuClickListener);
        menuLayout = (RelativeLayout) findViewById(R.id.context_menu_layout);
        menuLayout.setOnClickListener(menuClickListener);
        shareButton = (Button) findViewById(R.id.menu_share);
        shareButton.setOnClickListener(menuClickListener);
        postButton = (Button) findViewById(R.id.menu_post);
        postButton.setOnClickListener(menuClickListener);
        blockButton = (Button) findViewById(R.id.menu_block);
        blockButton.setOnClickListener(menuClickListener);
        launchButton = (Button) findViewById(R.id.menu_launch);
        launchButton.setOnClickListener(menuClickListener);
        // Margins are in pixels as passed in: a y_coord of 300 puts the menu's top 300 px below
        // its parent's top. The casts need the views to sit in RelativeLayout parents.
        LayoutParams layoutParams = (LayoutParams) menuLayout.getLayoutParams();
        layoutParams.topMargin = yCoord;
        menuLayout.setLayoutParams(layoutParams);
        // Both arrows get the same left margin, so whichever one is visible lines up with x_coord.
        layoutParams = (LayoutParams) bottomArrowLayout.getLayoutParams();
        layoutParams.leftMargin = xCoord;
        bottomArrowLayout.setLayoutParams(layoutParams);
        layoutParams = (LayoutParams) topArrowLayout.getLayoutParams();
        layoutParams.leftMargin = xCoord;
        topArrowLayout.setLayoutParams(layoutParams);
    }
}
