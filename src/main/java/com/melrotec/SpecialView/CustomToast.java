/*
 * Builds a toast whose view is a plain TextView with a padded, rounded, translucent background
 * instead of the platform layout. Subclasses can get that TextView through getView and restyle it.
 */
package com.melrotec.SpecialView;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 圆角深色背景的提示
 */
public class CustomToast extends Toast {

    public CustomToast(Context context, String msg, int duration) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        TextView text = new TextView(context);
        text.setText(msg);
        text.setTextColor(0xFFFFFFFF);
        text.setTextSize(14);
        int padding = (int) (12 * density);
        // Horizontal padding is twice the vertical: 12 dp top and bottom, 24 dp left and right.
        text.setPadding(padding * 2, padding, padding * 2, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(6 * density);
        text.setBackground(background);
        setView(text);
        setDuration(duration);
    }
}
