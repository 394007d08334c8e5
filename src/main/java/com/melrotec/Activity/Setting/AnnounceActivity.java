/*
 * Loads company announcements from the server and shows them in a pull-to-refresh table grouped by
 * calendar day, newest day first, with each group headed by its date. A pull-down calls
 * getHotActivityRequest; its success callback clears timeList, parses the response into
 * CompanyMessage objects and regroups them through dataLogic before refreshing the table. The
 * activity is the table's delegate, so the table reads section counts, item counts and views from
 * timeList, one inner list per day. Tapping an item opens its link in the information screen.
 */
package com.melrotec.Activity.Setting;

import android.content.Intent;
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
import com.melrotec.Activity.Account.InvestHistory.ZQInformationActivity;
import com.melrotec.Bean.CompanyMessage;
import com.melrotec.Bean.JsonResult;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.HttpServer.Service.CommonService;
import com.melrotec.R;
import com.melrotec.SpecialView.ESTableView;
import com.melrotec.SpecialView.pullrefreshview.PullToRefreshBase;
import com.melrotec.SpecialView.pullrefreshview.PullToRefreshTableView;
import com.melrotec.Utils.GsonUtils;
import com.melrotec.Utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class AnnounceActivity extends BaseActivity implements ESTableView.ESTableViewDelegate{

    private PullToRefreshTableView refreshView;
    private List<CompanyMessage> lastDeals = new ArrayList<CompanyMessage>();
    /**
     * One inner list per day, ordered newest day first; the first element of each inner list
     * supplies the section's date.
     */
    private List<List> timeList = new ArrayList<List>();
    private CommonService commonService;
    @ViewInject(R.id.State_view)
    private MultiStateView stateView;

    @Override
    protected View loadView() {
        View view = LayoutInflater.from(ct).inflate(
                R.layout.activity_announce, null);
        //将根view的id传递出去
        setRootViewId(R.id.Fragment_main);
        ViewUtils.inject(this, view);
        ((TextView) view.findViewById(R.id.bar_Tv_Title)).setText("公告");
        RelativeLayout backLayout = (RelativeLayout) view.findViewById(R.id.bar_Relative_Left);
        backLayout.setOnClickListener(this);
        ((ImageView) view.findViewById(R.id.bar_Imgv_Left)).setImageResource(R.drawable.button_back);
        refreshView= (PullToRefreshTableView) view.findViewById(R.id.refreshTableView_all);
        refreshView.setPullRefreshEnabled(true); //支持下拉刷新
        // Bottom pull and scroll loading are off, so the pull-down listener is the only path that
        // reloads data.
        refreshView.setPullLoadEnabled(false); //关闭底部上啦加载更多
        refreshView.setScrollLoadEnabled(false);


        /**
         * 下啦刷新
         */
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ESTableView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ESTableView> refreshView) {
                getHotActivityRequest();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ESTableView> refreshView) {
            }
        });
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The delegate is set before the first refresh so the table can ask this activity for
        // counts and views once data arrives.
        refreshView.getRefreshableView().delegate = this;
        refreshView.doPullRefreshing(true,100);
    }

    /**
     * 获取公告列表
     */
    private void getHotActivityRequest(){
        // The service is created on the first refresh and reused afterwards.
        if (commonService == null) {
            commonService = new CommonService(ct);
        }
        commonService.getCompanyMessage(new Response.Listener<JsonResult>() {
            @Override
            public void onResponse(JsonResult response) {
                if (response != null) {
                    if (response.getErrorCode() == 0) {
                        Gson gson = new Gson();
                        // Cleared before regrouping because dataLogic appends to timeList; without
                        // this, a second pull would duplicate every section.
                        timeList.clear();
                        lastDeals = GsonUtils.changeGsonBeanList(gson,
                                response.getData(),
                                CompanyMessage.class);

                        dataLogic(lastDeals);

                        // The table is redrawn only when the new list has entries.
                        if(lastDeals != null && lastDeals.size()>0){
                            refreshView.getRefreshableView().refreshTableView();
                        }

                    }
                }
                // Both completion calls run whatever the outcome, including a null response or a
                // non-zero error code, so the refresh indicator stops in every case.
                refreshView.onPullUpRefreshComplete();
                refreshView.onPullDownRefreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshView.onPullUpRefreshComplete();
                refreshView.onPullDownRefreshComplete();
            }
        });
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.bar_Relative_Left:
                finish();
                break;
        }
    }


    @Override
    public int getESTableViewItemCount(ESTableView tableView, int sectionPosition) {
        List<CompanyMessage> list = timeList.get(sectionPosition);
        return list.size();
    }

    @Override
    public View getESTableViewItemView(ESTableView tableView, View convertView, int sectionPosition, int position,ViewGroup parent) {
        // A recycled row is reused when one is passed in, and a new one is inflated only
        // otherwise; the title is rebound each time.
        if(convertView==null) {
            convertView= LinearLayout.inflate(ct, R.layout.item_announce_other,null);
        }
        List<CompanyMessage> list = timeList.get(sectionPosition);
        CompanyMessage obj =list.get(position);
        TextView tv_item_title =(TextView)convertView.findViewById(R.id.tv_item_title);
        tv_item_title.setText(obj.getTitle());
        return convertView;
    }

    @Override
    public int getESTableViewSectionCount(ESTableView tableView) {
        return timeList.size();
    }

    @Override
    public View getESTableViewSectionView(ESTableView tableView, View convertView, int sectionPosition,ViewGroup parent) {
        if(convertView==null) {
            convertView= LinearLayout.inflate(ct, R.layout.item_announce_createtime,null);
        }
        // Every group is created holding one message, so element 0 exists, and its createtime
        // stands for the whole day.
        CompanyMessage obj = (CompanyMessage) timeList.get(sectionPosition).get(0);
        TextView createTime =(TextView)convertView.findViewById(R.id.tv_createtime);
        createTime.setText(StringUtil.formatUnixTime(obj.getCreatetime(),"yyyy-MM-dd"));
        return convertView;
    }

    @Override
    public void OnclickedSection(ESTableView tableView, int sectionPosition) {
    }

    @Override
    public void OnclickedItem(ESTableView tableView, int sectionPosition, int position) {
        List<CompanyMessage> list = timeList.get(sectionPosition);
        Intent intent = new Intent(ct, ZQInformationActivity.class);
        // The item's link goes in the URL extra, and the NOTIFICATION action is passed alongside
        // it.
        intent.putExtra("URL",list.get(position).getLink());
        intent.putExtra("ACTION", ZQInformationActivity.NOTIFICATION); //31 详情
        ct.startActivity(intent);
    }

    /**
     * Puts each message into the day group that compareTime matches, keeping groups sorted newest
     * first while keeping response order within a group. For each message it scans the groups in
     * order. An equal day appends to that group; a later day inserts a new group before the
     * current one; reaching the last group without a match appends a new group at the end. Example
     * with days 3, 5, 3: the first message makes [3]. The 5 is later than 3, so it goes in at
     * index 0, giving [5],[3]. The last 3 is earlier than 5, then equal to 3, and joins that
     * group.
     */
    private void dataLogic(List<CompanyMessage> list){
        for (int i=0;i<list.size();i++){
            CompanyMessage obj = list.get(i);
            if(timeList.size()>0){
                for (int j=0;j<timeList.size();j++){
                    List<CompanyMessage> listObj = timeList.get(j);
                    CompanyMessage objOld = listObj.get(0);
                    int result = compareTime(obj.getCreatetime(),objOld.getCreatetime());
                    if(result == 0){
                        listObj.add(obj);
                        break;
                    }else if(result>0){
                        List<CompanyMessage> listTemp = new ArrayList<CompanyMessage>();
                        listTemp.add(obj);
                        timeList.add(j,listTemp);
                        break;
                    }else{
                        if(j==timeList.size()-1){
                            List<CompanyMessage> listTemp = new ArrayList<CompanyMessage>();
                            listTemp.add(obj);
                            timeList.add(listTemp);
                            break;
                        }
                    }
                }
            }else{
                List<CompanyMessage> listObj = new ArrayList<CompanyMessage>();
                listObj.add(obj);
                timeList.add(listObj);
            }
        }

        // 如果list有数据为0的情况设置为无数据
        if(timeList.size()<=0)
            stateView.setState(MultiStateView.ContentState.ERROR_GENERAL);
    }
    private int compareTime(long newTime,long oldTime){
        // Formatting both times as yyyyMMdd drops the time of day. Because these strings have a
        // fixed width, their lexical compareTo follows day order: zero for the same day, positive
        // when newTime falls on a later day.
        String newString= StringUtil.formatUnixTime(newTime,"yyyyMMdd");
        String oldString = StringUtil.formatUnixTime(oldTime,"yyyyMMdd");
        return newString.compareTo(oldString);
    }
}
