package com.melrotec.Utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Row holder for list adapters: inflates the row once, keeps itself as the row's tag and caches
 * the child views looked up by id.
 */
public class ViewHolder {
    private final SparseArray<View> views = new SparseArray<View>();
    private final View convertView;

    private ViewHolder(Context ct, ViewGroup parent, int layoutId) {
        convertView = LayoutInflater.from(ct).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    public static ViewHolder getHolder(Context ct, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(ct, parent, layoutId);
        }
        return (ViewHolder) convertView.getTag();
    }

    public View get(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public View getConvertView() {
        return convertView;
    }
}
