/*
 * Fires performLongClick once on touch-down, then after 400 ms repeats it every 100 ms until the
 * finger lifts or the gesture is cancelled. Callers put the step logic in an OnLongClickListener.
 */
package com.melrotec.SpecialView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * 连加/连减按钮: 按下即触发一次OnLongClickListener, 按住不放则连续触发
 */
public class IncrementButton extends Button {

    private final Runnable repeater = new Runnable() {
        @Override
        public void run() {
            performLongClick();
            // Reposts itself, so the loop ends only when removeCallbacks runs on up or cancel.
            postDelayed(this, 100);
        }
    };

    public IncrementButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                performLongClick();
                postDelayed(repeater, 400);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                removeCallbacks(repeater);
                break;
        }
        // Returning true claims the whole gesture, so the matching up or cancel is delivered here.
        return true;
    }
}
