/*
 * Frees a MediaPlayer's native resources as soon as its playback completes, so a finished player
 * cannot be replayed.
 */
package com.mibetro.sandbox.fun;

import android.media.MediaPlayer;

final class PlayerReleaseListener implements
		MediaPlayer.OnCompletionListener
{
	private BallTouchListener touchListener;

	PlayerReleaseListener(BallTouchListener touchListener)
	{
		this.touchListener = touchListener;
	}

	@Override
	public final void onCompletion(MediaPlayer player)
	{
		player.release();
	}
}
