/*
 * Shows the earnings questions as a one-section table of title and answer rows. initView makes
 * this fragment the table's delegate. The activity calls initData after parsing and whenever this
 * page is selected; it copies mQuestion.getProfit() into profits and refreshes the table. The
 * delegate callbacks then read their rows from that list.
 */
package com.melrotec.Activity.Products.CurrentProduct.CurrentOftenQuestion;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrotec.Bean.KeyAndValues;
import com.melrotec.Framework.BaseFragment;
import com.melrotec.R;
import com.melrotec.SpecialView.ESTableView;

import java.util.ArrayList;
import java.util.List;

/**
 * 收益情况
 */
public class EarningsQuestionFragment extends BaseFragment implements ESTableView.ESTableViewDelegate {

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_often_question, null);
        tableView = (ESTableView) view.findViewById(R.id.ES_tableView);
        // Set before any refresh so that the table's count and row callbacks reach this fragment.
        tableView.delegate = this;
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The cast only works while this fragment is hosted by CurrentOftenQuestionActivity.
        CurrentOftenQuestionActivity activity = (CurrentOftenQuestionActivity) getActivity();
        // While mQuestion is still null, the current rows stay and no refresh happens.
        if (activity.mQuestion != null) {
            // Clearing first keeps repeated calls from duplicating rows.
            profits.clear();
            profits.addAll(activity.mQuestion.getProfit());
            tableView.refreshTableView();
        }
    }

    @Override
    protected void processClick(View v) {
    }

    private ESTableView tableView;
    /**
     * Starts empty, so the table shows no rows until initData fills it.
     */
    private List<KeyAndValues> profits = new ArrayList<>();

    //每组显示的数目
    @Override
    public int getESTableViewItemCount(ESTableView tableView, int sectionPosition) {
        return profits.size();
    }

    //每个单元的内容
    @Override
    public View getESTableViewItemView(ESTableView tableView, View convertView, int sectionPosition, int position, ViewGroup parent) {
        // A recycled row is reused and only its two texts are replaced.
        if (convertView == null) {
            convertView = LinearLayout.inflate(ct, R.layout.item_oftenquestion, null);
        }
        TextView titleText = (TextView) convertView.findViewById(R.id.Txt_title);
        TextView contentText = (TextView) convertView.findViewById(R.id.Txt_content);
        // position indexes profits directly because there is only one section.
        KeyAndValues profitObj = profits.get(position);
        titleText.setText(profitObj.getKey());
        contentText.setText(profitObj.getValue());
        return convertView;
    }

    //设置组的数量
    @Override
    public int getESTableViewSectionCount(ESTableView tableView) {
        return 1;
    }

    @Override
    public View getESTableViewSectionView(ESTableView tableView, View convertView, int sectionPosition, ViewGroup parent) {
        // The single section's header is a bare View with no content.
        return convertView == null ? new View(ct) : convertView;
    }

    // 点击组头
    @Override
    public void OnclickedSection(ESTableView tableView, int sectionPosition) {

    }

    //点击单元
    @Override
    public void OnclickedItem(ESTableView tableView, int sectionPosition, int position) {

    }
}
