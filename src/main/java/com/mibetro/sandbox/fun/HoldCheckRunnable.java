/*
 * Posted 750 ms after a press. If the finger is still down by then, it marks the hold active and
 * starts the sandbox sound player, which a later release pauses.
 */
package com.mibetro.sandbox.fun;

import android.util.Log;

final class HoldCheckRunnable implements Runnable {
	
	private BallTouchListener touchListener;
	
	HoldCheckRunnable(BallTouchListener touchListener) {
		this.touchListener = touchListener;
	}

	@Override
	public final void run() {
		Log.d("BOUNCING BALL", "CHECKING TO SEE IF STILL HOLDING DOWN: " + Boolean.toString(this.touchListener.sandbox.dragging));
		
		if (this.touchListener.sandbox.dragging) {
			this.touchListener.sandbox.holdActive = true;
			this.touchListener.sandbox.soundPlayer.start();
		}
	}
}
