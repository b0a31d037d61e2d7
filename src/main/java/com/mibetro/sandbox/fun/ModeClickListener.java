/*
 * Cycles the sound board mode on each click. modeIndex only grows, and its remainder mod 3 picks
 * the icon: 0 drum, 1 animals, 2 robot. The sound handlers use the same remainder to choose a
 * sound list, so clicks 1, 2 and 3 give animals, robot and drum.
 */
package com.mibetro.sandbox.fun;

import android.view.View;

import com.mibetro.sandbox.R;

final class ModeClickListener implements View.OnClickListener {
	
	private SoundBoardSandbox sandbox;
	
	ModeClickListener(SoundBoardSandbox sandbox) {
		this.sandbox = sandbox;
	}

	@Override
	public final void onClick(View v) {
		this.sandbox.modeIndex++;
		switch (this.sandbox.modeIndex % 3) {
		case 0:
			this.sandbox.modeIcon.setImageDrawable(sandbox.getResources().getDrawable(R.drawable.drum_icon));
			break;
		case 1:
			this.sandbox.modeIcon.setImageDrawable(sandbox.getResources().getDrawable(R.drawable.animals_icon));
			break;
		case 2:
			this.sandbox.modeIcon.setImageDrawable(sandbox.getResources().getDrawable(R.drawable.robot_icon));
			break;
		}
	}

}
