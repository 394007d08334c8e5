/*
 * Shows a single-section table titled "债权组成" (debt composition) whose rows all use one static item
 * layout. initData adds six empty strings to dataList, so the table reports six rows, and no data
 * is bound into them. The back area removes the fragment from the host BaseActivity, and tapping a
 * row only logs its position.
 */
package com.melrotec.Activity.Products.CurrentProduct;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlarel.library.android.widget.MultiStateView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseFragment;
import com.melrotec.R;
import com.melrotec.SpecialView.ESTableView;
import com.melrotec.SpecialView.pullrefreshview.PullToRefreshTableView;

import java.util.ArrayList;

public class CurrentDebtInfoFragment extends BaseFragment implements ESTableView.ESTableViewDelegate{

    @ViewInject(R.id.ES_tableView)
    private PullToRefreshTableView tableView;

    @ViewInject(R.id.State_view)
    private MultiStateView stateView;

    private int page = 1;
    private ArrayList<Object> dataList = new ArrayList<>();

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {

        View view = inflater.inflate(R.layout.fragment_current_investor, null);
        ViewUtils.inject(this, view);

        ((TextView)view.findViewById(R.id.bar_Tv_Title)).setText("债权组成");
        view.findViewById(R.id.bar_Relative_Left).setOnClickListener(this);
        ((ImageView) view.findViewById(R.id.bar_Imgv_Left)).setImageResource(R.drawable.button_back);

        // Registers this fragment as the data source, so the row count comes from dataList.size().
        tableView.getRefreshableView().delegate = this;
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        // Each added entry only raises the row count by one; the entries' contents are never read
        // when rows are drawn.
        dataList.add(new String());
        dataList.add(new String());
        dataList.add(new String());
        dataList.add(new String());
        dataList.add(new String());
        dataList.add(new String());
    }

    @Override
    protected void processClick(View v) {
        if (v.getId() == R.id.bar_Relative_Left) {
            ((BaseActivity) ct).removeFragment(this);
        }
    }

    @Override
    public int getESTableViewItemCount(ESTableView tableView, int sectionPosition) {
        return dataList.size();
    }

    @Override
    public View getESTableViewItemView(ESTableView tableView, View convertView, int sectionPosition, int position, ViewGroup parent) {
        // Returns the recycled view unchanged when one is given, because the row layout has
        // nothing to rebind.
        return convertView == null ? LinearLayout.inflate(ct, R.layout.item_current_debtinfo, null) : convertView;
    }

    @Override
    public int getESTableViewSectionCount(ESTableView tableView) {
        return 1;
    }

    @Override
    public View getESTableViewSectionView(ESTableView tableView, View convertView, int sectionPosition, ViewGroup parent) {
        // Reuses the given header view if there is one, otherwise supplies an empty View, so the
        // section has no visible header.
        return convertView == null ? new View(ct) : convertView;
    }

    @Override
    public void OnclickedSection(ESTableView tableView, int sectionPosition) {
    }

    @Override
    public void OnclickedItem(ESTableView tableView, int sectionPosition, int position) {
        // Logs the tapped row's position at verbose level and does nothing else.
        Log.v("aasdfdsf", " " + position);
    }
}
