/*
 * Shows one tab of the earnings plan as a sectioned table grouped by repayment month, filled page
 * by page from UserService.getInvestPlan. A pull-down reloads from page 1, and scrolling to the
 * end loads the page held in page. Each successful response is parsed into ProfitPlan items,
 * merged into allList by dataLogic, and then redrawn. The fragment acts as the table's delegate,
 * so the section and item callbacks read allList directly, with one section per inner list.
 */
package com.melrotec.Activity.Account.ProfitPlan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.evlarel.library.android.widget.MultiStateView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melrotec.Bean.JsonResult;
import com.melrotec.Bean.ProfitPlan;
import com.melrotec.Framework.BaseFragment;
import com.melrotec.HttpServer.Service.UserService;
import com.melrotec.R;
import com.melrotec.SpecialView.ESTableView;
import com.melrotec.SpecialView.pullrefreshview.PullToRefreshBase;
import com.melrotec.SpecialView.pullrefreshview.PullToRefreshTableView;
import com.melrotec.Utils.GsonUtils;
import com.melrotec.Utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ReturnEarningsFragment extends BaseFragment implements ESTableView.ESTableViewDelegate {
    @ViewInject(R.id.State_view)
    private MultiStateView stateView;


    @ViewInject(R.id.pullRefreshView_gotProfit)
    private PullToRefreshTableView tableView;

    /**
     * Number of the next page to request. A successful refresh leaves it at 2, and each successful
     * load after that moves it up by one.
     */
    private int page = 1;
    /**
     * Each inner list holds at least one item, and all its items share the same yyyyMM repayment
     * month; section headers read the month from element 0.
     */
    private List<List> allList = new ArrayList<List>();// 按月份分组的收益计划
    private UserService userService;

    @Override
    protected View initView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(R.layout.fragment_return_earnings, null);
        ViewUtils.inject(this, view);
        // The delegate is set before any loading so the table asks this fragment for its sections
        // and rows.
        tableView.getRefreshableView().delegate = this;
        tableView.setScrollLoadEnabled(true);
        tableView.setPullLoadEnabled(false);
        tableView.setPullRefreshEnabled(true);

        tableView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ESTableView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ESTableView> pullToRefreshBase) {
                // Pull-down always asks for page 1 and marks the reply as a refresh, so the list
                // is replaced rather than extended.
                allEarningPlanRequest(1, true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ESTableView> pullToRefreshBase) {
                allEarningPlanRequest(page, false);
            }
        });

        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void refreshData() {
        // Loads only when nothing is shown yet. Returning to a tab that already has data keeps
        // that data without a new request.
        if (allList.size() <= 0) {
            tableView.doPullRefreshing(true, 200);
        }
    }

    /* 分页获取收益计划 */
    private void allEarningPlanRequest(int pages, final boolean isRefresh) {
        if (userService == null) {
            userService = new UserService(ct);
        }
        userService.getInvestPlan(pages, 1, new Response.Listener<JsonResult>() {
            @Override
            public void onResponse(JsonResult response) {
                if (response != null && response.getErrorCode() == 0) {
                    Gson gson = new Gson();
                    // Clearing only here, after a successful reply, keeps the current rows when a
                    // refresh fails. After a refresh, page is set to 1 and the increment below
                    // makes it 2.
                    if (isRefresh) {
                        page = 1;
                        allList.clear();
                    }
                    page++;
                    List<ProfitPlan> list = GsonUtils.changeGsonBeanList(gson, response.getData(), ProfitPlan.class);
                    dataLogic(list);
                    tableView.getRefreshableView().refreshTableView();

                }
                // Both pull states are closed whatever the error code, so the indicator stops even
                // when the server rejects the request.
                tableView.onPullUpRefreshComplete();
                tableView.onPullDownRefreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                tableView.onPullUpRefreshComplete();
                tableView.onPullDownRefreshComplete();
                // Only a 408 status shows a message; any other failure just ends the pull
                // indicators.
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 408) {
                        showToast(getResources().getString(R.string.network_error));
                    }
                }

            }
        });
    }

    /**
     * Each item is compared only with the first item of the last group, so items must arrive in
     * month order to group fully. Months A, A, B give groups of 2 and 1, while A, B, A give three
     * groups. The first item of a new page can join the last group of the previous page.
     */
    private void dataLogic(List<ProfitPlan> list) {
        for (int i = 0; i < list.size(); i++) {
            ProfitPlan obj = list.get(i);
            if (allList.size() > 0) {
                List<ProfitPlan> listObj = allList.get(allList.size() - 1);
                ProfitPlan objOld = listObj.get(0);
                int result = compareTime(obj.getRepayTime(), objOld.getRepayTime());
                if (result == 0) {//同一月份
                    listObj.add(obj);
                } else {
                    List<ProfitPlan> listTemp = new ArrayList<>();
                    listTemp.add(obj);
                    allList.add(listTemp);
                }
            } else {
                List<ProfitPlan> listObj = new ArrayList<>();
                listObj.add(obj);
                allList.add(listObj);
            }
        }
        // An empty list after a successful load shows the general error state instead of the
        // table.
        if (allList.size() <= 0) {
            stateView.setState(MultiStateView.ContentState.ERROR_GENERAL);
        } else {
            stateView.setState(MultiStateView.ContentState.CONTENT);
        }

    }

    /**
     * Returns 0 exactly when both timestamps fall in the same yyyyMM month. The fixed-width digit
     * strings compare in date order, though callers only check for zero.
     */
    private int compareTime(long newTime, long oldTime) {
        String newString = StringUtil.formatUnixTime(newTime, "yyyyMM");
        String oldString = StringUtil.formatUnixTime(oldTime, "yyyyMM");
        return newString.compareTo(oldString);
    }

    @Override
    protected void processClick(View view) {

    }


    //-------------------------列表实现-------------------------

    @Override
    public int getESTableViewItemCount(ESTableView tableView, int sectionPosition) {
        List<ProfitPlan> list = allList.get(sectionPosition);
        return list.size();
    }

    @Override
    public View getESTableViewItemView(ESTableView tableView, View convertView, int sectionPosition, int position, ViewGroup parent) {
        if (convertView == null) {
            convertView = LinearLayout.inflate(ct, R.layout.item_benefit_plan_all, null);
        }
        List<ProfitPlan> list = allList.get(sectionPosition);
        ProfitPlan obj = list.get(position);
        TextView status = (TextView) convertView.findViewById(R.id.Tv_profitStatus);
        TextView paybackTime = (TextView) convertView.findViewById(R.id.Tv_paybackTime);
        TextView amount = (TextView) convertView.findViewById(R.id.Tv_profitAmount);
        TextView title = (TextView) convertView.findViewById(R.id.Tv_name);

        title.setText(obj.getInvestName());
        // Types 1 and 3 show the interest only, and type 2 shows principal plus interest. Other
        // types do not set the amount text here.
        switch (obj.getType()) {
            case 1://付息
            case 3://投资奖励
                amount.setText("￥" + StringUtil.formatLocalCurrency(obj.getInterest()));
                break;
            case 2://本息
                amount.setText("￥" + StringUtil.formatLocalCurrency(obj.getPrincipal() + obj.getInterest()));
                break;
        }
        paybackTime.setText(StringUtil.formatUnixTime(obj.getRepayTime(), "yyyy-MM-dd"));

        paybackStatusForObj(status, obj.getStatus(), obj.getType());
        return convertView;
    }

    private void paybackStatusForObj(TextView textView, int status, int type) {
        // Starts empty, so any type or status outside the listed cases clears the label; the
        // label's colour is then left as it was.
        String res = "";
        switch (type) {
            case 1: //付息
                switch (status) {
                    case 0:
                        res = "待收利息";
                        textView.setTextColor(getResources().getColor(R.color.color_orangeRed));
                        break;
                    case 1:
                        res = "已收利息";
                        textView.setTextColor(getResources().getColor(R.color.color_dimGray));
                        break;
                }
                break;
            case 2: //本息
                switch (status) {
                    case 0:
                        res = "待收本息";
                        textView.setTextColor(getResources().getColor(R.color.color_orangeRed));
                        break;
                    case 1:
                        res = "已收本息";
                        textView.setTextColor(getResources().getColor(R.color.color_dimGray));
                        break;
                }
                break;
            case 3: //奖励
                switch (status) {
                    case 0:
                        res = "待收奖励";
                        textView.setTextColor(getResources().getColor(R.color.color_orangeRed));
                        break;
                    case 1:
                        res = "已收奖励";
                        textView.setTextColor(getResources().getColor(R.color.color_dimGray));
                        break;
                }
                break;
            default:
                break;
        }
        textView.setText(res);
    }

    @Override
    public int getESTableViewSectionCount(ESTableView tableView) {
        return allList.size();
    }

    @Override
    public View getESTableViewSectionView(ESTableView tableView, View convertView, int sectionPosition, ViewGroup parent) {
        if (convertView == null) {
            convertView = LinearLayout.inflate(ct, R.layout.item_profitplan_section, null);
        }
        // The header shows the year and month of the group's first item, which every item in that
        // group shares.
        ProfitPlan obj = (ProfitPlan) allList.get(sectionPosition).get(0);
        TextView title = (TextView) convertView.findViewById(R.id.Tv_Title);
        title.setText(StringUtil.formatUnixTime(obj.getRepayTime(), "yyyy年MM月"));
        return convertView;
    }

    @Override
    public void OnclickedSection(ESTableView tableView, int sectionPosition) {

    }

    @Override
    public void OnclickedItem(ESTableView tableView, int sectionPosition, int position) {

    }

    @Override
    public void onResume() {
        // Uses the same paired start and end page tracking as the activity, under this fragment's
        // own page name.
        MobclickAgent.onPageStart("ksycp02");//统计页面
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("ksycp02");//统计页面
        super.onPause();
    }
}
