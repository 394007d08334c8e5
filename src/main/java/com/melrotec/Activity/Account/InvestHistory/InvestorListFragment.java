/*
 * Lists the investors of one target, one row for each investor with name, time and amount, loaded
 * page by page. initData reads the id from the fragment arguments, sets up the pull listeners and
 * triggers a pull-down at once, so the first page loads without user action. A pull-down reloads
 * from page 1 and replaces the list; a pull-up requests the page held in pages and appends it. The
 * shared investorsList backs the row count and the row views. The MultiStateView shows its error
 * state whenever that list is empty.
 */
package com.melrotec.Activity.Account.InvestHistory;

import android.os.Bundle;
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

public class InvestorListFragment extends BaseFragment implements ESTableView.ESTableViewDelegate {

    @ViewInject(R.id.Pull_tableView)
    private PullToRefreshTableView refreshTableView;
    @ViewInject(R.id.State_view)
    private MultiStateView stateView;

    private long investId;
    /**
     * The next page to request on a pull-up. It is 2 after a successful reload and rises by one
     * with each successful load.
     */
    private int pages = 1;

    private UserService userService;
    /**
     * Holds every loaded page. Only a successful pull-down reload clears it.
     */
    private List<InvestorsList> investorsList = new ArrayList<InvestorsList>();

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_investlist, null);
        ViewUtils.inject(this, view);
        TextView bar_Tv_Title = (TextView) view
                .findViewById(R.id.bar_Tv_Title);
        bar_Tv_Title.setText("投资记录");
        // 返回按钮
        RelativeLayout back_layout = (RelativeLayout) view
                .findViewById(R.id.bar_Relative_Left);
        back_layout.setOnClickListener(this);
        ImageView back = (ImageView) view.findViewById(R.id.bar_Imgv_Left);
        back.setImageResource(R.drawable.button_back);
        refreshTableView.getRefreshableView().delegate = this;
        // 设置是否允许滚动加载和上拉加载（true为允许）
        refreshTableView.setScrollLoadEnabled(false);
        // Scroll-to-load is off, while pull-down reload and pull-up paging are both on.
        refreshTableView.setPullLoadEnabled(true);
        refreshTableView.setPullRefreshEnabled(true);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // getArguments() must be non-null here, so the fragment has to be created with a Bundle
        // holding "investId".
        investId = getArguments().getLong("investId");
        refreshTableView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ESTableView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ESTableView> refreshView) {
                        investMembers(1, investId, true);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ESTableView> refreshView) {
                        investMembers(pages, investId, false);
                    }
                });
        // 马上进行自动刷新
        refreshTableView.doPullRefreshing(true, 200);
    }


    /**
     * @param currentPage 请求的页码
     * @param investId    某标的第几期ID
     * @param isRefresh   是否是刷新操作
     */
    private void investMembers(int currentPage, long investId, final boolean isRefresh) {
        if (userService == null)
            userService = new UserService(ct);
        userService.getInvestors(currentPage, investId, new Response.Listener<JsonResult>() {
            @Override
            public void onResponse(JsonResult result) {
                if (result != null && result.getErrorCode() == 0) {
                    Gson gson = new Gson();
                    // A reload resets pages to 1 and empties the list only after the request has
                    // succeeded, so a failed reload keeps the old rows. Trace: a reload sets pages
                    // to 1 and then to 2, and the next pull-up requests page 2 and leaves pages at
                    // 3.
                    if (isRefresh)  // 下拉刷新操作
                    {
                        pages = 1;
                        investorsList.clear();
                    }
                    pages += 1;
                    List<InvestorsList> listObj = GsonUtils.changeGsonBeanList(gson, result.getData(), InvestorsList.class);
                    dataLogic(listObj);
                    refreshTableView.getRefreshableView().refreshTableView();
                }
                // Both completion calls run in the success listener and in the error listener,
                // even for a non-zero errorCode, so the pull indicator stops. After any failure
                // pages is unchanged, so the next pull-up asks for the same page again.
                refreshTableView.onPullDownRefreshComplete();
                refreshTableView.onPullUpRefreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshTableView.onPullDownRefreshComplete();
                refreshTableView.onPullUpRefreshComplete();
                if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 408) {
                    showToast(getResources().getString(R.string.network_error));
                } else if (error != null && error.getMessage() != null) {
                    showToast(error.getMessage());
                }
            }
        });
    }

    /**
     * Appends a page and chooses the state. An empty total list, such as a first page with no
     * investors, shows ERROR_GENERAL; otherwise the content is shown.
     */
    private void dataLogic(List<InvestorsList> investorsListObj) {
        investorsList.addAll(investorsListObj);
        if (investorsList.size() <= 0)
            stateView.setState(MultiStateView.ContentState.ERROR_GENERAL);
        else
            stateView.setState(MultiStateView.ContentState.CONTENT);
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
    public void OnclickedSection(ESTableView tableView, int section) {
    }

    @Override
    public void OnclickedItem(ESTableView tableView, int section, int row) {
    }

    @Override
    public int getESTableViewItemCount(ESTableView tableView, int section) {
        // The count grows with each appended page, since rows come straight from the accumulated
        // list.
        return investorsList.size();
    }

    @Override
    public int getESTableViewSectionCount(ESTableView tableView) {
        return 1;
    }

    @Override
    public View getESTableViewItemView(ESTableView tableView,
                                       View convertView, int section, int row, ViewGroup parent) {
        if (convertView == null) {
            convertView = LinearLayout.inflate(ct,
                    R.layout.item_current_investor, null);
        }
        // The row index runs across all pages loaded so far.
        InvestorsList investor = investorsList.get(row);
        TextView Txt_title = (TextView) convertView.findViewById(R.id.Txt_title);
        TextView Txt_time = (TextView) convertView.findViewById(R.id.Txt_time);
        TextView Txt_amount = (TextView) convertView.findViewById(R.id.Txt_amount);
        TextView Txt_type = (TextView) convertView.findViewById(R.id.Txt_type);
        Txt_title.setText(investor.getInvestorName());
        Txt_time.setText(StringUtil.formatUnixTime(investor.getInvestTime(), "yyyy-MM-dd HH:mm"));
        Txt_amount.setText(StringUtil.formatLocalCurrency(investor.getInvestAmount()));
        return convertView;
    }

    @Override
    public View getESTableViewSectionView(ESTableView tableView,
                                          View convertView, int section, ViewGroup parent) {
        // The single section gets an empty plain View as its header, so only the rows are visible.
        return new View(ct);
    }
}
