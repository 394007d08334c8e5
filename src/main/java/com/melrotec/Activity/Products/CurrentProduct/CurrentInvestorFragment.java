/*
 * Lists the investment records for one product, identified by investId, as a paged table that
 * loads more on scroll and reloads on pull-down. investMembers asks UserService for a page, and
 * dataLogic appends the parsed InvestorsList beans to dataList, which the ESTableViewDelegate
 * callbacks read. Network errors stop the refresh indicators and show a toast. Rows show the
 * investor name, the formatted time and the formatted amount.
 */
package com.melrotec.Activity.Products.CurrentProduct;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.evlarel.library.android.widget.MultiStateView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melrotec.Bean.InvestorsList;
import com.melrotec.Bean.JsonResult;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseFragment;
import com.melrotec.HttpServer.Service.UserService;
import com.melrotec.R;
import com.melrotec.SpecialView.ESTableView;
import com.melrotec.SpecialView.pullrefreshview.PullToRefreshBase;
import com.melrotec.SpecialView.pullrefreshview.PullToRefreshTableView;
import com.melrotec.Utils.GsonUtils;
import com.melrotec.Utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Function: 投资记录
 */

public class CurrentInvestorFragment extends BaseFragment implements ESTableView.ESTableViewDelegate{

    /** 产品Id */
    public long investId;
    /** 网络访问的共享类 */
    private UserService userService;

    /**
     * Next page for load-more. A successful refresh sets it to 1 and then increments it, so the
     * following scroll load requests page 2.
     */
    private int pages = 1;
    private ArrayList<InvestorsList> dataList = new ArrayList<InvestorsList>();

    @ViewInject(R.id.ES_tableView)
    private PullToRefreshTableView tableView;

    @ViewInject(R.id.State_view)
    private MultiStateView stateView;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {

        View view = LinearLayout.inflate(ct, R.layout.fragment_current_investor, null);
        ViewUtils.inject(this, view);

        ((TextView)view.findViewById(R.id.bar_Tv_Title)).setText("投资记录");
        view.findViewById(R.id.bar_Relative_Left).setOnClickListener(this);
        ((ImageView) view.findViewById(R.id.bar_Imgv_Left)).setImageResource(R.drawable.button_back);

        // Makes the table read counts and views from this fragment, and enables scroll-to-end
        // loading and pull-down refresh but not a pull-up gesture.
        tableView.getRefreshableView().delegate = this;
        tableView.setScrollLoadEnabled(true);
        tableView.setPullLoadEnabled(false);
        tableView.setPullRefreshEnabled(true);
        tableView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ESTableView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ESTableView> refreshView) {
                // The same investId field is passed to every request, so it must be set before the
                // first load runs.
                investMembers(1, investId, true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ESTableView> refreshView) {
                // Load-more requests the current pages value and appends; a failed call leaves
                // pages unchanged, so the same page is retried.
                investMembers(pages, investId, false);
            }
        });
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Starts the initial load through the table's pull-refresh call instead of calling
        // investMembers directly.
        tableView.doPullRefreshing(true, 100);
    }

    /**
     * The UserService is created on first use and kept for later pages.
     */
    protected void investMembers(int page, long investId, final boolean isReFresh) {

        if (userService == null)
            userService = new UserService(ct);

        userService.getInvestors(page, investId, new Response.Listener<JsonResult>() {

            @Override
            public void onResponse(JsonResult response) {

                // The content state is set before the result is checked, so even a failed result
                // code leaves the table showing content rather than an error state.
                stateView.setState(MultiStateView.ContentState.CONTENT);
                if (response != null && response.getErrorCode() == 0) {

                    Gson gson = new Gson();

                    // Only a successful response resets and clears the list. A failed refresh
                    // keeps the previously loaded rows.
                    if (isReFresh) {
                        pages = 1;
                        dataList.clear();
                    }
                    // Example: after a refresh, pages becomes 2. After loading page 2, it becomes
                    // 3.
                    pages++;
                    List<InvestorsList> list = GsonUtils.changeGsonBeanList(gson, response.getData(), InvestorsList.class);
                    dataLogic(list);

                    tableView.getRefreshableView().refreshTableView();
                }
                // Both indicators are stopped after every response, whichever gesture started the
                // request.
                tableView.onPullDownRefreshComplete();
                tableView.onPullUpRefreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                tableView.onPullDownRefreshComplete();
                tableView.onPullUpRefreshComplete();
                // An HTTP 408 response shows the app's network error string. Otherwise the error's
                // own message is shown if it has one, and with no message nothing is shown.
                if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 408) {
                    showToast(getResources().getString(R.string.network_error));
                } else {
                    if (error != null && error.getMessage() != null) {
                        showToast(error.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Appends the page and switches to the general error state only when the whole list is still
     * empty. The content state is already set by the caller.
     */
    protected void dataLogic(List<InvestorsList> list) {
        dataList.addAll(list);
        if (dataList.size() <= 0)
            stateView.setState(MultiStateView.ContentState.ERROR_GENERAL);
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

        if (convertView == null) {
            // The row layout is inflated only when no view is recycled; all three fields are
            // rebound on every call.
            convertView = LinearLayout.inflate(ct, R.layout.item_current_investor, null);
        }

        InvestorsList obj = dataList.get(position);

        TextView titleText = (TextView) convertView.findViewById(R.id.Txt_title);
        TextView timeText = (TextView) convertView.findViewById(R.id.Txt_time);
        TextView amountText = (TextView) convertView.findViewById(R.id.Txt_amount);

        titleText.setText(obj.getInvestorName());
        // Formats the investment time with the "yyyy-MM-dd HH:mm" pattern through StringUtil.
        timeText.setText(StringUtil.formatUnixTime(obj.getInvestTime(), "yyyy-MM-dd HH:mm"));
        amountText.setText(StringUtil.formatLocalCurrency(obj.getInvestAmount()));

        return convertView;
    }

    @Override
    public int getESTableViewSectionCount(ESTableView tableView) {
        return 1;
    }

    @Override
    public View getESTableViewSectionView(ESTableView tableView, View convertView, int sectionPosition, ViewGroup parent) {
        // Reuses the given header view or supplies an empty one, so the single section shows no
        // visible header.
        return convertView == null ? new View(ct) : convertView;
    }

    @Override
    public void OnclickedSection(ESTableView tableView, int sectionPosition) {
    }

    @Override
    public void OnclickedItem(ESTableView tableView, int sectionPosition, int position) {
    }
}
