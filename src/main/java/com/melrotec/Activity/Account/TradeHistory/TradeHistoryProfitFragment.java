/*
 * Presents deal history for category code 4 as a paged pull-to-refresh table backed by tradeList.
 * Refresh requests page 1 and swaps in the new rows on success, while scroll loading requests the
 * stored page and adds to the end. Records with status -1 never enter the list, and the state view
 * shows content or error depending on whether any rows remain. The fragment also supplies the
 * table's rows as its delegate, and it holds a helper that maps payback type codes to fixed
 * labels.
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

public class TradeHistoryProfitFragment extends BaseFragment implements ESTableView.ESTableViewDelegate {
    @ViewInject(R.id.ES_tableView)
    private PullToRefreshTableView tableView;
    @ViewInject(R.id.State_view)
    private MultiStateView stateView;
    private UserService userService;
    /**
     * Page to request on the next scroll load. On refresh, success resets it to 1 and then adds
     * one, so after a refresh it is 2.
     */
    private int page=1;
    /**
     * Every row drawn comes from here. Handlers append to it or clear it, then refreshTableView
     * redraws.
     */
    private List<TradeHistory> tradeList=new ArrayList<TradeHistory>();

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View v=inflater.inflate(R.layout.fragment_estableview_normal, null);
        ViewUtils.inject(this, v);
        // Registers this fragment as the source of counts and rows.
        tableView.getRefreshableView().delegate=this;
        tableView.setScrollLoadEnabled(true);
        tableView.setPullRefreshEnabled(true);
        tableView.setPullLoadEnabled(false);
        // Context.getDrawable appeared in API 21, so earlier levels go through Resources.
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
                // Reads page at request time, and the success handler advances it.
                tradeHistoryRequest(page,false);
            }
        });
        return v;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    public void refreshData(){
        // A refresh is forced only for an empty list, so loaded rows survive returning to the
        // screen.
        if (tradeList.size()<=0){
            tableView.doPullRefreshing(true, 400);
        }
    }

    private void tradeHistoryRequest(final int pages,final boolean isRefresh){
        if(userService == null){
            userService=new UserService(ct);
        }
        userService.getDealHistory(4, pages, new Response.Listener<JsonResult>() {
            @Override
            public void onResponse(JsonResult response) {
                // Stops both indicators because the listener is shared by pull-down and
                // scroll-load requests.
                tableView.onPullUpRefreshComplete();
                tableView.onPullDownRefreshComplete();
                if(response != null){
                    if(response.getErrorCode()==0){
                        Gson gson=new Gson();
                        // Clearing waits for a successful response, so a failed refresh leaves the
                        // old rows and page untouched.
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
                // On any error the indicators stop and nothing else changes, so the next load
                // repeats the same page.
                tableView.onPullUpRefreshComplete();
                tableView.onPullDownRefreshComplete();
            }
        });
    }

    private void dealData(List<TradeHistory> list){
        TradeHistory obj;
        // The loop condition covers a null list, which adds nothing.
        for (int i=0;list!=null&&i<list.size();i++){
            obj=list.get(i);
            if (obj.getStatus()!=-1){
                tradeList.add(obj);
            }
        }
        // This is decided by the total list. An empty load-more page keeps the content, while a
        // first page of only status -1 rows shows the error state.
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
            // Views are recycled, so each text field is rewritten below.
            convertView=LinearLayout.inflate(ct, R.layout.item_current_history,null);
        }
        TextView statusText=(TextView)convertView.findViewById(R.id.Txt_status);
        TextView titleText=(TextView)convertView.findViewById(R.id.Txt_title);
        TextView Tv_money=(TextView)convertView.findViewById(R.id.Txt_amount);
        TextView Tv_dealTime=(TextView)convertView.findViewById(R.id.Txt_time);
        TradeHistory tradeObj=tradeList.get(position);
        titleText.setText(tradeObj.getDealDescription());
        // The absolute amount follows the type's prefix, so -120 is shown formatted as 120.
        Tv_money.setText(TradeHistoryActivity.stringByOperator(tradeObj.getType())+ StringUtil.formatLocalCurrency(Math.abs(tradeObj.getDealAmount())));
        Tv_dealTime.setText(StringUtil.formatUnixTime(tradeObj.getDealTime(), "yyyy-MM-dd HH:mm"));
        // Only status 0 shows the processing label. Clearing it otherwise keeps recycled rows from
        // showing a stale label.
        if (tradeObj.getStatus()==0){
            statusText.setText("处理中");
        }else {
            statusText.setText("");
        }
        return convertView;
    }

    /**
     * Maps a payback type code to a fixed Chinese label through the switch. Codes 1 to 7 and 18
     * have labels; any other code returns the empty string it started with, so 8 gives an empty
     * result.
     */
    private String stringWithPaybackType(int pType){
        String res="";
        switch (pType){
            case 1:
                res="投资返息";
                break;
            case 2:
                res="投资返本息";
                break;
            case 3:
                res="体验金利息提取";
                break;
            case 4:
                res="现金红包领取";
                break;
            case 5:
                res="加息券加息";
                break;
            case 6:
                res="邀请好友返现金收益";
                break;
            case 7:
                res="员工投资奖励";
                break;
            case 18:
                res="活期本金返还";
                break;
        }
        return res;
    }

    @Override
    public int getESTableViewSectionCount(ESTableView tableView) {
        return 1;
    }

    @Override
    public View getESTableViewSectionView(ESTableView tableView, View convertView, int sectionPosition, ViewGroup parent) {
        // A plain empty View is the section header.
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
        // Analytics page start and end share this name and bracket the visible time.
        MobclickAgent.onPageStart("njyjlcp04");//统计页面
        super.onResume();
    }
    @Override
    public void onPause(){
        MobclickAgent.onPageEnd("njyjlcp04");
        super.onPause();
    }
}
