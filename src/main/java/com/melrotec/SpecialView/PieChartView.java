/*
 * Draws each entry of a color-to-share map as a slice, from 12 o'clock clockwise in the array's
 * key order, and negative shares count as zero. setData keeps the caller's array itself, so later
 * edits to it show up on the next redraw.
 */
package com.melrotec.SpecialView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;

/**
 * 饼图: key为颜色, value为所占份额, 按份额之和等分360度; ring为true时画成圆环
 */
public class PieChartView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private SparseIntArray data = new SparseIntArray();
    private boolean ring;

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(SparseIntArray data, boolean ring) {
        this.data = data;
        this.ring = ring;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float total = 0;
        for (int i = 0; i < data.size(); i++) total += Math.max(0, data.valueAt(i));
        // Nothing is drawn when every share is zero or negative, which also avoids dividing by
        // zero.
        if (total <= 0) return;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // In ring mode the stroke is a third of the radius, and the path is pulled in by half the
        // stroke so the outer edge meets the bounds; e.g. radius 90 gives stroke 30 and path
        // radius 75.
        float stroke = ring ? radius / 3 : 0;
        float r = radius - stroke / 2;
        oval.set(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
        paint.setStyle(ring ? Paint.Style.STROKE : Paint.Style.FILL);
        paint.setStrokeWidth(stroke);
        float start = -90;
        for (int i = 0; i < data.size(); i++) {
            // Each sweep is its share of 360 degrees, e.g. shares 1 and 3 give 90 and 270.
            float sweep = 360 * Math.max(0, data.valueAt(i)) / total;
            paint.setColor(data.keyAt(i));
            // useCenter is true only for a filled pie, so slices are wedges there and open arcs in
            // ring mode.
            canvas.drawArc(oval, start, sweep, !ring, paint);
            start += sweep;
        }
    }
}
