/*
 * Shows the user's recharge records in a pull-to-refresh table, paging through them with server
 * requests. Pulling down reloads page 1 and clears the list once the reply arrives. Pulling up
 * asks for the next page, held in a counter that each successful reply advances. Rows go into one
 * shared list that the table delegate methods read, and a state view switches between that list
 * and an error state depending on whether any rows exist.
 */
package com.melrotec.Activity.Account.FundHistory;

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
import com.melrotec.Bean.FundHistory;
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class RechargeHistoryFragment extends BaseFragment implements ESTableView.ESTableViewDelegate {
	
	/**
	 * The wrapped ESTableView gets this fragment as its delegate in initView.
	 */
	@ViewInject(R.id.ES_tableView)
	private PullToRefreshTableView refreshTableView;

	@ViewInject(R.id.State_view)
	private MultiStateView stateView;
	
	private UserService userService;
	
	/**
	 * The next page to request on pull-up. A refresh reply resets it to 1 and then advances it to
	 * 2, so the first pull-up after a refresh asks for page 2.
	 */
	private int page = 1;
	
	/**
	 * Grows with each page and is cleared only by a successful pull-down reply.
	 */
	private List<FundHistory> fundHistoryList = new ArrayList<FundHistory>();
	
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {

		View view = inflater.inflate(R.layout.fragment_recharge_history, null);
		ViewUtils.inject(this, view);
		
		TextView title = (TextView) view.findViewById(R.id.bar_Tv_Title);
		title.setText("充值记录");

		RelativeLayout backLayout = (RelativeLayout) view.findViewById(R.id.bar_Relative_Left);
		backLayout.setOnClickListener(this);
		ImageView backImage = (ImageView) view.findViewById(R.id.bar_Imgv_Left);
		backImage.setImageResource(R.drawable.button_back);
		
		refreshTableView.getRefreshableView().delegate = this;
		
		
		// Loading more needs an explicit pull-up; scrolling to the end does not trigger it.
		refreshTableView.setScrollLoadEnabled(false);
		refreshTableView.setPullLoadEnabled(true);
		refreshTableView.setPullRefreshEnabled(true);
		
		refreshTableView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ESTableView>() {
					
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ESTableView> refreshView) {
						// Both pulls pass type 1; pull-down always asks for page 1 and sets
						// isReFresh so that the reply drops the old rows.
						rechargeHistory(1, 1, true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ESTableView> refreshView) {
						rechargeHistory(1, page, false);
					}
				});

		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// The first load is started through the refresh view rather than by calling
		// rechargeHistory directly.
		refreshTableView.doPullRefreshing(true, 200);
	}

	private void rechargeHistory(int type, int pages, final boolean isReFresh) {
		if (userService == null) {
			userService = new UserService(ct);
		}
		
		userService.fundHistory(type, pages, new Response.Listener<JsonResult>() {

			@Override
			public void onResponse(JsonResult response) {
				if (response != null && response.getErrorCode() == 0) {
					Gson gson = new Gson();
					
					// Clearing happens only when a successful reply arrives, so old rows stay
					// visible during the request and after a failed one.
					if (isReFresh) {
						// 若是刷新就是显示第一页，并且清空数据集
						page = 1;
						fundHistoryList.clear();
					}
					// Example: after a refresh page is 2; a pull-up requests 2 and its reply makes
					// it 3. A failed reply leaves page as it was, so the next pull-up retries the
					// same page.
					page++; 
					List<FundHistory> list = GsonUtils.changeGsonBeanList(gson, response.getData(), FundHistory.class);
					
					dataLogic(list);
					
					refreshTableView.getRefreshableView().refreshTableView();
				}
				
				// Both indicators are ended on every reply, whatever its error code, so neither
				// spinner stays open.
				refreshTableView.onPullDownRefreshComplete();
				refreshTableView.onPullUpRefreshComplete();
				
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				refreshTableView.onPullDownRefreshComplete();
				refreshTableView.onPullUpRefreshComplete();
				// A 408 status shows the localized network error text; other errors show Volley's
				// message if it has one, and errors with neither show nothing.
				if (error != null && error.networkResponse != null
						&& error.networkResponse.statusCode == 408) {
					showToast(getResources().getString(R.string.network_error));
				} else if (error != null && error.getMessage() != null) {
					showToast(error.getMessage());
				}
			}

		});
	}

	private void dataLogic(List<FundHistory> list) {
		
		fundHistoryList.addAll(list);

		// The error state is set only when there are no rows at all, e.g. an empty first page; with
		// rows the list is shown again.
		if (fundHistoryList.size() <= 0) {
			stateView.setState(MultiStateView.ContentState.ERROR_GENERAL);
		} else {
			stateView.setState(MultiStateView.ContentState.CONTENT);
		}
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
	public int getESTableViewItemCount(ESTableView tableView, int sectionPosition) {
		return fundHistoryList.size();
	}
	
	@Override
	public View getESTableViewItemView(ESTableView tableView,
			View convertView, int sectionPosition, int position,
			ViewGroup parent) {
		
		if (convertView == null) {
			
			convertView = LinearLayout.inflate(ct, R.layout.item_current_history, null);
		}
		
		TextView titleText = (TextView) convertView.findViewById(R.id.Txt_title);
		TextView Tv_money = (TextView) convertView.findViewById(R.id.Txt_amount);
		TextView Tv_dealTime = (TextView) convertView.findViewById(R.id.Txt_time);

		FundHistory obj = fundHistoryList.get(position);
		

		Tv_money.setText(StringUtil.formatLocalCurrency(obj.getDealAmount()));
		Tv_dealTime.setText(StringUtil.formatUnixTime(obj.getDealTime(), "yyyy-MM-dd HH:mm"));
		// A reused row may carry a failure's grey; only a failure keeps it.
		Tv_money.setTextColor(titleText.getTextColors());
		// Statuses 2, 3 and 1 set the title; any other status keeps the title from the recycled
		// row or the layout.
		if (obj.getStatus() == 2) { // 成功
			titleText.setText("充值");
		} else if (obj.getStatus() == 3) { // 失败
			titleText.setText("充值失败");
			Tv_money.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
		} else if (obj.getStatus() == 1) { // 进行中
			titleText.setText("充值中");
		}
		return convertView;
	}
	
	@Override
	public int getESTableViewSectionCount(ESTableView tableView) {
		return 1;
	}
	
	@Override
	public View getESTableViewSectionView(ESTableView tableView,
			View convertView, int sectionPosition, ViewGroup parent) {
		// A new empty view every time, so the single section has no header.
		return new View(ct);
	}
	
	@Override
	public void OnclickedSection(ESTableView tableView, int sectionPosition) {}
	
	@Override
	public void OnclickedItem(ESTableView tableView, int sectionPosition, int position) {
		
	}
	
	@Override
	public void onResume() {
		// Tracking starts here and ends in onPause with the same page key.
		MobclickAgent.onPageStart("oczjlp"); // 统计页面
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("oczjlp");
		super.onPause();
	}
}
