/*
 * Background task that loads the active family_room packages from AppStore into the dialog's
 * selectedPackages and drops the app's own package. Then, on the UI thread, it builds the
 * selection adapter, attaches it to the list and hides the progress view.
 */
package com.mibetro.sandbox.dialog;

import android.os.AsyncTask;
import android.view.View;

import com.mibetro.sandbox.adapter.AppSelectionAdapter;
import com.mibetro.sandbox.cache.AppStore;

final class LoadAppListTask extends AsyncTask
{
    private ManageAppListDialog dialog;

    LoadAppListTask(ManageAppListDialog dialog)
    {
	    this.dialog = dialog;
	}

    protected final Object doInBackground(Object...params)
    {
        this.dialog.selectedPackages = AppStore.getActiveApps(this.dialog.context, "family_room");
        // Guarded because the result can be null, and in that case the adapter is built with null
        // selections.
        if (this.dialog.selectedPackages != null) {
            this.dialog.selectedPackages.remove(this.dialog.getPackageName());
        }

        return null;
    }

    protected final void onPostExecute(Object result) {
        this.dialog.appAdapter = new AppSelectionAdapter(this.dialog.context, this.dialog.selectedPackages, this.dialog.mibetro.appInfoByPackage, this.dialog.apps, this.dialog.appNames);
        this.dialog.applicationList.setAdapter(this.dialog.appAdapter);

        if (this.dialog.progressView != null) {
            this.dialog.progressView.clearAnimation();
            this.dialog.progressView.setVisibility(View.GONE);
        }
    }
}
