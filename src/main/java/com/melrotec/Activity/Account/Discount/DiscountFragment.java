/*
 * Shows a paged, pull-to-refresh list of investment discount entries in a single-section
 * ESTableView, and acts as that table's delegate. The first initData call and every pull go to
 * experienceDiscountRequest. It fetches a page through the host DiscountActivity's shared
 * userService, parses the JSON data into InvestDiscount objects, adds them to experienceInvest and
 * redraws the table. Each row reads experienceInvest by position and styles itself from the
 * entry's usedstate. The fragment must be hosted by DiscountActivity, because it casts its context
 * to that class.
 */
package com.melrotec.Activity.Account.Discount;

import android.app.Activity;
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
import com.melrotec.Activity.Guide.MainActivity;
import com.melrotec.Bean.InvestDiscount;
import com.melrotec.Bean.JsonResult;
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

public class DiscountFragment extends BaseFragment implements ESTableView.ESTableViewDelegate{

	@ViewInject(R.id.ES_tableView_experience)
	private PullToRefreshTableView tableView;
	@ViewInject(R.id.State_view)
	private MultiStateView stateView;
	/**
	 * Next page to request. It is reset to 1 on a refresh and advanced only after a successful
	 * response.
	 */
	private int page=1;

	/**
	 * Backing list for every row; cleared only by a successful refresh.
	 */
	private List<InvestDiscount> experienceInvest = new ArrayList<InvestDiscount>();
	
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_experience, null);
		ViewUtils.inject(this, view);
		// The inner table asks this fragment for its section count, item count and row views.
		tableView.getRefreshableView().delegate = this;
		
		tableView.setScrollLoadEnabled(false);
		tableView.setPullLoadEnabled(true);
		tableView.setPullRefreshEnabled(true);
		tableView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ESTableView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ESTableView> refreshView) {
						// Pull-down always restarts from page 1 and replaces the list.
						experienceDiscountRequest(1,true);
					}
					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ESTableView> refreshView) {
						// Pull-up asks for the current page and appends the result. After a
						// refresh page is 2, so this fetches 2 and then moves page to 3.
						experienceDiscountRequest(page,false);
					}
				}
		);
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Fetches only while nothing is loaded, so repeated tab selections do not reload existing
		// data. doPullRefreshing shows the refresh header, which leads to the pull-down request
		// above.
		if (experienceInvest.size() <= 0) {
			tableView.doPullRefreshing(true, 150);
		}
	}
	
	/** 获取投资红包列表*/
	private void experienceDiscountRequest(final int pages,final boolean isRefresh) {
        // Creates the shared service on the activity if no page has done so yet, so all pages
        // reuse one instance.
        if(((DiscountActivity)ct).userService == null){
        	((DiscountActivity)ct).userService = new UserService(ct);
        }
        ((DiscountActivity)ct).userService.getInvestDiscount(pages,new Response.Listener<JsonResult>() {
					@Override
					public void onResponse(JsonResult response) {
						 // Both refresh indicators are closed on every response, success or not,
						 // so a pending pull never stays open.
						 tableView.onPullUpRefreshComplete();
						 tableView.onPullDownRefreshComplete();
						 stateView.setState(MultiStateView.ContentState.CONTENT);
						 // A response with a non-zero error code leaves the list and page
						 // untouched.
						 if (response != null && response.getErrorCode() == 0) {
							Gson gson = new Gson();
							if(isRefresh){
								// The reset happens before the increment, so a successful refresh
								// always leaves page at 2.
								page=1;
								experienceInvest.clear();
							}
							page++;
							List<InvestDiscount> listBasicDataBean = GsonUtils.changeGsonBeanList(gson,
									response.getData(), InvestDiscount.class);
							experienceInvest.addAll(listBasicDataBean);
							// An empty result after a successful fetch is shown as the general
							// error state.
							if(experienceInvest.size()<=0){
								 stateView.setState(MultiStateView.ContentState.ERROR_GENERAL);
							}
							tableView.getRefreshableView().refreshTableView();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						 //请求超时
				       	if(error != null && error.networkResponse != null && error.networkResponse.statusCode == 408){
				       		 if(experienceInvest.size()<=0){
				       			 stateView.setState(MultiStateView.ContentState.ERROR_NETWORK);
				       			 stateView.setOnTapToRetryClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										experienceDiscountRequest(1,true);
									}
								});
				       		 }
				       	}
						 tableView.onPullUpRefreshComplete();
						 tableView.onPullDownRefreshComplete();
					}
				});
	}
	
	@Override
	protected void processClick(View v) {
	}


	@Override
	public int getESTableViewItemCount(ESTableView tableView, int sectionPosition) {
		return experienceInvest.size();
	}

	@Override
	public View getESTableViewItemView(ESTableView tableView, View convertView, int sectionPosition, int position, ViewGroup parent) {
		// A listener is attached once per inflated row. It reads the position from the tag set
		// below, so recycled rows report their current position.
		if(convertView == null){
			convertView = LinearLayout.inflate(ct, R.layout.item_experience_money, null);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = (Integer) v.getTag();
					OnclickedItem(DiscountFragment.this.tableView.getRefreshableView(), 0, index);
				}
			});
		}
		convertView.setTag(position);
		
		RelativeLayout experienceLayout = (RelativeLayout) convertView.findViewById(R.id.Relative_experience);
		TextView Tv_RMB = (TextView) convertView.findViewById(R.id.Tv_RMB);
		TextView Tv_experience_rate = (TextView) convertView.findViewById(R.id.Tv_experience_rate);
		ImageView iv_redpacket_status = (ImageView) convertView.findViewById(R.id.iv_redpacket_status);
		TextView Tv_Type = (TextView) convertView.findViewById(R.id.Tv_Type);
		TextView timeLimitView = (TextView) convertView.findViewById(R.id.Tv_red_date);
		TextView ruleView= (TextView) convertView.findViewById(R.id.Tv_tips);
		
		InvestDiscount discount = experienceInvest.get(position);
		// The end time goes through StringUtil.formatUnixTime with a year-month-day pattern, after
		// a fixed prefix.
		timeLimitView.setText("\u6709\u6548\u671f\u81f3\uff1a"+StringUtil.formatUnixTime(discount.getEndtime(),"yyyy-MM-dd"));
		Tv_experience_rate.setText(StringUtil.formatNumber(discount.getAmount(), "##############0.00"));
		// The maximum investment and the amount are cast to int before the rule text is built, so
		// any fractional part is dropped.
		ruleView.setText(stringOfInvestWarning(discount.getTrialrange(), (int)discount.getMaxinvestmentamount(), (int)discount.getAmount()));

		Tv_Type.setText("\u6295\u8d44\u7ea2\u5305");
		
		// The background, text colours and status icon follow usedstate: "1", "2", and "3" or "5"
		// each have a style. Any other value makes no styling change here.
		if("1".equals(discount.getUsedstate())){
			experienceLayout.setBackgroundResource(R.mipmap.my_money_1);
        	Tv_RMB.setTextColor(getResources().getColor(R.color.white));
        	Tv_experience_rate.setTextColor(getResources().getColor(R.color.white));
        	Tv_Type.setTextColor(getResources().getColor(R.color.white));
        	iv_redpacket_status.setImageResource(R.mipmap.experience_money_status_1);
		}else if("2".equals(discount.getUsedstate())){
			experienceLayout.setBackgroundResource(R.mipmap.my_money_2);
        	Tv_RMB.setTextColor(getResources().getColor(R.color.color_redpacket_status1));
        	Tv_experience_rate.setTextColor(getResources().getColor(R.color.color_redpacket_status1));
        	Tv_Type.setTextColor(getResources().getColor(R.color.color_redpacket_status1));
        	iv_redpacket_status.setImageResource(R.mipmap.experience_money_status_2);
		} else if("3".equals(discount.getUsedstate()) || "5".equals(discount.getUsedstate())){
			experienceLayout.setBackgroundResource(R.mipmap.my_money_3);
        	Tv_RMB.setTextColor(getResources().getColor(R.color.white));
        	Tv_experience_rate.setTextColor(getResources().getColor(R.color.white));
        	Tv_Type.setTextColor(getResources().getColor(R.color.white));
        	iv_redpacket_status.setImageResource(R.mipmap.experience_money_status_3);
		}
		return convertView;
	}
	
	private String stringOfInvestWarning(ArrayList<String> list,int maxAmount,int amount){
		String rules = "\u4f7f\u7528\u89c4\u5219\uff1a\u6295\u8d44";
		// Uses the limit wording with maxAmount when no product codes are given or when maxAmount
		// is exactly 50000. Otherwise a maxAmount of at least 100000000 gives fixed product
		// wording, and anything below that lists the products.
		if(list == null || list.size() == 0 || maxAmount == 50000){
			rules = rules + "\u989d\u5ea6\u4f4e\u4e8e" + maxAmount + "\u5143\u4eba\u6c11\u5e01";
		} else {
			if(maxAmount >= 100000000)
				rules = rules + "\u5927\u8d5a\u3001\u7279\u8d5a\u4ea7\u54c1\u4e13\u7528";
			else {
				// Product codes "1", "2" and "3" each add one label, and other codes are skipped.
				// A separator goes before "2" or "3" only when that entry is not the first, so
				// ["1","3"] gives the first label, a separator, then the third label, then a fixed
				// suffix.
				for(int i=0;i< list.size();i++){
					String temp = list.get(i);
					if("1".equals(temp)){
						rules = rules + "\u5feb\u8d5a";
					}else if("2".equals(temp)){
						if(i > 0) rules = rules + "\u3001";
						rules = rules + "\u5927\u8d5a";
					}else if("3".equals(temp)){
						if(i > 0) rules = rules + "\u3001";
						rules = rules + "\u7279\u8d5a";
					}
				}
				rules = rules + "\u4ea7\u54c1\u4e13\u7528";
			}
		}
		return rules;
	}

	@Override
	public int getESTableViewSectionCount(ESTableView tableView) {
		return 1;
	}

	/**
	 * The table has one section with an empty header view.
	 */
	@Override
	public View getESTableViewSectionView(ESTableView tableView, View convertView, int sectionPosition, ViewGroup parent) {
		return new View(ct);
	}

	@Override
	public void OnclickedSection(ESTableView tableView, int sectionPosition) {
		
	}

	@Override
	public void OnclickedItem(ESTableView tableView, int sectionPosition, int position) {
		InvestDiscount obj = experienceInvest.get(position);
		// Only entries with usedstate "1" respond to a tap. They broadcast a PAGER_SELECTOR action
		// carrying MainActivity.HOME, then close the host activity.
		if(obj != null && "1".equals(obj.getUsedstate())) {
			Intent mIntent = new Intent();
			mIntent.setAction("PAGER_SELECTOR");
			mIntent.putExtra("ACTION", MainActivity.HOME);
			ct.sendBroadcast(mIntent);
			((Activity) ct).finish();
		}
	}
	
	@Override
	public void onResume() {
		// Tracks this page's visibility under its own key, separate from the host activity's page
		// tracking.
		MobclickAgent.onPageStart("mjlglcp01");
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("mjlglcp01");
		super.onPause();
	}
}
