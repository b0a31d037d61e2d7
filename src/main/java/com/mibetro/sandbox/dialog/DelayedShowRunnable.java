/*
 * Selects the middle screenshot of the current app in the dialog's gallery, so five screenshots
 * select index 2.
 */
package com.mibetro.sandbox.dialog;

final class DelayedShowRunnable implements Runnable
{
    private DiscoverAppsStreamDialog dialog;
	
	DelayedShowRunnable(DiscoverAppsStreamDialog dialog)
	{
	    this.dialog = dialog;
	}
	
	public final void run()
	{
		this.dialog.screenshotGallery.setSelection(this.dialog.currentApp.screenshotUrls.length/2);
	}

}
