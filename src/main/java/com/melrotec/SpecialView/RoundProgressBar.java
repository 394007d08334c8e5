/*
 * Draws a background ring, then a progress arc from 12 o'clock clockwise whose sweep is
 * progress/max of 360 degrees. In the FILL style the progress is a filled wedge and no percentage
 * is drawn; in other styles it is a stroked arc with an optional centred percentage. Colors,
 * widths, text size, max and style are read once from XML attributes in the constructor.
 * setProgress clamps to [0, max] and uses postInvalidate, so it can be called off the UI thread.
 */
package com.melrotec.SpecialView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melrotec.R;

/**
 * 圆环进度条: 底环 + 从12点方向顺时针的进度弧(STROKE)或扇形(FILL), 可在中间显示百分比
 */
public class RoundProgressBar extends View {

    /**
     * The style attribute value that selects wedge drawing; any other value draws a stroked arc.
     */
    private static final int FILL = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final int roundColor, roundProgressColor, textColor, style;
    private final float roundWidth, progressWidth, textSize, max;
    private final boolean textIsDisplayable;
    private float progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        roundColor = array.getColor(R.styleable.RoundProgressBar_roundColor, 0xFFE5E5E5);
        roundProgressColor = array.getColor(R.styleable.RoundProgressBar_roundProgressColor, 0xFFFF7F00);
        roundWidth = array.getDimension(R.styleable.RoundProgressBar_roundWidth, 5 * density);
        // The progress stroke defaults to the ring width when progressSize is not set.
        progressWidth = array.getDimension(R.styleable.RoundProgressBar_progressSize, roundWidth);
        textColor = array.getColor(R.styleable.RoundProgressBar_textColor, 0xFFFF7F00);
        textSize = array.getDimension(R.styleable.RoundProgressBar_textSize, 15 * density);
        max = array.getFloat(R.styleable.RoundProgressBar_max, 100);
        textIsDisplayable = array.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
        style = array.getInt(R.styleable.RoundProgressBar_style, 0);
        array.recycle();
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // The radius is inset by half the wider stroke so neither the ring nor the arc is clipped,
        // e.g. a 200 px square with widths 10 and 16 gives 100 - 8 = 92.
        float radius = Math.min(cx, cy) - Math.max(roundWidth, progressWidth) / 2;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(roundColor);
        canvas.drawCircle(cx, cy, radius, paint);

        if (textIsDisplayable && style != FILL) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            // The percentage is truncated, e.g. progress 33.7 of max 50 shows 67%.
            canvas.drawText((int) (progress * 100 / max) + "%", cx, cy + textSize / 3, paint);
        }

        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setColor(roundProgressColor);
        paint.setStrokeWidth(progressWidth);
        paint.setStyle(style == FILL ? Paint.Style.FILL : Paint.Style.STROKE);
        // useCenter follows the style, so FILL draws a wedge from the centre.
        canvas.drawArc(oval, -90, 360 * progress / max, style == FILL, paint);
    }
}
