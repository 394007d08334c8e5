/*
 * Shows a paged, pull-to-refresh table of ProfitPlan records from UserService.getInvestPlan,
 * grouped into sections by repayment month. initView sets this fragment as the table's delegate
 * and attaches the refresh listener, and initData loads the first page. Each successful response
 * is parsed with Gson, appended to allList by dataLogic, and the table is then redrawn. The
 * network callbacks and the ESTableViewDelegate methods share the page and allList state; the
 * delegate methods read sections and rows directly from allList.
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

public class AllEarningsFragment extends BaseFragment implements ESTableView.ESTableViewDelegate{
    
	/**
	 * Next page number to request. It starts at 1 and advances only after a successful response,
	 * so a failed load asks for the same page again.
	 */
	private int page=1;
	/**
	 * Holds one inner list per repayment month, in arrival order. Every inner list holds at least
	 * one ProfitPlan, because dataLogic and getESTableViewSectionView both read element 0.
	 */
	private List<List> allList=new ArrayList<List>();
	private UserService userService;
	@ViewInject(R.id.refreshTableView_all)
	private PullToRefreshTableView tableView;
	@ViewInject(R.id.State_view)
	private MultiStateView stateView;
	//初始化视图控件
    @Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
    	
        View view = inflater.inflate(R.layout.fragment_all_earnings, null);
        ViewUtils.inject(this,view);
        // The table asks this fragment for its section counts, row counts and views, so the
        // delegate must be set before any data arrives.
        tableView.getRefreshableView().delegate = this;

		// 设置是否能上拉加载
		tableView.setScrollLoadEnabled(true);
		tableView.setPullLoadEnabled(false);
		tableView.setPullRefreshEnabled(true);
		tableView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ESTableView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ESTableView> refreshView) {
						// A pull-down always asks for page 1 with isRefresh set, so the old
						// sections are dropped only once new data has actually arrived.
						allEarningPlanRequest(1, true);

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ESTableView> refreshView) {
						// Requests the next page; its records are appended after the existing
						// sections.
						allEarningPlanRequest(page, false);
					}
				});

        return view;
    }
	@Override
	public void refreshData() {
		// Reloads only when nothing has been loaded yet, so returning to a fragment that already
		// has data keeps its current list.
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
    	allEarningPlanRequest(page,false);
    }
   
    
    @Override
	protected void processClick(View view) {

    }
	/**
     * 全部收益计划的网络请求
     */
    private void allEarningPlanRequest(int pages,final boolean isRefresh){
		if(userService==null)
		{
			// Created lazily on the first request, using the fragment's ct context.
			userService=new UserService(ct);
		}
		userService.getInvestPlan(pages,0, new Response.Listener<JsonResult>() {
            @Override
            public void onResponse(JsonResult response) {
                // A null response or a non-zero error code leaves page and allList unchanged; only
                // the refresh indicators are closed below.
                if(response!=null&&response.getErrorCode()==0){
                	Gson gson=new Gson();
                	if(isRefresh)
                	{
                		// The reset happens before the increment, so page always ends at 2 after a
                		// refresh. For example, loading page 1 sets page to 2, and the next scroll
                		// load requests page 2 and sets page to 3.
                		page=1;
                		allList.clear();
                	}
                	page++;
                	List<ProfitPlan> list=GsonUtils.changeGsonBeanList(gson, response.getData(), ProfitPlan.class);
                	dataLogic(list);
                	tableView.getRefreshableView().refreshTableView();
                }
            	// Both completion calls run on every response, so whichever indicator is active
            	// gets closed.
            	tableView.onPullUpRefreshComplete();
    	    	tableView.onPullDownRefreshComplete();
            }
        }, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				tableView.onPullUpRefreshComplete();
		    	tableView.onPullDownRefreshComplete();
				
			}
		});
	}
    
	 /**
	  * Compares each incoming plan only with the first plan of the last section. If they share a
	  * year and month, the plan joins that section; otherwise it opens a new one. The grouping
	  * therefore relies on records arriving ordered by repayment time, and a month that reappears
	  * after a different month gets a second section. The first record of a new page continues the
	  * last section when its month matches.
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
		 // When there are no sections, for example after an empty first page, the state view shows
		 // its general error state instead of the table.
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
		// Both times are formatted to yyyyMM, so two times in the same calendar month give equal
		// strings and compareTo returns 0. dataLogic only checks for that zero result.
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
			// Types 1 and 3 show interest only, and type 2 shows principal plus interest. Any
			// other type sets no amount text.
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
	  * Status 0 gets a pending label in orange-red and status 1 a received label in dim gray.
	  * Types 1, 2 and 3 select the interest, principal-with-interest and reward wording. Any other
	  * type or status leaves the text empty and the color unchanged.
	  */
	 private void paybackStatusForObj(TextView textView,int status,int type)
	 {
		 String res = "";
		 switch(type)
		 {
		 	//标的类型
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
		// Sections are never empty, so the first plan supplies the month heading, formatted as
		// year and month.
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
		// The page is reported to analytics with the same name in onResume and onPause, so each
		// start call is paired with an end call.
		MobclickAgent.onPageStart("ksycp01");
		super.onResume();
	}
	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("ksycp01");
		super.onPause();
	}
}
