/*
 * Draws a horizontal rounded track with a filled part for a 0 to 100 progress, and can reserve
 * space on the right for a percentage label. The setters clamp or store a value and then
 * invalidate, and onDraw works out all geometry again from the current size.
 */
package com.melrotec.SpecialView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 产品售出进度条(0-100), 默认在右侧显示百分比
 */
public class ProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density;
    private int progress;
    private boolean withText = true;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.RIGHT);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, 100));
        invalidate();
    }

    public void setWithText(boolean withText) {
        this.withText = withText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bar leaves room for the widest label, "100%", plus a 4 dp gap, so the bar does not
        // shift as the number changes.
        float width = getWidth() - (withText ? paint.measureText("100%") + 4 * density : 0);
        // The track is 4 dp thick, or the full height if the view is shorter, and is centred
        // vertically.
        float barHeight = Math.min(getHeight(), 4 * density);
        float top = (getHeight() - barHeight) / 2;
        rect.set(0, top, width, top + barHeight);
        paint.setColor(0xFFE5E5E5);
        canvas.drawRoundRect(rect, barHeight / 2, barHeight / 2, paint);
        // The fill reuses the track rect with a scaled right edge, e.g. width 200 at 35% ends at
        // 70.
        rect.right = width * progress / 100;
        paint.setColor(0xFFFF7F00);
        canvas.drawRoundRect(rect, barHeight / 2, barHeight / 2, paint);
        if (withText) {
            // Right-aligned at the view's right edge; adding a third of the text size to the
            // centre roughly centres the digits vertically.
            canvas.drawText(progress + "%", getWidth(), getHeight() / 2f + paint.getTextSize() / 3, paint);
        }
    }
}
