/*
 * Reuses CustomToast's TextView: centres its text, puts the platform checked-box drawable above
 * it, and shows the toast in the middle of the screen.
 */
package com.melrotec.SpecialView;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 设置成功提示: 屏幕中间显示对勾和文字
 */
public class SettingSuccessToast extends CustomToast {

    public SettingSuccessToast(Context context, String text, int duration) {
        super(context, text, duration);
        TextView view = (TextView) getView();
        view.setGravity(Gravity.CENTER);
        view.setCompoundDrawablesWithIntrinsicBounds(0, android.R.drawable.checkbox_on_background, 0, 0);
        setGravity(Gravity.CENTER, 0, 0);
    }
}
