/*
 * Dispatches numbered messages to the Main activity on the handler's thread. Codes 0 and 2 open
 * SandboxManagement and code 3 opens SandboxActivity, each with SINGLE_TOP and CLEAR_TOP so a
 * running instance is reused and activities above it are closed. Codes 4, 5 and 6 size, set and
 * advance the progress bar from Bundle extras; 7 swaps the mode image and starts loading launcher
 * apps. Codes without a case are ignored.
 */
package com.mibetro.sandbox;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

final class MainHandler extends Handler {

	private Main main;

	MainHandler(Main main) {
		this.main = main;
	}
	
	
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		  case(0): {
				Intent familyRoom = new Intent(main.appContext,
						SandboxManagement.class);
				familyRoom
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				familyRoom
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				main.startActivity(familyRoom);
		  }
		break;
		
		  case(2): {
				Intent familyRoom = new Intent(main.appContext,
						SandboxManagement.class);
				familyRoom
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				familyRoom
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				main.startActivity(familyRoom);
		  }
		break;
		
		  case(3): {
				Intent familyRoom = new Intent(main.appContext,
						SandboxActivity.class);
				familyRoom
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				familyRoom
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				main.startActivity(familyRoom);
		  }
		break;
		
		  case(4):
			// A missing progress_setup_key reads as 0, giving the bar a max of 0.
			Integer steps = msg.getData().getInt("progress_setup_key");
			main.progressBar.setVisibility(View.VISIBLE);
			main.progressBar.setMax(steps);
			break;
			
		  case(5):
			Integer progress = msg.getData().getInt("progress_status_key");
			main.progressBar.setProgress(progress);
			break;
			
		  case(6):
			int increment = msg.getData().getInt("progress_increment_key");
			main.progressBar.incrementProgressBy(increment);
			break;
			
		  case(7):
			main.modeImage.setImageDrawable(main.getResources().getDrawable(
					R.drawable.manage_screencap));
			main.app.loadLauncherAppsAsync(main.handler, 2, 4, 6);
			break;
		}
	}
}
