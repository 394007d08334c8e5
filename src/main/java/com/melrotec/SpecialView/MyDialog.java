/*
 * Shows a given view as the content of a dialog with the given theme, centred in its window. A
 * width or height of zero or less keeps the window's existing value for that dimension.
 */
package com.melrotec.SpecialView;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * 以给定布局为内容、居中显示的对话框, width/height大于0时才设置窗口尺寸
 */
public class MyDialog extends Dialog {

    public MyDialog(Context context, int width, int height, View layout, int style) {
        super(context, style);
        setContentView(layout);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        if (width > 0) params.width = width;
        if (height > 0) params.height = height;
        getWindow().setAttributes(params);
    }
}
