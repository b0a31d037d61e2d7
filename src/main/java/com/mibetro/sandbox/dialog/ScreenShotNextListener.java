/*
 * Steps the ScreenShotDialog to the next screenshot on a tap, fetching its bitmap by path from the
 * bitmaps map.
 */
package com.mibetro.sandbox.dialog;

import android.graphics.Bitmap;
import android.view.View;

final class ScreenShotNextListener implements View.OnClickListener {

	private ScreenShotDialog dialog;
	ScreenShotNextListener(final ScreenShotDialog pScreenShotDialog) {
		this.dialog = pScreenShotDialog;
	}

	@Override
	public final void onClick(final View v)
	{
		this.dialog.selectedIndex = this.dialog.selectedIndex + 1;
		
		// Wraps past the last index. With screenshotCount 3, index 2 becomes 3 and is reset to 0.
		if(this.dialog.selectedIndex >= this.dialog.screenshotCount) {
			this.dialog.selectedIndex = 0;
		}
		this.dialog.screenshotView.setImageBitmap((Bitmap) this.dialog.bitmaps.get(this.dialog.screenshotPaths.get(this.dialog.selectedIndex)));
	}
}
