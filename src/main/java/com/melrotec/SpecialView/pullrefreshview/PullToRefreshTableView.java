/*
 * Pull-to-refresh container whose hook builds a new ESTableView; the base class decides pulls only
 * from that view's canScrollVertically answers at the top and bottom.
 */
package com.melrotec.SpecialView.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;

import com.melrotec.SpecialView.ESTableView;

/**
 * 可下拉刷新的ESTableView
 */
public class PullToRefreshTableView extends PullToRefreshBase<ESTableView> {

    public PullToRefreshTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ESTableView createRefreshableView(Context context) {
        return new ESTableView(context);
    }
}
