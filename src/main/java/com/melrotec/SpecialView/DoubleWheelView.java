/*
 * A bottom popup with two linked wheels, a first wheel and a second wheel. A caller-supplied
 * delegate provides item counts and texts and is told of every selection. Each wheel gets its own
 * adapter bound to that wheel, so every delegate call carries the wheel it concerns. Changing the
 * first wheel resets the second to index 0, which lets the delegate's second-wheel data depend on
 * the first. A tips line shows the first wheel's text followed by the second's. The OK and cancel
 * buttons only close the popup; selections reach the delegate through `itemChanged` as the wheels
 * move.
 */
package com.melrotec.SpecialView;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melrotec.R;
import com.melrotec.SpecialView.customwheel.AbstractWheel;
import com.melrotec.SpecialView.customwheel.OnWheelChangedListener;
import com.melrotec.SpecialView.customwheel.adapter.AbstractWheelTextAdapter;

/**
 *
 * 二级滑动选择器
 *
 */

public class DoubleWheelView {

    /**
     * Tags stored on the two wheels so delegate code can tell them apart through `getTag()`.
     */
    public static final int FIRST=0;
    public static final int SECOND = 1;
    /**
     * Every method receives the wheel it concerns; the index is a position in that wheel.
     */
    public interface DoubleWheelViewDelegate
    {
        int getItemsCount(AbstractWheel wheel);
        String getItemText(AbstractWheel wheel, int index);
        void itemChanged(AbstractWheel wheel,int index);

    }

    private PopupWindow popupWindow;
    private View contentView;
    private TextView tipsText;
    public AbstractWheel yearWheelView;
    public AbstractWheel monthWheelView;

    private DoubleWheelViewDelegate delegate;

    protected void setTipsText(String tips)
    {
        tipsText.setText(tips);
    }

    /**
     * The y offset is measured up from the bottom because of `BOTTOM` gravity. Example: `v.getY()`
     * 500 and content height 300 give 200. Before the content has been laid out its height is 0,
     * so the offset equals `v.getY()`.
     */
    public void showWheelView(View v)
    {
        popupWindow.showAtLocation(v,
                Gravity.BOTTOM, 0, (int) (v.getY() - contentView.getHeight()));
    }


    /**
     * The delegate must be stored before `initView`, because the adapters and the initial tips
     * read it there.
     */
    public DoubleWheelView(Context ct, DoubleWheelViewDelegate delegate)
    {
        this.delegate = delegate;
        initView(ct);
    }

    private void initView(Context ct)
    {
        contentView = LayoutInflater.from(ct).inflate(R.layout.custom_datapicker_double, null);
        tipsText = (TextView) contentView.findViewById(R.id.Tv_Tips);
        // Passing `true` makes the popup focusable, so it takes touch and key input while shown.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(ct.getResources().getDrawable(R.color.color_bar));
        // 年
        yearWheelView = (AbstractWheel) contentView.findViewById(R.id.wheelView_year);
        yearWheelView.setTag(FIRST);
        yearWheelView.setVisibleItems(3);
        // 设置"年"的显示数据
        DoubleWheelViewAdapter arrayWheelAdapter = new DoubleWheelViewAdapter(ct,yearWheelView, delegate);
        yearWheelView.setViewAdapter(arrayWheelAdapter);
        yearWheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue)
            {
                // The year is reported first so the delegate can update its month data before the
                // month wheel is reset and read.
                if (DoubleWheelView.this.delegate != null) {
                    DoubleWheelView.this.delegate.itemChanged(wheel, newValue);
                    monthWheelView.invalidateItemsLayout(true);
                    // After a year change the month wheel goes back to index 0, which is reported
                    // and used for the tips.
                    monthWheelView.setCurrentItem(0);
                    DoubleWheelView.this.delegate.itemChanged(monthWheelView, 0);
                    // The tips join the two texts with no separator; for example year text "X" and
                    // month text "Y" show "XY".
                    String tips1 = DoubleWheelView.this.delegate.getItemText(yearWheelView, yearWheelView.getCurrentItem());
                    String tips2 = DoubleWheelView.this.delegate.getItemText(monthWheelView, 0);
                    setTipsText(tips1 + tips2);
                }
            }
        });

        monthWheelView = (AbstractWheel) contentView.findViewById(R.id.wheelView_month);
        monthWheelView.setTag(SECOND);
        monthWheelView.setVisibleItems(3);
        // 设置"月"的显示数据
        DoubleWheelViewAdapter monthWheelAdapter = new DoubleWheelViewAdapter(ct,monthWheelView, delegate);
        monthWheelView.setViewAdapter(monthWheelAdapter);
        monthWheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue)
            {
                // Only the month is reported here; the year text comes from the first wheel's
                // current item.
                if (DoubleWheelView.this.delegate != null) {
                    DoubleWheelView.this.delegate.itemChanged(wheel, newValue);
                    String tips1 = DoubleWheelView.this.delegate.getItemText(yearWheelView, yearWheelView.getCurrentItem());
                    String tips2 = DoubleWheelView.this.delegate.getItemText(monthWheelView, newValue);
                    setTipsText(tips1 + tips2);
                }
            }
        });
        // The initial tips and reports assume both wheels start at index 0; with no delegate the
        // tips stay as inflated.
        if (delegate != null) {
            String tips1 = DoubleWheelView.this.delegate.getItemText(yearWheelView, 0);
            String tips2 = DoubleWheelView.this.delegate.getItemText(monthWheelView, 0);
            setTipsText(tips1 + tips2);
            DoubleWheelView.this.delegate.itemChanged(yearWheelView, 0);
            DoubleWheelView.this.delegate.itemChanged(monthWheelView, 0);
        }

        Button cancel = (Button) contentView.findViewById(R.id.Tv_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                popupWindow.dismiss();
            }
        });

        // Like cancel, OK only dismisses; the selection has already reached the delegate through
        // `itemChanged`.
        Button ok = (Button) contentView.findViewById(R.id.Tv_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                popupWindow.dismiss();
            }
        });
    }


    /**
     * Forwards count and text lookups to the delegate, tagged with the wheel this adapter was
     * built for.
     */
    private class DoubleWheelViewAdapter extends AbstractWheelTextAdapter {
        private AbstractWheel wheelView;
        private DoubleWheelViewDelegate dataSource;
        protected DoubleWheelViewAdapter(Context context,AbstractWheel aView, DoubleWheelViewDelegate delegate)
        {
            // Each item is inflated from `item_select_date`, and its text goes into the `Tv_date`
            // view.
            super(context, R.layout.item_select_date, 0);
            wheelView = aView;
            dataSource = delegate;
            setItemTextResource(R.id.Tv_date);
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            return super.getItem(index, convertView, parent);
        }

        @Override
        public int getItemsCount() {
            // With no delegate the wheel has zero items.
            if (dataSource!=null)
                return dataSource.getItemsCount(wheelView);
            else
                return 0;
        }

        @Override
        protected CharSequence getItemText(int index) {
            // With no delegate every item text is null.
            if (dataSource!=null)
                return dataSource.getItemText(wheelView, index);
            else
                return null;
        }
    }
}
