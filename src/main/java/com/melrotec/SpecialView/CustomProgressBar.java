/*
 * A ProgressBar built with the platform's horizontal style, so it draws as a bar instead of a
 * spinner; only the XML-inflation constructor exists.
 */
package com.melrotec.SpecialView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 水平进度条(0-100)
 */
public class CustomProgressBar extends ProgressBar {

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
