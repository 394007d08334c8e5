/*
 * Draws one stroked circle in the ringViewColor attribute's color, with a default when it is
 * unset. The stroke is an eighth of the radius and the circle is inset by half the stroke, so the
 * ring's outer edge meets the view's shorter side.
 */
package com.melrotec.SpecialView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.melrotec.R;

/**
 * 纯色圆环, 作为圆环进度条的背景
 */
public class RingView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RingView);
        paint.setColor(array.getColor(R.styleable.RingView_ringViewColor, 0xFFE5E5E5));
        array.recycle();
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        paint.setStrokeWidth(radius / 8);
        // e.g. a 160 px view: radius 80, stroke 10, circle radius 75, outer edge 80.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - radius / 16, paint);
    }
}
