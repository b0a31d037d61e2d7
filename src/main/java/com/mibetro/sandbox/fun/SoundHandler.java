/*
 * Handler for the sound board. Message 0 carries a tile's app_position and package_name. The
 * handler picks the current mode's sound list and plays the clip at that position in a new
 * MediaPlayer, which is released when the clip completes.
 */
package com.mibetro.sandbox.fun;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

final class SoundHandler extends Handler {
	
	private SoundBoardSandbox sandbox;
	
	SoundHandler(SoundBoardSandbox sandbox) {
		this.sandbox = sandbox;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch(msg.what) {
		case 0:
			int position = msg.getData().getInt("app_position");
			String packageName = msg.getData().getString("package_name");
			
			// Tapping this feature's own tile finishes the activity.
			if (packageName.equals(SoundBoardSandbox.class.getCanonicalName())) {
				sandbox.finish();
			}
			
	        ArrayList soundList = null;
	        
	        switch (sandbox.modeIndex % 3) {
	        case 0:
	        	soundList = sandbox.drumSounds;
	        	break;
	        case 1:
	        	soundList = sandbox.animalSounds;
	        	break;
	        case 2:
	        	soundList = sandbox.robotSounds;
	        	break;
	        default:
	        	soundList = sandbox.drumSounds;
	        	break;
	        }
	        
	        // grid positions past the end of the sound list wrap around
	        int maxLength = soundList.size();
	        if (position >= maxLength) {
	        	// For example, animal mode has 17 clips, so position 20 becomes 20 % 16 = 4.
	        	position = position % (maxLength - 1);
	        }
	        
	        // The lists hold Integer resource ids from SoundLoadTask, and the adapter holding this
	        // handler is created only after they are loaded.
	        int soundId = ((Integer) soundList.get(position)).intValue();
	        
	        MediaPlayer soundPlayer = 
					MediaPlayer.create(sandbox.getBaseContext(),
									   soundId);
	        
	        // create returns null when the clip cannot be opened; the tap then plays nothing.
	        if (null != soundPlayer) {
		        soundPlayer.setVolume(1.0F, 1.0F);
	        
		        soundPlayer.start();
		    
			    soundPlayer.setOnCompletionListener(new ReleaseOnCompletionListener(this));
	        }
		    break;
		}
	}
}
