package com.velvovex.hirecar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Horizontal strip of the station photos. It scrolls only while the bottom panel holding it is
 * open; while the panel is closed a drag does not move it.
 */
public class ImageHorizontalScrollView extends HorizontalScrollView {

    /**
     * 0: the panel is closed, no scrolling. 1: the panel is open, scrolling as usual.
     */
    private int mScrollMode = 1;

    public ImageHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmScrollMode(int mScrollMode) {
        this.mScrollMode = mScrollMode;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While closed the drag is never taken from the photos, so the strip stays where it is.
        return mScrollMode == 1 && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mScrollMode == 1 && super.onTouchEvent(ev);
    }
}
