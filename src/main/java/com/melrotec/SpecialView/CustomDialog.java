/*
 * Builds a rounded dialog entirely in code. Top to bottom it holds a title, an optional content
 * line, a custom area that starts hidden, and a divider. Below these sits a row of two equal-width
 * buttons split by a thin vertical line. Callers fill it through the setters and attach listeners,
 * and the buttons do not dismiss the dialog themselves. The window is 80% of the screen width and
 * as tall as its content.
 */
package com.melrotec.SpecialView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 通用对话框: 标题 + 内容 + 自定义区域(customLayout) + 取消/确定两个按钮,
 * 按钮点击不会自动关闭对话框, 由监听者调用dismiss()
 */
public class CustomDialog extends Dialog {

    /**
     * Starts GONE, so callers that add views here must also set it VISIBLE.
     */
    public LinearLayout customLayout;

    private final TextView titleView, contentView;
    private final Button negativeButton, positiveButton;
    private final View verticalLine;
    private final float density;

    public CustomDialog(Context context) {
        super(context);
        // Converts the dp figures below into pixels, e.g. 8 dp corners at density 2 become 16 px.
        density = context.getResources().getDisplayMetrics().density;
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFFFFFFF);
        background.setCornerRadius(8 * density);
        root.setBackground(background);

        titleView = textView(context, 17, 0xFF333333);
        contentView = textView(context, 15, 0xFF666666);
        // Stays hidden until setContent receives non-empty text.
        contentView.setVisibility(View.GONE);
        customLayout = new LinearLayout(context);
        customLayout.setOrientation(LinearLayout.VERTICAL);
        customLayout.setVisibility(View.GONE);
        root.addView(titleView);
        root.addView(contentView);
        root.addView(customLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A 1 px high divider, 16 dp below whatever is above it.
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        lineParams.topMargin = (int) (16 * density);
        root.addView(line(context), lineParams);

        LinearLayout buttons = new LinearLayout(context);
        negativeButton = button(context, "取消");
        positiveButton = button(context, "确定");
        verticalLine = line(context);
        // Zero width with weight 1 on both buttons splits the row evenly, and the 1 px line sits
        // between them.
        buttons.addView(negativeButton, new LinearLayout.LayoutParams(0, (int) (48 * density), 1));
        buttons.addView(verticalLine, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        buttons.addView(positiveButton, new LinearLayout.LayoutParams(0, (int) (48 * density), 1));
        root.addView(buttons);

        setContentView(root);
        // A transparent window background lets the root's rounded corners show instead of the
        // default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // e.g. a 1080 px wide screen gives an 864 px dialog.
        getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shared style for the title and the content: centred text at the given sp size, with 16 dp
     * padding on every side except the bottom.
     */
    private TextView textView(Context context, int sp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        int padding = (int) (16 * density);
        view.setPadding(padding, padding, padding, 0);
        return view;
    }

    /**
     * Removing the background leaves only the text, so the button draws flat on the dialog.
     */
    private Button button(Context context, String text) {
        Button button = new Button(context);
        button.setBackground(null);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(0xFF333333);
        return button;
    }

    private View line(Context context) {
        View line = new View(context);
        line.setBackgroundColor(0xFFDDDDDD);
        return line;
    }

    /**
     * Overridden because the window title bar was removed; the text goes to the in-layout
     * titleView.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setContent(String content) {
        contentView.setText(content);
        // null or empty hides the line, so the title sits directly above the custom area.
        contentView.setVisibility(content == null || content.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setPositiveTitle(String text) {
        positiveButton.setText(text);
    }

    public void setNegativeTitle(String text) {
        negativeButton.setText(text);
    }

    public void setOnPositiveListener(View.OnClickListener listener) {
        positiveButton.setOnClickListener(listener);
    }

    public void setOnNegativeListener(View.OnClickListener listener) {
        negativeButton.setOnClickListener(listener);
    }

    /**
     * 只显示确定按钮
     */
    public void setSingleButton(boolean single) {
        // Hiding the line as well leaves the positive button, the only remaining weighted child,
        // filling the whole row.
        negativeButton.setVisibility(single ? View.GONE : View.VISIBLE);
        verticalLine.setVisibility(single ? View.GONE : View.VISIBLE);
    }

    /**
     * Same as setSingleButton(true); this method offers no way to show the button again.
     */
    public void setnegativeButtonGone() {
        setSingleButton(true);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public Button getPositiveButton() {
        return positiveButton;
    }

    /**
     * 锁定后返回键和点击外部都不能关闭
     */
    public void setLockDialog(boolean lock) {
        // Unlocking passes true to both calls, so the back key and outside taps cancel the dialog
        // again.
        setCancelable(!lock);
        setCanceledOnTouchOutside(!lock);
    }
}
