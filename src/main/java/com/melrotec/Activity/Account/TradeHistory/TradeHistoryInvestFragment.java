/*
 * Lists the user's deal history for category code 3 in a paged pull-to-refresh table. A pull-down
 * fetches page 1 and, on success, replaces tradeList, while a scroll load fetches the stored page
 * number and appends to it. Parsed records with status -1 are skipped, and the MultiStateView
 * switches between content and error from the resulting list size. As its own ESTableView
 * delegate, the fragment answers the table's row count and row views from tradeList in a single
 * section.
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

public class TradeHistoryInvestFragment extends BaseFragment implements ESTableView.ESTableViewDelegate {
    @ViewInject(R.id.ES_tableView)
    private PullToRefreshTableView tableView;
    @ViewInject(R.id.State_view)
    private MultiStateView stateView;
    private UserService userService;
    /**
     * Holds the page the next scroll load will request. It advances by one per successful response
     * only.
     */
    private int page=1;
    /**
     * Shared by the response handler, the delegate methods and refreshData. It is kept in step
     * with the table through refreshTableView.
     */
    private List<TradeHistory> tradeList=new ArrayList<TradeHistory>();

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View v=inflater.inflate(R.layout.fragment_estableview_normal, null);
        ViewUtils.inject(this, v);
        tableView.getRefreshableView().delegate=this;
        tableView.setScrollLoadEnabled(true);
        tableView.setPullRefreshEnabled(true);
        tableView.setPullLoadEnabled(false);
        // Context.getDrawable needs API 21, hence the deprecated Resources call below it.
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
                // page already points one past the last page loaded.
                tradeHistoryRequest(page,false);
            }
        });
        return v;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    public void refreshData(){
        // Skips the refresh when rows are already present, so a tab switch does not refetch.
        if (tradeList.size()<=0){
            tableView.doPullRefreshing(true, 400);
        }
    }

    private void tradeHistoryRequest(final int pages,final boolean isRefresh){
        // userService is built once on first use and reused by later requests.
        if(userService == null){
            userService=new UserService(ct);
        }
        userService.getDealHistory(3, pages, new Response.Listener<JsonResult>() {
            @Override
            public void onResponse(JsonResult response) {
                // Both completion calls are made because either gesture may have started this
                // request.
                tableView.onPullUpRefreshComplete();
                tableView.onPullDownRefreshComplete();
                if(response != null){
                    // A non-zero error code or a null response changes nothing, so the same page
                    // is asked for again next time.
                    if(response.getErrorCode()==0){
                        Gson gson=new Gson();
                        // Trace: after any successful refresh, page is 2. Each successful scroll
                        // load then fetches that page and bumps page once more.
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
                // Failures of any kind only stop the indicators. No message is shown and page
                // stays as it was.
                tableView.onPullUpRefreshComplete();
                tableView.onPullDownRefreshComplete();
            }
        });
    }

    private void dealData(List<TradeHistory> list){
        TradeHistory obj;
        // A null list adds nothing, the same as an empty page.
        for (int i=0;list!=null&&i<list.size();i++){
            obj=list.get(i);
            if (obj.getStatus()!=-1){
                tradeList.add(obj);
            }
        }
        // An empty first page, or one made only of status -1 rows, shows the error state. An empty
        // later page leaves the content showing.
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
    public int getESTableViewItemCount(ESTableView tableView, int sectionPosition){
        return tradeList.size();
    }

    @Override
    public View getESTableViewItemView(ESTableView tableView, View convertView, int sectionPosition, int position, ViewGroup parent){
        if (convertView==null){
            // A recycled row is reused as is, so every text field is set again below.
            convertView=LinearLayout.inflate(ct, R.layout.item_current_history,null);
        }
        TextView statusText=(TextView)convertView.findViewById(R.id.Txt_status);
        TextView titleText=(TextView)convertView.findViewById(R.id.Txt_title);
        TextView Tv_money=(TextView)convertView.findViewById(R.id.Txt_amount);
        TextView Tv_dealTime=(TextView)convertView.findViewById(R.id.Txt_time);
        TradeHistory tradeObj=tradeList.get(position);
        titleText.setText(tradeObj.getDealDescription());
        // Math.abs strips the amount's sign, and the type-based prefix supplies it instead.
        Tv_money.setText(TradeHistoryActivity.stringByOperator(tradeObj.getType())+ StringUtil.formatLocalCurrency(Math.abs(tradeObj.getDealAmount())));
        Tv_dealTime.setText(StringUtil.formatUnixTime(tradeObj.getDealTime(), "yyyy-MM-dd HH:mm"));
        if (tradeObj.getStatus()==0){
            statusText.setText("处理中");
        }else {
            statusText.setText("");
        }
        return convertView;
    }

    @Override
    public int getESTableViewSectionCount(ESTableView tableView) {
        // There is only one section, so position maps straight into tradeList.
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
        // Analytics page tracking is paired: it starts here and ends in onPause, using the same
        // name.
        MobclickAgent.onPageStart("njyjlcp02");//统计页面
        super.onResume();
    }
    @Override
    public void onPause(){
        MobclickAgent.onPageEnd("njyjlcp02");
        super.onPause();
    }
}
