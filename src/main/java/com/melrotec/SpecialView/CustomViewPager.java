/*
 * Wraps LazyViewPager with a flag that, when false, stops the pager from intercepting or handling
 * touches. Swiping then does nothing, while setCurrentItem still changes pages.
 */
package com.melrotec.SpecialView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止左右滑动的ViewPager, 只能由代码切换页面
 */
public class CustomViewPager extends LazyViewPager {

    private boolean scrollable = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With scrolling off, the super call is short-circuited, so the pager keeps no drag state
        // and child views get the touches.
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }
}
