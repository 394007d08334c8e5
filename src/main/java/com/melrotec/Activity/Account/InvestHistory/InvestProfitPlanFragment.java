/*
 * Shows the income plan of one investment. The creator must set the public investDetail field
 * before initData runs, because initData at once requests the plan for that investment's id. The
 * reply is parsed into incomeTimeList, the received and expected totals are derived from it, and
 * the table is redrawn. The table has one section: its header shows the totals and a pie chart,
 * and one row follows for each plan entry. All pull and load gestures are off, so the single
 * request in initData is the only load.
 */
package com.melrotec.Activity.Account.InvestHistory;

import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.melrotec.Bean.IncomeTime;
import com.melrotec.Bean.IncomeTimeItem;
import com.melrotec.Bean.InvestDetail;
import com.melrotec.Bean.JsonResult;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseFragment;
import com.melrotec.HttpServer.Service.UserService;
import com.melrotec.R;
import com.melrotec.SpecialView.ESTableView;
import com.melrotec.SpecialView.PieChartView;
import com.melrotec.SpecialView.pullrefreshview.PullToRefreshTableView;
import com.melrotec.Utils.GsonUtils;
import com.melrotec.Utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

public class InvestProfitPlanFragment extends BaseFragment implements ESTableView.ESTableViewDelegate {

    // 布局文件
    private PullToRefreshTableView refreshTableView;
    /**
     * Set directly by the creator, not through arguments. It must be non-null when initData calls
     * investIncomeTimeRequest.
     */
    public InvestDetail investDetail;
    private IncomeTime incomeTimeList;
    /**
     * totalProfit is the expected plus the received profit, and profit is the received part. Both
     * stay 0 until a plan arrives.
     */
    private double totalProfit, profit;

