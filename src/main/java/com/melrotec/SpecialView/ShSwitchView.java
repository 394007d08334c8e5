/*
 * Draws a rounded track and a round knob whose position and colors follow knob, a float animated
 * between 0 (off) and 1 (on) over 200 ms. on holds the logical state and changes at once, while
 * knob trails it during the animation. A tap toggles through setOnWithNoneCallback and then
 * reports the new state to the listener; setOn and setOnWithNoneCallback never call the listener.
 * The track fill and border blend from their off colors toward tintColor by knob.
 */
package com.melrotec.SpecialView;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melrotec.R;

/**
 * iOS风格开关: 点击切换并通知监听者; setOn/setOnWithNoneCallback只改状态不回调
 */
public class ShSwitchView extends View {

    public interface OnSwitchStateChangeListener {
        void onSwitchStateChange(boolean isOn);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int tintColor;
    private final float outerStrokeWidth, shadowSpace;
    private OnSwitchStateChangeListener listener;
    private boolean on;
    /** 滑块位置, 0为关, 1为开 */
    private float knob;

    public ShSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ShSwitchView);
        tintColor = array.getColor(R.styleable.ShSwitchView_tintColor, 0xFF4CD964);
        outerStrokeWidth = array.getDimension(R.styleable.ShSwitchView_outerStrokeWidth, 1.5f * density);
        shadowSpace = array.getDimension(R.styleable.ShSwitchView_shadowSpace, 2 * density);
        array.recycle();
    }

    public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Always animates; setOnWithNoneCallback(on, false) jumps straight to the end position
     * instead.
     */
    public void setOn(boolean on) {
        setOnWithNoneCallback(on, true);
    }

    public void setOnWithNoneCallback(boolean on, boolean animated) {
        this.on = on;
        if (!animated) {
            knob = on ? 1 : 0;
            invalidate();
            return;
        }
        // Starts from the current knob, so a toggle mid-animation moves on from where the knob is.
        ValueAnimator animator = ValueAnimator.ofFloat(knob, on ? 1 : 0);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                knob = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any release toggles, whatever movement came before it; returning true for every event
        // keeps the gesture here so the release arrives.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setOnWithNoneCallback(!on, true);
            // on has already flipped, so the listener gets the new state while the knob is still
            // moving.
            if (listener != null) listener.onSwitchStateChange(on);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track is inset by shadowSpace on every side, and a radius of half its height gives
        // fully round ends.
        rect.set(shadowSpace, shadowSpace, getWidth() - shadowSpace, getHeight() - shadowSpace);
        float radius = rect.height() / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(blend(0xFFFFFFFF, tintColor, knob));
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(outerStrokeWidth);
        paint.setColor(blend(0xFFDDDDDD, tintColor, knob));
        canvas.drawRoundRect(rect, radius, radius, paint);
        // The knob centre travels between the two end-cap centres, e.g. a 100 by 40 track gives
        // radius 20 and a centre from left+20 at knob 0 to left+80 at knob 1.
        float cx = rect.left + radius + (rect.width() - 2 * radius) * knob;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFFFFFF);
        // The knob radius is reduced by the stroke width so the knob sits inside the outer border.
        canvas.drawCircle(cx, rect.centerY(), radius - outerStrokeWidth, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFDDDDDD);
        canvas.drawCircle(cx, rect.centerY(), radius - outerStrokeWidth, paint);
    }

    /**
     * Interpolates each ARGB channel separately, e.g. fraction 0.5 gives the midpoint of the two
     * colors.
     */
    private static int blend(int from, int to, float fraction) {
        return (Integer) new ArgbEvaluator().evaluate(fraction, from, to);
    }
}
