/*
 * Main-thread dispatcher for the discover dialog, acting on message codes sent by its tasks and
 * listeners. Most codes read their arguments from the message Bundle. Code 21 opens the chosen
 * stream app and starts a purchase task, 2 and 20 switch to app info for a gallery or stream
 * entry, 4 opens screenshots and 6 starts the share-to-reveal dialog. Codes 0, 1, 3 and 22 refresh
 * views, and unknown codes fall to default and do nothing.
 */
package com.mibetro.sandbox.dialog;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.mibetro.sandbox.data.AppEntry;
import com.mibetro.sandbox.data.AppInfo;

final class StreamHandler extends Handler
{
    /**
     * Package-visible so StreamRefreshRunnable can reach the dialog.
     */
    final DiscoverAppsStreamDialog dialog;

    StreamHandler(DiscoverAppsStreamDialog dialog)
    {
        this.dialog = dialog;
    }

    public final void handleMessage(Message msg)
    {
        switch (msg.what) {
        default:
            break;
        case 21: {
            int posn = msg.getData().getInt("app_selected");

            this.dialog.currentApp = this.dialog.streamAdapter.getItem(posn);
            new PurchaseAppTask(this.dialog).execute(new String[] { this.dialog.currentApp.appId });
            
            DiscoverAppsStreamDialog.openApp(this.dialog.context, this.dialog.currentApp);
            break;
        }
        case 3:
            this.dialog.screenshotAdapter.notifyDataSetChanged();
            break;
        case 2:
            this.dialog.cancelImageLoads();
            int position = msg.getData().getInt("selected_pos");

            // The cast expects the similar-apps adapter to hold AppInfo entries, as
            // LoadSimilarAppsTask fills it; a null entry leaves the current app and view
            // unchanged.
            AppInfo selectedEntry = (AppInfo) this.dialog.gridAdapter.getItem(position);
            if (selectedEntry != null) {
                this.dialog.currentApp = selectedEntry;
                DiscoverAppsStreamDialog.showAppInfo(this.dialog);
            }
            break;

        case 22:
            this.dialog.streamAdapter.notifyDataSetChanged();
            break;
        case 4:
            int imageEntry = msg.getData().getInt("screenshot_selection");

            DiscoverAppsStreamDialog.openScreenshots(this.dialog, imageEntry);
            break;
        case 0:
            // Skipped when no similar apps came back, so the loading footer stays visible.
            if (this.dialog.similarAppList.size() > 0) {
                // Centres the gallery, so with 7 items the selection is 3.
                this.dialog.similarAppsGallery.setSelection(this.dialog.gridAdapter.getCount() / 2);
                this.dialog.gridAdapter.notifyDataSetChanged();
                this.dialog.footerLoadingLayout.setVisibility(View.GONE);
                this.dialog.footerSimilarAppsLayout.setVisibility(View.VISIBLE);
            }
            break;
        case 1:
            AppEntry app = (AppEntry) this.dialog.gridAdapter.getItem(this.dialog.position);
            if (app != null) {
                this.dialog.similarAppNameText.setText(app.label);
            }
            break;
        case 6:
            Intent intent = new Intent(this.dialog.context, ShareToRevealDialog.class);

            String unlockCondition = msg.getData().getString("unlock_item");
            String unlockDesc = msg.getData().getString("unlock_item_desc");

            intent.putExtra("unlock_item", unlockCondition);
            intent.putExtra("unlock_item_desc", unlockDesc);

            // The unlock condition doubles as the analytics label.
            this.dialog.app.analyticsTracker.trackEvent("Incentivized Share", "Reveal Item", unlockCondition, 1);
            this.dialog.startActivityForResult(intent, 30);
            break;
        case 20:
            this.dialog.cancelImageLoads();
            this.dialog.flipCard(90.0F);
            this.dialog.streamShown = false;
            this.dialog.streamButton.setSelected(false);
            this.dialog.appInfoButton.setSelected(true);
            this.dialog.appInfoButton.setVisibility(View.VISIBLE);

            int appPos = msg.getData().getInt("app_selected");
            boolean isSponsored = msg.getData().getBoolean("is_sponsored_app");
            this.dialog.currentApp = this.dialog.streamAdapter.getItem(appPos);

            // Info is shown from a runnable posted 25 ms later instead of inside this message,
            // once currentApp is set.
            this.dialog.handler.postDelayed(new StreamRefreshRunnable(this), 25L);
        }
    }
}
