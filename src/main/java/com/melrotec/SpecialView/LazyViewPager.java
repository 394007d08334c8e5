/*
 * A support-library ViewPager subclass that adds only its own OnPageChangeListener type, which
 * extends the pager's listener interface.
 */
package com.melrotec.SpecialView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 懒加载ViewPager: 页面的数据由调用者在onPageSelected里加载
 */
public class LazyViewPager extends ViewPager {

    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
