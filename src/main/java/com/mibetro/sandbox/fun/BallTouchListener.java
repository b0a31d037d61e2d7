/*
 * Touch and grid-click handling for the bouncing-ball sandbox, writing straight into shared
 * BouncySandbox fields. A grid tap hides the tapped tile, plays a drop sound and launches a ball
 * from the tile's screen position. A press still held after 750 ms, checked by HoldCheckRunnable
 * through the sandbox handler, starts the sandbox's sound player until the finger lifts.
 */
package com.mibetro.sandbox.fun;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.mibetro.sandbox.R;
import com.mibetro.sandbox.data.AppEntry;

final class BallTouchListener
implements View.OnTouchListener, AdapterView.OnItemClickListener {
	
	final BouncySandbox sandbox;

	@Override
	public final void onItemClick(AdapterView<?> parent,
								  View view, 
								  int position, 
								  long id) {
		this.sandbox.selectedIndex = position;
		this.sandbox.selectedEntry = (AppEntry) parent.getItemAtPosition(position);
		
		view.setVisibility(View.INVISIBLE);
		
		MediaPlayer soundPlayer = MediaPlayer.create(sandbox.getBaseContext(), R.raw.waterdrop);
        
        // create returns null when the clip cannot be opened; the ball is still made, silently.
        if (null != soundPlayer) {
	        soundPlayer.setVolume(1.0F, 1.0F);
        
	        soundPlayer.start();
	    
		    soundPlayer.setOnCompletionListener(new PlayerReleaseListener(this));
        }
		
		// Clamps the slot to 19, so once 20 balls exist each new tap reuses the last slot:
		// ballCount 20 becomes 19, that ball is reset, and the increment brings the count back to
		// 20.
		this.sandbox.ballCount = Math.min(19, this.sandbox.ballCount);
		this.sandbox.ballActive[this.sandbox.ballCount] = true;
		int[] viewLocation = new int[2];
		int[] parentLocation = new int[2];
		
		view.getLocationOnScreen(viewLocation);
		parent.getLocationOnScreen(parentLocation);
		// x is the tile's horizontal centre on screen, and y is half a tile height above its top
		// edge.
		this.sandbox.balls[this.sandbox.ballCount].setPosition(viewLocation[0] + view.getWidth() / 2, viewLocation[1] - view.getHeight() / 2);
		this.sandbox.balls[this.sandbox.ballCount].setAcceleration(0.0F, 0.0F);
		
		this.sandbox.ballCount++;
	}
	
	BallTouchListener(BouncySandbox sandbox) {
		this.sandbox = sandbox;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.sandbox.dragging = true;
			this.sandbox.touchX = e.getX();
			this.sandbox.touchY = e.getY();
			
			Log.d("BOUNCING BALL", "TOUCH DOWN");
			
			
			this.sandbox.handler.postDelayed(new HoldCheckRunnable(this), 750);
			break;
		case MotionEvent.ACTION_MOVE:
			this.sandbox.touchX = e.getX();
			this.sandbox.touchY = e.getY();
			break;
		case MotionEvent.ACTION_UP:
			Log.d("BOUNCING BALL", "TOUCH DOWN");
			
			this.sandbox.holdActive = false;
			this.sandbox.dragging = false;
			// A hold check still pending belongs to this press, not to the next one.
			this.sandbox.handler.removeCallbacksAndMessages(null);
			
			if (this.sandbox.soundPlayer.isPlaying()) {
				this.sandbox.soundPlayer.pause();
			}
			
			break;
		}
		// Returning false leaves the event to the view's own handling.
		return false;
	}
}
