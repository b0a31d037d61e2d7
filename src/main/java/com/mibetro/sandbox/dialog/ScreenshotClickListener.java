package com.mibetro.sandbox.dialog;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

/**
 * <p>
 * OnItemClickListener implementation for the screenshots. Forwards the selected
 * index to the dialog's handler
 * </p>
 * 
 *
 */
final class ScreenshotClickListener implements AdapterView.OnItemClickListener {

    private DiscoverAppsStreamDialog	dialog;
    
    ScreenshotClickListener(DiscoverAppsStreamDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * User has clicked an index. Just send it to the default handler with a message
     */
    @Override
    public final void onItemClick(AdapterView parent, View view, int index, long id){
            // What value 4 and the key "screenshot_selection" must match what the dialog's handler
            // reads.
            Message msg = this.dialog.handler.obtainMessage(4);
            msg.getData().putInt("screenshot_selection", index);

            // dispatchMessage handles the message synchronously on this thread instead of queuing
            // it.
            this.dialog.handler.dispatchMessage(msg);
    }    

}