    private UserService userService;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.activity_investhistory, null);
        TextView tv = (TextView) view.findViewById(R.id.bar_Tv_Title);
        tv.setText("收益计划");
        refreshTableView = (PullToRefreshTableView) view
                .findViewById(R.id.ES_tableView);
        refreshTableView.getRefreshableView().delegate = this;
        // 返回按钮
        RelativeLayout back_layout = (RelativeLayout) view.findViewById(R.id.bar_Relative_Left);
        back_layout.setOnClickListener(this);
        ImageView back = (ImageView) view.findViewById(R.id.bar_Imgv_Left);
        back.setImageResource(R.drawable.button_back);
        // 设置是否允许拖动刷新
        refreshTableView.setScrollLoadEnabled(false);
        refreshTableView.setPullLoadEnabled(false);
        refreshTableView.setPullRefreshEnabled(false);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        investIncomeTimeRequest();
    }

    private void investIncomeTimeRequest() {
        if (userService == null) userService = new UserService(ct);
        userService.getIncomePlan(investDetail.getInvestId(),
                new Response.Listener<JsonResult>() {
                    @Override
                    public void onResponse(JsonResult result) {
                        if (result != null && result.getErrorCode() == 0) {
                            Gson gson = new Gson();
                            // Replaces the plan, recomputes the totals from it, then asks the
                            // table to redraw its header and rows.
                            incomeTimeList = GsonUtils
                                    .changeGsonToBean(gson, result.getData(),
                                            IncomeTime.class);
                            // Must run before the redraw, since the section header reads
                            // totalProfit and profit.
                            calculateTotalProfit();
                            refreshTableView.getRefreshableView().refreshTableView();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A 408 status shows network_error; otherwise the error's message is
                        // shown, if it has one. On failure the table keeps its current content.
                        if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 408) {
                            showToast(ct.getResources().getString(R.string.network_error));
                        } else if (error != null && error.getMessage() != null) {
                            showToast(error.getMessage());
                        }
                    }
                });
    }

    private void calculateTotalProfit() {
        if (incomeTimeList != null) {
            // For example, an expected profit of 90 and a received profit of 30 give a totalProfit
            // of 120 and a profit of 30.
            totalProfit = incomeTimeList.getExpectProfit() + incomeTimeList.getProfit();
            profit = incomeTimeList.getProfit();
        }
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.bar_Relative_Left:
                ((BaseActivity) ct).removeFragment(this);
                break;
        }
    }

    @Override
    public int getESTableViewItemCount(ESTableView tableView, int section) {
        int i = 0;
        // Reports zero rows until a plan with a non-null list has arrived.
        if (incomeTimeList != null && incomeTimeList.getList() != null)
            i = incomeTimeList.getList().size();
        return i;
    }

    @Override
    public int getESTableViewSectionCount(ESTableView tableView) {
        return 1;
    }

    @Override
    public View getESTableViewItemView(ESTableView tableView, View convertView,
                                       int section, int row, ViewGroup parent) {
        if (convertView == null) {
            convertView = LinearLayout
                    .inflate(ct, R.layout.item_benefit_plan_other, null);
        }
        // Only reached after the item count has reported rows, so incomeTimeList and its list are
        // non-null here.
        IncomeTimeItem incomeTime = incomeTimeList.getList().get(row);
        TextView date = (TextView) convertView.findViewById(R.id.Tv_plan_date);
        TextView money = (TextView) convertView.findViewById(R.id.Tv_plan_money);
        TextView status = (TextView) convertView.findViewById(R.id.Tv_plan_stutas);
        TextView no = (TextView) convertView.findViewById(R.id.Tv_plan_number);
        // Only the last two digits of the period are shown, so a period of 203 is labelled "第 3
        // 期".
        no.setText("第 " + incomeTime.getPeriod() % 100 + " 期");
        // Type 2 shows principal plus interest, and types 1 and 3 show interest only. Any other
        // type leaves the money text as it was in the recycled view.
        switch (incomeTime.getType()) {
            case 1:
                // 收益
                money.setText("￥" + StringUtil.formatLocalCurrency(incomeTime.getInterest()));
                break;
            case 2:
                // 返还本息
                money.setText("￥" +
                        StringUtil.formatLocalCurrency(incomeTime.getPrincipal()
                                + incomeTime.getInterest()));
                break;
            case 3:
                // 奖励收益
                money.setText("￥" + StringUtil.formatLocalCurrency(incomeTime.getInterest()));
                break;
        }
        // The repayment time is formatted with the pattern yyyy年MM月dd日.
        date.setText(StringUtil.formatUnixTime(incomeTime.getRepayTime(), "yyyy年MM月dd日"));
        status.setText(stringWithIncomeStatus(incomeTime.getType(),
                incomeTime.getStatus()));
        return convertView;
    }

    /**
     * For types 1, 2 and 3, status 0 gives the type's "待返" label and status 1 gives its "返还"
     * label. Any other type or status yields the empty string.
     */
    private String stringWithIncomeStatus(int type, int status) {
        String res = "";
        switch (type) {
            case 1:
                switch (status) {
                    case 0:
                        res = "待返收益";
                        break;
                    case 1:
                        res = "收益返还";
                        break;
                }
                break;
            case 2:
                switch (status) {
                    case 0:
                        res = "待返本息";
                        break;
                    case 1:
                        res = "本息返还";
                        break;
                }
                break;
            case 3:
                switch (status) {
                    case 0:
                        res = "待返奖励收益";
                        break;
                    case 1:
                        res = "奖励收益返还";
                        break;
                }
                break;

        }
        return res;
    }

    @Override
    public View getESTableViewSectionView(ESTableView tableView,
                                          View convertView, int section, ViewGroup parent) {
        if (convertView == null) {
            convertView = LinearLayout.inflate(ct, R.layout.item_benefit_plan,
                    null);
        }
        TextView preProfit = (TextView) convertView.findViewById(R.id.Tv_preProfit);
        TextView getProfit = (TextView) convertView.findViewById(R.id.Tv_getProfit);
        // totalProfit minus profit is the expected part: with the numbers above, 120 - 30 = 90 is
        // shown beside the received 30.
        preProfit.setText(StringUtil.formatLocalCurrency(totalProfit - profit));
        getProfit.setText(StringUtil.formatLocalCurrency(profit));
        PieChartView View_pie = (PieChartView) convertView.findViewById(R.id.View_pie);
        SparseIntArray array = new SparseIntArray();
        // The received share is truncated to a whole percentage and raised by 2, and the other
        // slice gets 103 minus that, so the two slices always sum to 103. For example, 30 of 120
        // gives 25 + 2 = 27 and 76. Before a plan arrives both totals are 0, so 0.0/0 is NaN,
        // which casts to 0, giving slices of 2 and 101.
        int profitAmount = (int) (100.0 * profit / totalProfit);
        profitAmount += 2;
        array.put(getResources().getColor(R.color.color_pieView2), profitAmount);
        array.put(getResources().getColor(R.color.color_pieView1), 103 - profitAmount);
        View_pie.setData(array, true);
        return convertView;
    }

    @Override
    public void OnclickedItem(ESTableView tableView, int section, int row) {
    }

    @Override
    public void OnclickedSection(ESTableView tableView, int section) {
    }

    @Override
    public void onResume() {
        // Pairs with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("ltzsyjhp01");
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("ltzsyjhp01");
        super.onPause();
    }
}
