/*
 * Lets swiping be switched off: while pagingEnabled is false both touch callbacks return false
 * without calling the superclass, so the pager neither intercepts nor handles touches and they go
 * to its children instead.
 */
package com.obrilia.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * An implementation of {@link android.support.v4.view.ViewPager} that allows
 * the paging feature to be disabled.
 *
 */
public class VideoDetailsViewPager extends ViewPager {
    /**
     * Defaults to true, so the pager behaves like a plain ViewPager until setPagingEnabled(false)
     * is called.
     */
    private boolean pagingEnabled = true;

    public VideoDetailsViewPager(Context context) {
        super(context);
    }

    public VideoDetailsViewPager(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.pagingEnabled ? super.onTouchEvent(event) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return this.pagingEnabled ? super.onInterceptTouchEvent(event) : false;
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
