/*
 * A Runnable posted on this view shows the next text, reports its index to the delegate and
 * reposts itself every ROLL_INTERVAL ms. startRoll and stopRoll manage that posting, and
 * setNewInfoList swaps the list so that the next tick starts from the first item.
 */
package com.melrotec.SpecialView;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;

/**
 * 上下滚动的公告: 每隔几秒由下向上换一条, 并把当前显示的序号告诉delegate
 */
public class AutoTextView extends TextSwitcher {

    public interface AutoRollTextSelectItem {
        void autoRollTextSelect(int itemPosition);
    }

    private static final long ROLL_INTERVAL = 3000;

    public AutoRollTextSelectItem delegate;

    private List<String> infoList = new ArrayList<String>();
    private int index = -1;

    private final Runnable roller = new Runnable() {
        @Override
        public void run() {
            // An empty list ends the cycle without reposting, so startRoll must be called again
            // after new items arrive.
            if (infoList.isEmpty()) return;
            // Wraps around: with three items the indices go 0, 1, 2, 0.
            index = (index + 1) % infoList.size();
            setText(infoList.get(index));
            if (delegate != null) delegate.autoRollTextSelect(index);
            postDelayed(this, ROLL_INTERVAL);
        }
    };

    public AutoTextView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView text = new TextView(context);
                text.setSingleLine();
                text.setEllipsize(TextUtils.TruncateAt.END);
                text.setGravity(Gravity.CENTER_VERTICAL);
                text.setTextSize(14);
                text.setTextColor(0xFF666666);
                return text;
            }
        });
        // The new text rises into place from one own height below while the old one leaves one
        // height upward, each over 500 ms.
        setInAnimation(slide(1, 0));
        setOutAnimation(slide(0, -1));
    }

    private static Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(500);
        return animation;
    }

    public void setNewInfoList(List<String> list) {
        // The given list is kept, not copied, so later changes to it show on the following ticks.
        infoList = list == null ? new ArrayList<String>() : list;
        index = -1;
    }

    public void startRoll() {
        // Removing first keeps repeated calls from running two cycles at double speed.
        removeCallbacks(roller);
        post(roller);
    }

    public void stopRoll() {
        removeCallbacks(roller);
    }
}
