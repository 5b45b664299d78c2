/*
 * Behaves exactly like ViewPager unless the superclass throws IllegalArgumentException while
 * deciding whether to intercept a touch. In that case the exception is swallowed.
 */
package com.bridetia.photogallery.viewInternal;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager of zoomable images: a pinch on a PhotoView can hand it a pointer index that is gone,
 * and the IllegalArgumentException that follows is swallowed instead of closing the screen.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false means the pager does not take this event, so it goes on to the child
            // view.
            return false;
        }
    }
}
