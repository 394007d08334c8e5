/*
 * An `ImageView` whose height is derived from its width by a ratio, read from the `imagePPI` XML
 * attribute with a fallback of 0.35. `onMeasure` rewrites the height spec to `EXACTLY` width ×
 * ratio whenever the width mode is `EXACTLY` or `AT_MOST`, then lets `ImageView` measure with that
 * spec. A ratio of -1 switches the scaling off.
 */
package com.melrotec.SpecialView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melrotec.R;

/**
 *
 * 自定义ImageView
 *  xml标签
 */

public class CustomImageView extends ImageView {

  
    private final float defaultPPI = 0.35f;
    /**
     * Height-to-width ratio used by `onMeasure`; public so callers can change it, and -1 disables
     * the scaling.
     */
    public float PPI = defaultPPI;

    public CustomImageView(Context context) {
        this(context, null);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain here, so the styled attribute is read for every construction
     * path.
     */
    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The value falls back to 0.35 when the attribute is not set in XML.
        TypedArray array = context.obtainStyledAttributes(attrs,R.styleable.CustomImageView,defStyle,0);
        PPI = array.getFloat(R.styleable.CustomImageView_imagePPI, defaultPPI);
        array.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: width 400 px exact with ratio 0.35 gives height (int)(400 × 0.35) = 140 px,
        // forced as an `EXACTLY` height spec.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            if (PPI!=-1)
                height = (int) (width * PPI);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }else if(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            // The ratio follows the widest the parent allows.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Used only when the ratio is -1; it is the height from an earlier measure pass, since
            // `super` has not measured yet in this pass.
            int height = getMeasuredHeight();
            if (PPI!=-1)
                height = (int) (width * PPI);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        // `super` receives the rewritten height spec, so `ImageView` measures to the derived
        // height; an `UNSPECIFIED` width passes both specs through unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}
