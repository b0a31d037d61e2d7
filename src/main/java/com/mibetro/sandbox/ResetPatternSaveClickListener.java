/*
 * Finishes ResetLockPattern with RESULT_OK and a result intent holding two extras. lock_type
 * carries the pattern lock type string. lock_info carries the activity's current pattern encoded
 * as JSON by CellJsonCodec.
 */
package com.mibetro.sandbox;

import android.content.Intent;
import android.view.View;

import com.mibetro.sandbox.cache.CellJsonCodec;

final class ResetPatternSaveClickListener implements View.OnClickListener {
    private ResetLockPattern activity;

    ResetPatternSaveClickListener(ResetLockPattern activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent data = new Intent();
        data.putExtra("lock_type", activity.getString(R.string.lock_type_pattern));
        CellJsonCodec.toJson(activity.pattern);
        data.putExtra("lock_info", CellJsonCodec.toJson(activity.pattern));
        activity.setResult(ResetLockPattern.RESULT_OK, data);
        activity.finish();
    }
}
