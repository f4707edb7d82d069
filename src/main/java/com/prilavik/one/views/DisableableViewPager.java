/*
 * Keeps ViewPager behaviour but lets callers switch swipe paging off: while pagingEnabled is
 * false, both touch hooks return false without calling the ViewPager code, so drags are neither
 * intercepted from children nor turn pages.
 */
package com.prilavik.one.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swipe paging can be enabled or disabled.
 */
public class DisableableViewPager extends ViewPager {

    /**
     * Flag for enabling / disabling swiping.
     */
    private boolean pagingEnabled = true;

    public DisableableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }

    /**
     * Takes effect from the next touch event.
     */
    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

}
