/*
 * Tracks selection in the similar-apps gallery by storing the position on the dialog and showing
 * that entry's label in the name text. A null item leaves the text unchanged, and clearing the
 * selection does nothing.
 */
package com.mibetro.sandbox.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.mibetro.sandbox.data.AppEntry;

final class SimilarAppSelectedListener implements AdapterView.OnItemSelectedListener
{
    private DiscoverAppsStreamDialog dialog;

    SimilarAppSelectedListener(DiscoverAppsStreamDialog discoverAppsStreamDialog)
    {
        this.dialog = discoverAppsStreamDialog;
    }

    public final void onItemSelected(AdapterView parent, View view, int position, long id)
    {
        this.dialog.position = position;


        AppEntry app = (AppEntry) this.dialog.gridAdapter.getItem(position);
        if (app != null) {
            this.dialog.similarAppNameText.setText(app.label);
        }
    }

    public final void onNothingSelected(AdapterView parent) {
        // Do nothing.
    }
}
