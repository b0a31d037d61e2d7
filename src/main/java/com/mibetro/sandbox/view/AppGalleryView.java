/*
 * Gallery that reports its visible item range to its adapter after each draw and flings
 * horizontally at reduced speed.
 */
package com.mibetro.sandbox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.mibetro.sandbox.adapter.GalleryRangeListener;

public class AppGalleryView extends Gallery {

    public AppGalleryView(Context context) {
        super(context);
    }

    public AppGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppGalleryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        try {
            // tell the adapter which positions are visible after drawing
            super.onDraw(canvas);
            // Positions are read after super.onDraw so that they reflect the layout just drawn.
            int firstVisiblePosition = getFirstVisiblePosition();
            int lastVisiblePosition = getLastVisiblePosition();
            ((GalleryRangeListener)getAdapter()).onRangeChanged(firstVisiblePosition, lastVisiblePosition);
        }
        catch (RuntimeException e)
        {
            // A RuntimeException here, for example an adapter that is not a GalleryRangeListener,
            // is only printed, and drawing carries on.
            e.printStackTrace();
        }

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        // Horizontal fling speed is divided by 1.5, so 3,000 px/s becomes 2,000 px/s; vertical
        // speed passes through unchanged.
        return super.onFling(e1, e2, velocityX / 1.5F, velocityY);
    }
}
