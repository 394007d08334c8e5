/*
 * Loads and lists one kind of current-product transaction record, chosen by selectType, in a
 * pull-to-refresh table. A pull-down asks UserService for page 1 and replaces the list, and a
 * pull-up asks for the next page and appends to it. Each reply is parsed with Gson, and only
 * records with status 0 or 1 are kept. The table then redraws from dataSource through the
 * ESTableViewDelegate methods below. page and dataSource are shared between the request callback
 * and those delegate methods.
 */
package com.melrotec.Activity.Products.CurrentProduct.CurrentTradeHistory;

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
import com.melrotec.Activity.Account.Currect.CurrentProductsActivity;
import com.melrotec.Bean.CurrentHistory;
import com.melrotec.Bean.JsonResult;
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

public class CurrentHistoryFragment extends BaseFragment implements ESTableView.ESTableViewDelegate {

    @ViewInject(R.id.ES_tableView)
    private PullToRefreshTableView tableView;
    @ViewInject(R.id.State_view)
    private MultiStateView mStateView;
    /**
     * Next page to request. A successful refresh resets it to 1 and then advances it to 2, and
     * after that each non-null reply adds one. Errors leave it unchanged.
     */
    private int page = 1;
    private UserService userService;
    private List<CurrentHistory> dataSource = new ArrayList<>();
    /**
     * Set by the owning activity. It is sent unchanged as the record type of every request.
     */
    public int selectType = 0;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.fragment_current_history, null);
        ViewUtils.inject(this, v);
        // The table gets its counts and row views from this fragment through the delegate methods
        // below.
        tableView.getRefreshableView().delegate = this;
        tableView.setScrollLoadEnabled(true);
        tableView.setPullRefreshEnabled(true);
        tableView.setPullLoadEnabled(false);
        // Context.getDrawable(int) exists only from API 21, so older devices use the Resources
        // call instead.
        if (Build.VERSION.SDK_INT >= 21) {
            tableView.getRefreshableView().setDivider(ct.getDrawable(R.mipmap.pic_line));
        } else {
            tableView.getRefreshableView().setDivider(ct.getResources().getDrawable(R.mipmap.pic_line));
        }

        tableView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ESTableView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ESTableView> refreshView) {
                currentHistoryRequest(1, true);
                // When the host is CurrentProductsActivity, a pull-down also reloads that screen's
                // product data.
                if (ct instanceof CurrentProductsActivity) ((CurrentProductsActivity)ct).requestCurrentProduct();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ESTableView> refreshView) {
                // Requests page, which already points one past the last page received.
                currentHistoryRequest(page, false);

            }
        });

        return v;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tableView.doPullRefreshing(true,400);
    }

    @Override
    public void refreshData() {
        // Loads only while the list is empty, so switching back to a filled tab keeps its rows.
        // refresh() below reloads in every case.
        if (dataSource.size() <= 0)
            tableView.doPullRefreshing(true,400);
    }

    public void refresh() {
        tableView.doPullRefreshing(true,400);
    }

    @Override
    protected void processClick(View v) {

    }

    private void currentHistoryRequest(int pages, final boolean isRefresh) {
        // Created on the first request and reused after that.
        if (userService == null) {
            userService = new UserService(ct);
        }
        userService.getCurrentHistory(pages, selectType, new Response.Listener<JsonResult>() {
            @Override
            public void onResponse(JsonResult response) {
                // Both indicators are stopped, because the same callback serves pull-down and
                // pull-up.
                tableView.onPullUpRefreshComplete();
                tableView.onPullDownRefreshComplete();
                mStateView.setState(MultiStateView.ContentState.CONTENT);
                // On a null reply, only the indicators and the content state set above change. The
                // page and the rows stay as they were.
                if (response != null) {
                    Gson gson = new Gson();
                    if (isRefresh) {
                        // A refresh discards the old rows. page becomes 1 here and 2 just below,
                        // so the next pull-up asks for page 2.
                        page = 1;
                        dataSource.clear();
                    }
                    page++;
                    List<CurrentHistory> models = GsonUtils.changeGsonBeanList(gson, response.getData(), CurrentHistory.class);

                    for (int i = 0; models != null && i < models.size(); i++) {
                        CurrentHistory history = models.get(i);
                        // Records with any other status are dropped, so a page can add fewer rows
                        // than it returned, or none.
                        if (history.getStatus() == 0 || history.getStatus() == 1) {
                            dataSource.add(history);
                        }
                    }

                    // Checks the whole merged list, not just this page, so an empty follow-up page
                    // still redraws the existing rows. With no rows at all, the error view is
                    // shown and the table is not redrawn.
                    if (dataSource.size() <= 0) {
                        mStateView.setState(MultiStateView.ContentState.ERROR_GENERAL);
                    } else {
                        tableView.getRefreshableView().refreshTableView();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                tableView.onPullUpRefreshComplete();
                tableView.onPullDownRefreshComplete();
            }
        });
    }

    @Override
    public int getESTableViewItemCount(ESTableView tableView, int section) {
        // The one section holds every row, so section is not used.
        return dataSource.size();
    }

    @Override
    public View getESTableViewItemView(ESTableView tableView, View convertView, int section, int row, ViewGroup parent) {
        // Rows are recycled through a holder kept in the view's tag. A new row inflates the layout
        // once and caches its four TextViews.
        if (convertView == null) {
            convertView = LinearLayout.inflate(ct, R.layout.item_current_history, null);
            CurrentHistoryHolder holder = new CurrentHistoryHolder();
            holder.title = (TextView) convertView.findViewById(R.id.Txt_title);
            holder.amount = (TextView) convertView.findViewById(R.id.Txt_amount);
            holder.time = (TextView) convertView.findViewById(R.id.Txt_time);
            holder.status = (TextView) convertView.findViewById(R.id.Txt_status);
            convertView.setTag(holder);
        }
        CurrentHistoryHolder holder = (CurrentHistoryHolder) convertView.getTag();
        CurrentHistory curctHistroy = dataSource.get(row);
        // donetime is read as a Unix time and shown to the minute, without seconds.
        holder.time.setText(StringUtil.formatUnixTime(curctHistroy.getDonetime(), "yyyy-MM-dd HH:mm"));
        holder.title.setText(curctHistroy.getDesc());
        String sign = "";
        // Types 0 and 3 get a minus sign, and 1, 2, 4 and 5 get a plus. Any other type shows no
        // sign. The status text is cleared, then written only for status 0.
        holder.status.setText("");
        switch (curctHistroy.getType()) {
            case 0:
                sign+="-";
                switch (curctHistroy.getStatus()) {
                    case 0:
                        holder.status.setText("处理中");
                        break;

                }
                break;
            case 1:
                sign+="+";
                switch (curctHistroy.getStatus()) {
                    case 0:
                        holder.status.setText("处理中");
                        break;

                }
                break;
            case 2:
                sign+="+";
                switch (curctHistroy.getStatus()) {
                    case 0:
                        holder.status.setText("处理中");
                        break;

                }
                break;
            case 3:
                sign+="-";
                switch (curctHistroy.getStatus()) {
                    case 0:
                        holder.status.setText("处理中");
                        break;

                }
                break;
            case 4:
                sign+="+";
                switch (curctHistroy.getStatus()) {
                    case 0:
                        holder.status.setText("处理中");
                        break;

                }
                break;
            case 5:
                sign+="+";
                switch (curctHistroy.getStatus()) {
                    case 0:
                        holder.status.setText("处理中");
                        break;

                }
                break;

        }

        // The sign chosen above goes before the formatted amount. For example, a type 3 record
        // whose amount formats as "50.00" shows "-50.00", and a type outside 0 to 5 shows "50.00".
        holder.amount.setText(sign+ StringUtil.formatLocalCurrency(curctHistroy.getAmount()));

        return convertView;
    }

    @Override
    public int getESTableViewSectionCount(ESTableView tableView) {
        return 1;
    }

    @Override
    public View getESTableViewSectionView(ESTableView tableView, View convertView, int section, ViewGroup parent) {
        // Every section gets a plain empty View as its header, and that view is reused whenever
        // convertView is supplied.
        switch (section) {
            default:
                if (convertView == null) {
                    convertView = new View(ct);
                }
                break;
        }
        return convertView;
    }

    @Override
    public void OnclickedSection(ESTableView tableView, int section) {

    }

    @Override
    public void OnclickedItem(ESTableView tableView, int section, int row) {

    }

    /**
     * Holds a row's TextViews so recycled rows skip findViewById.
     */
    public class CurrentHistoryHolder {
        public TextView title;
        public TextView amount;
        public TextView time;
        public TextView status;
    }
}
