/*
 * A bottom popup with one wheel whose items come from a caller-supplied delegate. The delegate is
 * told of the initial index 0 and of each later change. A tips line mirrors the selected item's
 * text. The adapter constructor registers the change listener on the wheel, so any later change
 * reaches both the delegate and the tips. The OK and cancel buttons only close the popup; the
 * selection is delivered through `itemChanged`.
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
 * 单个滑动选择器
 */

public class SingleWheelView {


    /**
     * Every method receives the wheel it concerns; the index is a position in that wheel.
     */
    public interface SingleWheelDelegate
    {
        int getItemsCount(AbstractWheel wheel);
        String getItemText(AbstractWheel wheel, int index);
        void itemChanged(AbstractWheel wheel,int index);

    }
    private PopupWindow popupWindow;
    private View contentView;
    private TextView tipsText;
    private SingleWheelDelegate delegate;
    /**
     * The delegate must be set before `initView`, which hands it to the adapter and uses it for
     * the initial report.
     */
    public SingleWheelView(Context ct, SingleWheelDelegate delegate)
    {
        this.delegate = delegate;
        initView(ct);
    }

    /**
     * The y offset is `v.getY()` minus the content height, counted up from the bottom because of
     * `BOTTOM` gravity; the height is 0 before the content has been laid out.
     */
    public void showWheelView(View v)
    {
        popupWindow.showAtLocation(v,
                Gravity.BOTTOM, 0, (int) (v.getY() - contentView.getHeight()));
    }

    public void setTipsText(String tips)
    {
        tipsText.setText(tips);
    }

    private void initView(Context ct)
    {
        contentView = LayoutInflater.from(ct).inflate(R.layout.custom_datepicker_single, null);
        tipsText = (TextView) contentView.findViewById(R.id.Tv_Tips);
        // Passing `true` makes the popup focusable, so it takes input while shown.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(ct.getResources().getDrawable(R.color.color_bar));
        AbstractWheel aWheel = (AbstractWheel) contentView.findViewById(R.id.content_view);
        aWheel.setVisibleItems(3);
        // Building the adapter also attaches the wheel's change listener.
        SingleWheelAdapter arrayWheelAdapter = new SingleWheelAdapter(ct, aWheel, delegate);
        aWheel.setViewAdapter(arrayWheelAdapter);
        aWheel.setCurrentItem(0);
        // The initial tips and report use index 0, the item just selected. Without a delegate the
        // tips keep their inflated text and nothing is reported.
        if (delegate !=null)
        {
            String tips = delegate.getItemText(aWheel, 0);
            setTipsText(tips);
            delegate.itemChanged(aWheel, 0);
        }

        Button cancel = (Button) contentView.findViewById(R.id.Tv_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                popupWindow.dismiss();
            }
        });

        // OK only dismisses; the chosen index has already gone to the delegate through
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
     * Supplies counts and texts from the delegate for its one wheel, and wires that wheel's change
     * listener.
     */
    private class SingleWheelAdapter extends AbstractWheelTextAdapter {

        private AbstractWheel wheelView;
        private SingleWheelDelegate dataSource;
        protected SingleWheelAdapter(Context context,AbstractWheel aWheel, final SingleWheelDelegate delegate)
        {
            super(context, R.layout.item_select_date, 0);
            wheelView = aWheel;
            wheelView.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(AbstractWheel wheel, int oldValue, int newValue)
                {
                    // The listener uses the constructor's `final` parameter, so it does nothing
                    // when no delegate was given.
                    if (delegate!=null) {
                        delegate.itemChanged(wheel, newValue);
                        // The tips text goes through this adapter's `getItemText`, which asks the
                        // delegate; the cast holds because the delegate returns `String`.
                        SingleWheelView.this.setTipsText((String) getItemText(newValue));
                    }
                }
            });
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
