/*
 * Flattens a sectioned list into ListView rows: each section adds one header row followed by its
 * item rows, all supplied by the delegate. TableAdapter maps a flat row back to a section and item
 * pair by walking the section counts, and both view creation and click dispatch use that mapping.
 * The adapter is attached on the first refresh, which runs when the view is attached to a window;
 * later refreshes only notify a change. Counts are read from the delegate again on every call.
 */
package com.melrotec.SpecialView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * 分组列表(仿iOS UITableView): 每个section先显示一行SectionView, 再显示其各行ItemView,
 * 数据与点击均交给delegate
 */
public class ESTableView extends ListView {

    public interface ESTableViewDelegate {
        int getESTableViewSectionCount(ESTableView tableView);

        int getESTableViewItemCount(ESTableView tableView, int sectionPosition);

        View getESTableViewSectionView(ESTableView tableView, View convertView, int sectionPosition, ViewGroup parent);

        View getESTableViewItemView(ESTableView tableView, View convertView, int sectionPosition, int position, ViewGroup parent);

        void OnclickedSection(ESTableView tableView, int sectionPosition);

        void OnclickedItem(ESTableView tableView, int sectionPosition, int position);
    }

    /**
     * May be null, in which case the adapter reports zero rows and clicks are ignored; if set
     * after attachment, refreshTableView must be called to show the data.
     */
    public ESTableViewDelegate delegate;

    private final TableAdapter adapter = new TableAdapter();

    public ESTableView(Context context) {
        this(context, null);
    }

    public ESTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions include header views, so these are subtracted first; taps on
                // headers or footers give a row outside the range and are dropped.
                int row = position - getHeaderViewsCount();
                if (delegate == null || row < 0 || row >= adapter.getCount()) return;
                int[] p = adapter.locate(row);
                if (p[1] < 0) delegate.OnclickedSection(ESTableView.this, p[0]);
                else delegate.OnclickedItem(ESTableView.this, p[0], p[1]);
            }
        });
    }

    /**
     * 重新读取delegate的数据并刷新列表
     */
    public void refreshTableView() {
        // The first call attaches the adapter; later calls only make it re-read the delegate.
        if (getAdapter() == null) setAdapter(adapter);
        else adapter.notifyDataSetChanged();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refreshTableView();
    }

    private class TableAdapter extends BaseAdapter {

        /** 平铺行号 -> {section, item}, item为-1表示SectionView */
        int[] locate(int row) {
            // Walks the sections, subtracting each section's header plus its items. With item
            // counts 2 and 3: row 0 gives {0,-1}, row 2 gives {0,1}, row 3 gives {1,-1} and row 5
            // gives {1,1}; a row past the end gives {-1,-1}.
            int sections = delegate.getESTableViewSectionCount(ESTableView.this);
            for (int s = 0; s < sections; s++) {
                if (row == 0) return new int[]{s, -1};
                int n = delegate.getESTableViewItemCount(ESTableView.this, s);
                if (row <= n) return new int[]{s, row - 1};
                row -= n + 1;
            }
            return new int[]{-1, -1};
        }

        @Override
        public int getCount() {
            // The total is one header row plus the items for each section, e.g. counts 2 and 3
            // give 7 rows.
            if (delegate == null) return 0;
            int count = 0;
            int sections = delegate.getESTableViewSectionCount(ESTableView.this);
            for (int s = 0; s < sections; s++) {
                count += 1 + delegate.getESTableViewItemCount(ESTableView.this, s);
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types make ListView recycle section rows only into section rows and item
            // rows only into item rows, so each convertView passed to the delegate matches the
            // kind requested.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is a section header and type 1 an item; both must stay below
            // getViewTypeCount.
            return locate(position)[1] < 0 ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int[] p = locate(position);
            if (p[1] < 0) return delegate.getESTableViewSectionView(ESTableView.this, convertView, p[0], parent);
            return delegate.getESTableViewItemView(ESTableView.this, convertView, p[0], p[1], parent);
        }
    }
}
