/*
 * Loads trade records page by page through UserService.getDealHistory and shows them in a
 * single-section ESTableView inside a pull-to-refresh wrapper, with a MultiStateView that switches
 * between the list and an error state. initData fetches the first page, pull-down reloads from
 * page 1 and replaces the list, and loading more appends the next page. dealData filters rows into
 * tradeList, which the table delegate methods read for the row count and the row views. The host
 * activity calls refreshData when this page is selected.
 */
package com.melrotec.Activity.Account.TradeHistory;

import android.os.Build;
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
import com.melrotec.Bean.TradeHistory;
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

/**
 * 交易记录
 */
public class TradeHistoryAllFragment extends BaseFragment implements ESTableView.ESTableViewDelegate {

    @ViewInject(R.id.ES_tableView)
    private PullToRefreshTableView tableView;
    @ViewInject(R.id.State_view)
    private MultiStateView stateView;
    /**
     * Next page number to request; it starts at 1 and is advanced only by the success callback.
     */
    private int page = 1;
    /**
     * Only dealData adds rows here, and only a successful pull-down refresh clears them.
     */
    private List<TradeHistory> tradeList = new ArrayList<TradeHistory>();
    private UserService userService;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_estableview_normal, null);
        ViewUtils.inject(this, view);
        // The inner table gets its section and row data from this fragment through the delegate
        // methods below.
        tableView.getRefreshableView().delegate = this;
        tableView.setScrollLoadEnabled(true);
        tableView.setPullRefreshEnabled(true);
        tableView.setPullLoadEnabled(false);
        // Context.getDrawable(int) exists from API 21 onward; older versions use
        // Resources.getDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tableView.getRefreshableView().setDivider(ct.getDrawable(R.mipmap.pic_line));
        } else {
            tableView.getRefreshableView().setDivider(ct.getResources().getDrawable(R.mipmap.pic_line));
        }
        tableView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ESTableView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ESTableView> refreshView) {
                // Pull-down starts over at page 1 with isRefresh true, so on success the list is
                // cleared before the new rows are appended.
                tradeHistoryRequest(1, true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ESTableView> refreshView) {
                tradeHistoryRequest(page, false);
            }
        });
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // page is 1 here, so the first load fetches page 1 without clearing anything, and success
        // moves page to 2.
        tradeHistoryRequest(page, false);
    }

    @Override
    public void refreshData() {
        // Reloads only when nothing is shown yet, so returning to this page does not refetch data
        // already loaded.
        if (tradeList.size() <= 0) {
            tableView.doPullRefreshing(true, 400);
        }
    }

    private void tradeHistoryRequest(int pages, final boolean isRefresh) {
        if (userService == null) {
            userService = new UserService(ct);
        }

        userService.getDealHistory(0, pages, new Response.Listener<JsonResult>() {
            @Override
            public void onResponse(JsonResult res) {
                // Both indicators are reset whichever gesture started the request, even when the
                // result carries an error code.
                tableView.onPullUpRefreshComplete();
                tableView.onPullDownRefreshComplete();
                if (res != null && res.getErrorCode() == 0) {
                    Gson gson = new Gson();
                    // Example: after pages 1 to 3 have loaded, page is 4. A pull-down then clears
                    // the list and resets page to 1, and the increment below makes it 2. A failure
                    // or a non-zero error code leaves page and the list unchanged, so the next
                    // load retries the same page.
                    if (isRefresh) {
                        tradeList.clear();
                        page = 1;
                    }
                    page++;
                    List<TradeHistory> list = GsonUtils.changeGsonBeanList(gson, res.getData(),
                            TradeHistory.class);
                    dealData(list);
                    tableView.getRefreshableView().refreshTableView();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                tableView.onPullUpRefreshComplete();
                tableView.onPullDownRefreshComplete();
                // Only an HTTP 408 timeout shows the network error toast; other failures just stop
                // the indicators.
                if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 408) {
                    showToast(getString(R.string.network_error));
                }
            }
        });
    }

    private void dealData(List<TradeHistory> list) {
        // A null list adds nothing but still reaches the state update below; rows with status -1
        // are skipped.
        for (int i = 0; list != null && i < list.size(); i++) {
            TradeHistory obj = list.get(i);
            if (obj.getStatus() != -1) {
                tradeList.add(obj);
            }
        }
        if (tradeList.size() <= 0) {
            // Switches to the error state when no rows remain, and back to content when there are.
            stateView.setState(MultiStateView.ContentState.ERROR_GENERAL);
        } else {
            stateView.setState(MultiStateView.ContentState.CONTENT);
        }

    }

    @Override
    protected void processClick(View v) {

    }

    @Override
    public int getESTableViewSectionCount(ESTableView tableView) {
        // All rows sit in one section, whose header is an empty placeholder View.
        return 1;
    }

    @Override
    public View getESTableViewSectionView(ESTableView tableView, View convertView,
                                          int sectionPosition, ViewGroup viewgroup) {
        return new View(ct);
    }

    @Override
    public int getESTableViewItemCount(ESTableView tableView, int sectionPosition) {
        return tradeList.size();
    }

    @Override
    public View getESTableViewItemView(ESTableView tableView, View convertView,
                                       final int sectionPosition, final int position, ViewGroup parentView) {

        if (convertView == null) {
            // A new row is inflated only when no view is recycled; each text field below is
            // rewritten, so a reused row keeps no stale text.
            convertView = LinearLayout.inflate(ct,
                    R.layout.item_current_history, null);
        }
        TextView statusText = (TextView) convertView.findViewById(R.id.Txt_status);
        TextView titleText = (TextView) convertView.findViewById(R.id.Txt_title);
        TextView Tv_money = (TextView) convertView.findViewById(R.id.Txt_amount);
        TextView Tv_dealTime = (TextView) convertView.findViewById(R.id.Txt_time);

        TradeHistory tradeObj = tradeList.get(position);
        titleText.setText(tradeObj.getDealDescription());
        // Math.abs drops the amount's own sign so that only the sign derived from type shows; type
        // 0 with amount -50 displays the minus sign followed by 50 as formatted by
        // formatLocalCurrency.
        Tv_money.setText(TradeHistoryActivity.stringByOperator(tradeObj.getType()) + StringUtil.formatLocalCurrency(Math.abs(tradeObj.getDealAmount())));
        Tv_dealTime.setText(StringUtil.formatUnixTime(tradeObj.getDealTime(), "yyyy-MM-dd HH:mm"));
        // Only status 0 shows the status label; other rows clear what a reused row showed.
        if(tradeObj.getStatus() == 0){
            statusText.setText("处理中");
        } else {
            statusText.setText("");
        }

        return convertView;
    }


    @Override
    public void OnclickedItem(ESTableView tableView, int sectionPosition,
                              int position) {
    }

    @Override
    public void OnclickedSection(ESTableView tableView, int sectionPosition) {

    }

    @Override
    public void onResume (){
        // Times this page under its own page name, paired with onPageEnd in onPause.
        MobclickAgent.onPageStart("njyjlcp01");
        super.onResume();
    }

    public void onPause()
    {
        MobclickAgent.onPageEnd("njyjlcp01");
        super.onPause();
    }

}
