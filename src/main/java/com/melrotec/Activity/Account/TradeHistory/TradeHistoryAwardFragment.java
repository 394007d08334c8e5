/*
 * Shows one category of the user's deal history, selected by code 5 in the request, as a paged
 * pull-to-refresh table. Pull-down asks for page 1 and replaces the list, while scroll loading
 * asks for the stored page and appends to it. Each successful response is parsed with Gson, rows
 * with status -1 are dropped, and the rest collect in tradeList. The fragment is the table's
 * delegate, so counts and row views come straight from that list in one section.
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

public class TradeHistoryAwardFragment extends BaseFragment implements ESTableView.ESTableViewDelegate{
    @ViewInject(R.id.ES_tableView)
    private PullToRefreshTableView tableView;
    @ViewInject(R.id.State_view)
    private MultiStateView stateView;
    private UserService userService;
    /**
     * Next page for scroll loading. It only moves on success, so a failed load retries the same
     * page.
     */
    private int page=1;
    /**
     * Rows from every loaded page, without status -1 entries. Each change is followed by
     * refreshTableView.
     */
    private List<TradeHistory> tradeList=new ArrayList<TradeHistory>();

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View v=inflater.inflate(R.layout.fragment_estableview_normal, null);
        ViewUtils.inject(this, v);
        // Set before any refresh so the table can query this fragment for counts and rows.
        tableView.getRefreshableView().delegate=this;
        tableView.setScrollLoadEnabled(true);
        tableView.setPullRefreshEnabled(true);
        tableView.setPullLoadEnabled(false);
        // Context.getDrawable exists only from API 21, so older devices use the Resources variant.
        if (Build.VERSION.SDK_INT>=21){
            tableView.getRefreshableView().setDivider(ct.getDrawable(R.mipmap.pic_line));
        }else {
            tableView.getRefreshableView().setDivider(ct.getResources().getDrawable(R.mipmap.pic_line));
        }
        tableView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ESTableView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ESTableView> refreshView) {
                tradeHistoryRequest(1,true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ESTableView> refreshView) {
                tradeHistoryRequest(page,false);
            }
        });
        return v;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    public void refreshData(){
        // Reloads only when nothing is shown, so returning to the tab keeps existing rows.
        if (tradeList.size()<=0){
            tableView.doPullRefreshing(true, 400);
        }
    }

    private void tradeHistoryRequest(final int pages,final boolean isRefresh){
        if(userService == null){
            userService=new UserService(ct);
        }
        userService.getDealHistory(5, pages, new Response.Listener<JsonResult>() {
            @Override
            public void onResponse(JsonResult response) {
                // Both indicators are stopped because the callback cannot tell whether a pull-down
                // or a scroll load started it.
                tableView.onPullUpRefreshComplete();
                tableView.onPullDownRefreshComplete();
                if(response != null){
                    if(response.getErrorCode()==0){
                        Gson gson=new Gson();
                        // Old rows are dropped only once new data arrives, so a failed refresh
                        // keeps the previous list. Trace: a refresh sets page to 1 and then 2, and
                        // the next scroll load asks for page 2 and leaves 3.
                        if (isRefresh){
                            page=1;
                            tradeList.clear();
                        }
                        page ++;
                        List<TradeHistory> list= GsonUtils.changeGsonBeanList(gson, response.getData(), TradeHistory.class);
                        dealData(list);
                        tableView.getRefreshableView().refreshTableView();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                tableView.onPullUpRefreshComplete();
                tableView.onPullDownRefreshComplete();
                // Only a 408 status shows a toast. Other failures just stop the indicators.
                if (error!=null&&error.networkResponse!=null&&error.networkResponse.statusCode==408){
                    showToast(getString(R.string.network_error));
                }
            }
        });
    }

    private void dealData(List<TradeHistory> list){
        TradeHistory obj;
        // The null check lets a missing data list act as an empty page.
        for (int i=0;list!=null&&i<list.size();i++){
            obj=list.get(i);
            if (obj.getStatus()!=-1){
                tradeList.add(obj);
            }
        }
        // This is judged on the whole list, so an empty later page keeps the content view. A first
        // page made only of status -1 rows shows the error state.
        if (tradeList.size()<=0){
            stateView.setState(MultiStateView.ContentState.ERROR_GENERAL);
        }else {
            stateView.setState(MultiStateView.ContentState.CONTENT);
        }
    }

    @Override
    protected void processClick(View v) {

    }

    @Override
    public int getESTableViewItemCount(ESTableView tableView, int sectionPosition) {
        return tradeList.size();
    }

    @Override
    public View getESTableViewItemView(ESTableView tableView, View convertView, int sectionPosition, int position, ViewGroup parent) {
        if (convertView==null){
            convertView= LinearLayout.inflate(ct, R.layout.item_current_history,null);
        }
        TextView statusText=(TextView)convertView.findViewById(R.id.Txt_status);
        TextView titleText=(TextView)convertView.findViewById(R.id.Txt_title);
        TextView Tv_money=(TextView)convertView.findViewById(R.id.Txt_amount);
        TextView Tv_dealTime=(TextView)convertView.findViewById(R.id.Txt_time);
        TradeHistory tradeObj=tradeList.get(position);
        titleText.setText(tradeObj.getDealDescription());
        // Shows the absolute amount after the prefix chosen by type, so an amount of -50 is
        // formatted as 50.
        Tv_money.setText(TradeHistoryActivity.stringByOperator(tradeObj.getType())+ StringUtil.formatLocalCurrency(Math.abs(tradeObj.getDealAmount())));
        Tv_dealTime.setText(StringUtil.formatUnixTime(tradeObj.getDealTime(), "yyyy-MM-dd HH:mm"));
        // Status 0 gets a processing label. Other statuses clear it, so a recycled row drops an
        // old label.
        if (tradeObj.getStatus()==0){
            statusText.setText("处理中");
        }else {
            statusText.setText("");
        }
        return convertView;
    }

    @Override
    public int getESTableViewSectionCount(ESTableView tableView) {
        return 1;
    }

    @Override
    public View getESTableViewSectionView(ESTableView tableView, View convertView, int sectionPosition, ViewGroup parent) {
        return new View(ct);
    }

    @Override
    public void OnclickedSection(ESTableView tableView, int sectionPosition) {

    }

    @Override
    public void OnclickedItem(ESTableView tableView, int sectionPosition, int position) {

    }

    @Override
    public void onResume(){
        // Start and end use the same page name and bracket the time the page is visible.
        MobclickAgent.onPageStart("njyjlcp03");//统计页面
        super.onResume();
    }
    @Override
    public void onPause(){
        MobclickAgent.onPageEnd("njyjlcp03");
        super.onPause();
    }
}
