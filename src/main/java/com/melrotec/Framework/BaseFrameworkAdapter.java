/*
 * Base list adapter that reads items from the public list on every call, so callers may replace or
 * change it; getItemId is the position, so ids shift when items move.
 */
package com.melrotec.Framework;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a data list; subclasses supply getCount and getView.
 */
public abstract class BaseFrameworkAdapter<T, Q extends View> extends BaseAdapter {
    public List<T> list;

    public BaseFrameworkAdapter(Context ct, List<T> list, Q view) {
        this.list = list;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
