package com.mibetro.sandbox.fun;

import android.media.MediaPlayer;

final class PlayerReleaseListener implements
		MediaPlayer.OnCompletionListener
{
	private BallTouchListener btl;

	PlayerReleaseListener(BallTouchListener btl)
	{
		this.btl = btl;
	}

	/**
	 * Releases the player when playback ends. It cannot be restarted after this.
	 */
	@Override
	public final void onCompletion(MediaPlayer player)
	{
		player.release();
	}
}
