/*
 * Grid click path of the sound board. Each tap looks up the tapped entry and leaves through
 * exitFeature if it is this feature's own tile. It then plays the clip for that position from the
 * current mode's list.
 */
package com.mibetro.sandbox.fun;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.AdapterView;

import com.mibetro.sandbox.data.AppEntry;

import java.util.ArrayList;

final class SoundItemClickListener implements AdapterView.OnItemClickListener {
	
	private SoundBoardSandbox sandbox;
	
	SoundItemClickListener(SoundBoardSandbox sandbox) {
		this.sandbox = sandbox;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		this.sandbox.selectedApp = (AppEntry) parent.getItemAtPosition(position);

		if (this.sandbox.selectedApp.packageName.equals(SoundBoardSandbox.class.getCanonicalName())) {
			this.sandbox.exitFeature();
		}
		
        ArrayList soundList = null;
        
        switch (this.sandbox.modeIndex % 3) {
        case 0:
        	soundList = this.sandbox.drumSounds;
        	break;
        case 1:
        	soundList = this.sandbox.animalSounds;
        	break;
        case 2:
        	soundList = this.sandbox.robotSounds;
        	break;
        default:
        	soundList = this.sandbox.drumSounds;
        	break;
        }
        
        // grid positions past the end of the sound list wrap around
        int maxLength = soundList.size();
        if (position >= maxLength) {
        	// For example, robot mode has 20 clips, so position 25 becomes 25 % 19 = 6.
        	position = position % (maxLength - 1);
        }
        
        // Any failure in creating or starting the player, including create returning null, is
        // caught, and the tap then plays nothing.
        try {
	        MediaPlayer soundPlayer = MediaPlayer.create(sandbox.getBaseContext(), ((Integer) soundList.get(position)).intValue());
	        
	        soundPlayer.setVolume(1.0F, 1.0F);
	        
	        soundPlayer.start();
		    
		    soundPlayer.setOnCompletionListener(new SoundCompletionListener(this));
        } catch (Exception e) {
        	
        }
	}
}
