/*
 * List view that reports its visible row range to its adapter after each draw and maps every touch
 * point to no row.
 */
package com.mibetro.sandbox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mibetro.sandbox.adapter.RangeListener;

public class AppListView extends ListView {

    public AppListView(Context context,
            AttributeSet attrs) {
        super(context, attrs);
    }

    public AppListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        try {
            super.onDraw(canvas);
            int firstVisiblePosition = getFirstVisiblePosition();
            // The range is read after super.onDraw and passed to the adapter, which must implement
            // RangeListener.
            int lastVisiblePosition = getLastVisiblePosition();
            ((RangeListener)getAdapter()).onRangeChanged(firstVisiblePosition, lastVisiblePosition);
        }
        catch (RuntimeException e)
        {
            // A RuntimeException, for example an adapter that is not a RangeListener, is only
            // printed.
            e.printStackTrace();
        }
    }

    /**
     * Do not allow onClick events
     */
    @Override
    public int pointToPosition(int x, int y) {
        // Every coordinate resolves to no row, so touches never select or click an item.
        return AdapterView.INVALID_POSITION;
    }
}
