/*
 * Shows a paged, pull-to-refresh table of ProfitPlan records from UserService.getInvestPlan,
 * grouped into sections by repayment month, passing 2 as the second request argument. initData
 * loads nothing, so the first request comes from refreshData, which starts a pull-down refresh
 * while allList is empty. Successful responses are parsed with Gson, grouped into allList by
 * dataLogic and then redrawn, and the ESTableViewDelegate methods read sections and rows from
 * allList. Failed requests close the refresh indicators and show a network error toast only when
 * the HTTP status is 408.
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

public class NoneEarningsFragment extends BaseFragment implements ESTableView.ESTableViewDelegate{
    /**
     * Page number for the next scroll load. It changes only after a successful response, and a
     * refresh sets it to 2.
     */
    private int page=1;
	/**
	 * Month sections in arrival order. Each inner list is non-empty because dataLogic creates a
	 * section only together with its first record.
	 */
	private List<List> allList=new ArrayList<List>();
	private UserService userService;
	@ViewInject(R.id.refreshTableView_pre)
	private PullToRefreshTableView tableView;
	@ViewInject(R.id.State_view)
	private MultiStateView stateView;
    //初始化视图控件
    @Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
    	
        View view = inflater.inflate(R.layout.fragment_none_earnings, null);
        ViewUtils.inject(this,view);
        // Setting the delegate lets the table pull its counts and views from allList.
        tableView.getRefreshableView().delegate = this;

		// 设置是否能上拉加载
		tableView.setScrollLoadEnabled(true);
		// Pull-up gestures are off; scrolling to the end loads more, and pull-down reloads from
		// page 1.
		tableView.setPullLoadEnabled(false);
		tableView.setPullRefreshEnabled(true);
		tableView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ESTableView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ESTableView> refreshView) {
						// Always restarts at page 1, and the clear waits until the response
						// succeeds.
						allEarningPlanRequest(1, true);

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ESTableView> refreshView) {
						allEarningPlanRequest(page, false);
					}
				});

        return view;
    }
    
    @Override
	public void refreshData() {
		// Because initData requests nothing, this empty-list check is what starts the first load
		// and any reload after an empty result.
		if(allList.size()<=0)
		{
			tableView.doPullRefreshing(true, 200);
		}
	}
	/**
     * 初始化页面数据
     */
    @Override
	public void initData(Bundle savedInstanceState)
    {
    }

    
    @Override
	protected void processClick(View view) {

    }

    /**
     * 收益计划的网络请求
     */
	private void allEarningPlanRequest(int pages,final boolean isRefresh)
	{
		if(userService==null)
		{
			// Lazily created with the fragment's ct context and reused for later pages.
			userService=new UserService(ct);
		}
		userService.getInvestPlan(pages,2, new Response.Listener<JsonResult>() {
            @Override
            public void onResponse(JsonResult response) {
                // Any other result keeps page and allList as they were.
                if(response!=null&&response.getErrorCode()==0){
                	Gson gson=new Gson();
                	if(isRefresh)
                	{
                		// Example: a refresh sets page to 1, then the increment makes it 2, so the
                		// next scroll load requests page 2.
                		page=1;
                		allList.clear();
                	}
                	page++;
                	List<ProfitPlan> list=GsonUtils.changeGsonBeanList(gson, response.getData(), ProfitPlan.class);
                	dataLogic(list);
                	tableView.getRefreshableView().refreshTableView();
                }
              // Closed on every response so that neither the pull-down nor the scroll-load
              // indicator is left running.
              tableView.onPullUpRefreshComplete();
    	      tableView.onPullDownRefreshComplete();
            }
        }, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				tableView.onPullUpRefreshComplete();
		    	tableView.onPullDownRefreshComplete();
		    	// The toast appears only when the server returned a response with status 408.
		    	// Errors without a network response only close the indicators.
		    	if(error!=null&&error.networkResponse!=null)
		    	{
		    		if(error.networkResponse.statusCode==408)
		    		{
		    			showToast(getResources().getString(R.string.network_error));
		    		}
		    	}
				
			}
		});
	}
	
	/**
	 * Each plan is compared with the first plan of the last section. The same year and month
	 * extends that section, and anything else starts a new one. Records are therefore grouped
	 * correctly only when consecutive ones share a month, and a page boundary does not split a
	 * month.
	 */
	private void dataLogic(List<ProfitPlan> list)
	{
		for(int i=0;i<list.size();i++)
		 {
			 ProfitPlan obj=list.get(i);
			 if(allList.size()>0)
			 {
				 List<ProfitPlan> listObj=allList.get(allList.size()-1);
				 ProfitPlan objOld=listObj.get(0);
				 int result=compareTime(obj.getRepayTime(),objOld.getRepayTime());
				 if(result==0)
				 {
					 //则是同一月份的数据
					 listObj.add(obj);
				 }
				 else
				 {
					 //否则生成新的月份的数组
					 List<ProfitPlan> listTemp=new ArrayList<ProfitPlan>();
					 listTemp.add(obj);
					 allList.add(listTemp);
				 }
			 }
			 else
			 {
				 List<ProfitPlan> listObj=new ArrayList<ProfitPlan>();
				 listObj.add(obj);
				 allList.add(listObj);
			 }
		 }
		// An empty allList switches the state view to its general error state; otherwise the table
		// content is shown.
		if(allList.size()<=0)
		  {
		   stateView.setState(MultiStateView.ContentState.ERROR_GENERAL);
		  }
		else
		  {
		   stateView.setState(MultiStateView.ContentState.CONTENT);
		  }
	}
    
	/*
	* 按年月比较两个时间
	* */
	private int compareTime(long newTime,long oldTime)
	{
		// Using yyyyMM makes any two times within one calendar month compare as 0, which is the
		// only result dataLogic checks for.
		String newString=StringUtil.formatUnixTime(newTime, "yyyyMM");
		String oldString=StringUtil.formatUnixTime(oldTime, "yyyyMM");
		return newString.compareTo(oldString);
	}
	@Override
	public int getESTableViewItemCount(ESTableView tableView, int sectionPosition) {
		List<ProfitPlan> list=allList.get(sectionPosition);
		return list.size();
	}
	@Override
	public View getESTableViewItemView(ESTableView tableView, View convertView, int sectionPosition, int position, ViewGroup parent) {
		if(convertView==null)
		{
			// Inflated only when there is no recycled row view to reuse.
			convertView = LinearLayout.inflate(ct, R.layout.item_benefit_plan_all, null);
		}
		List<ProfitPlan> list=allList.get(sectionPosition);
		ProfitPlan obj=list.get(position);
		TextView status=(TextView)convertView.findViewById(R.id.Tv_profitStatus);
		TextView paybackTime=(TextView)convertView.findViewById(R.id.Tv_paybackTime);
		TextView amount=(TextView)convertView.findViewById(R.id.Tv_profitAmount);
		TextView title=(TextView)convertView.findViewById(R.id.Tv_name);
		title.setText(obj.getInvestName());
		switch(obj.getType())
		{
			// Types 1 and 3 display interest only, and type 2 displays principal plus interest.
			// Other types leave the amount untouched.
			case 1:
			case 3:
				amount.setText("￥"+StringUtil.formatLocalCurrency(obj.getInterest()));
				break;
			case 2:
				amount.setText("￥"+StringUtil.formatLocalCurrency(obj.getPrincipal()+obj.getInterest()));
				break;
			default:break;
		}
		paybackTime.setText(StringUtil.formatUnixTime(obj.getRepayTime(), "yyyy-MM-dd"));
		paybackStatusForObj(status,obj.getStatus(),obj.getType());
		return convertView;
	}
	
	 /**
	  * Chooses the label by type and status: status 0 is shown in orange-red and status 1 in dim
	  * gray. An unmatched type or status sets empty text and keeps the previous color.
	  */
	 private void paybackStatusForObj(TextView textView,int status,int type)
	 {
		 String res = "";
		 switch(type)
		 {
		    case 1:
		    	//状态
            	switch (status) {
	                 case 0:
	                	 res = "待收利息";
	    				 textView.setTextColor(getResources().getColor(R.color.color_orangeRed));
	                	 break;
	                 case 1:
	                	 res = "已收利息";
	    				 textView.setTextColor(getResources().getColor(R.color.color_dimGray));
	                	 break;
	            }break;
		    case 2:
		    	   switch (status) {
		                 case 0:
		                	 res = "待收本息";
		    				 textView.setTextColor(getResources().getColor(R.color.color_orangeRed));
		                	 break;
		                 case 1:
		                	 res = "已收本息";
		    				 textView.setTextColor(getResources().getColor(R.color.color_dimGray));
		                	 break;
		            }break;
		    case 3:
		    	   switch (status) {
		                 case 0:
		                	 res = "待收奖励";
		    				 textView.setTextColor(getResources().getColor(R.color.color_orangeRed));
		                	 break;
		                 case 1:
		                	 res = "已收奖励";
		    				 textView.setTextColor(getResources().getColor(R.color.color_dimGray));
		                	 break;
		            }break;
		     }
		    textView.setText(res);
	 }
	@Override
	public int getESTableViewSectionCount(ESTableView tableView) {
		return allList.size();
	}
	@Override
	public View getESTableViewSectionView(ESTableView tableView, View convertView,int sectionPosition, ViewGroup parent) {
		if(convertView==null)
		{
			convertView = LinearLayout.inflate(ct, R.layout.item_profitplan_section, null);
		}
		// Every section has at least one plan, so index 0 is always available for the
		// year-and-month heading.
		ProfitPlan obj=(ProfitPlan)allList.get(sectionPosition).get(0);
		TextView title=(TextView)convertView.findViewById(R.id.Tv_Title);
		title.setText(StringUtil.formatUnixTime(obj.getRepayTime(), "yyyy年MM月"));
		return convertView;
	}
	@Override
	public void OnclickedSection(ESTableView tableView, int sectionPosition) {
		
	}
	@Override
	public void OnclickedItem(ESTableView tableView, int sectionPosition,int position) {
		
	}
	@Override
	public void onResume() {
		// Analytics tracking uses the same page name on resume and pause so that each start is
		// matched by an end.
		MobclickAgent.onPageStart("ksycp03");
		super.onResume();
	}
	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("ksycp03");
		super.onPause();
	}
}
