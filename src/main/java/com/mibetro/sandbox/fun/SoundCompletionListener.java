/*
 * Completion callback for the players SoundItemClickListener creates per grid tap; it releases
 * each player once its clip has finished.
 */
package com.mibetro.sandbox.fun;

import android.media.MediaPlayer;

final class SoundCompletionListener implements MediaPlayer.OnCompletionListener {
	
	@SuppressWarnings("unused")
	private SoundItemClickListener listener;
	
	SoundCompletionListener(SoundItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onCompletion(MediaPlayer player) {
		player.release();
	}
}
