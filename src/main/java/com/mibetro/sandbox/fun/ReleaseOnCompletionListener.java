/*
 * Frees each one-shot MediaPlayer that SoundHandler creates per tap once its clip ends, so
 * finished players stop holding audio resources.
 */
package com.mibetro.sandbox.fun;

import android.media.MediaPlayer;

final class ReleaseOnCompletionListener implements MediaPlayer.OnCompletionListener {
	
	private SoundHandler handler;
	
	ReleaseOnCompletionListener(SoundHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onCompletion(MediaPlayer player) {
		player.release();
	}
}
