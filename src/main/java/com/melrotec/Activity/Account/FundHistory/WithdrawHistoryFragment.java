/*
 * Lists withdrawal records in a pull-to-refresh table, paging through UserService.fundHistory with
 * type 2. Pull-down asks for page 1 and replaces the list; pull-up asks for the current page and
 * appends. Each successful reply moves the page counter forward, and dataLogic switches the state
 * view between content and the error state. The table then redraws from fundHistoryList, which the
 * item methods read by position. Every reply, whether success, failure or null, ends both refresh
 * indicators.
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

/**
 * @注释 提现历史
 *
 */
public class WithdrawHistoryFragment extends BaseFragment implements
		ESTableView.ESTableViewDelegate {
	@ViewInject(R.id.ES_tableView)
	private PullToRefreshTableView refreshTableView;
	@ViewInject(R.id.State_view)
	private MultiStateView stateView;

	private UserService userService;

	/**
	 * Next page to request. It starts at 1, and after a successful pull-down it becomes 2, so the
	 * first pull-up asks for page 2.
	 */
	private int page = 1;
	private List<FundHistory> fundHistoryList = new ArrayList<FundHistory>();

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_wihdraw_history, null);
		ViewUtils.inject(this, view);

		((TextView) view.findViewById(R.id.bar_Tv_Title)).setText("提现记录");

		RelativeLayout backLayout = (RelativeLayout) view
				.findViewById(R.id.bar_Relative_Left);
		backLayout.setOnClickListener(this);

		ImageView backImg = (ImageView) view.findViewById(R.id.bar_Imgv_Left);
		backImg.setImageResource(R.drawable.button_back);

		refreshTableView.getRefreshableView().delegate = this;
		// More rows load only by pulling up, not by scrolling to the end.
		refreshTableView.setScrollLoadEnabled(false);
		refreshTableView.setPullLoadEnabled(true);
		refreshTableView.setPullRefreshEnabled(true);
		refreshTableView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ESTableView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ESTableView> eTableViewPullToRefreshBase) {
						// Pull-down always asks for page 1 and passes true, so a successful reply
						// replaces the list.
						withdrawHistory(2, 1, true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ESTableView> eTableViewPullToRefreshBase) {
						// Pull-up asks for whatever page the last success left, so a load-more
						// that fails repeats the same page next time.
						withdrawHistory(2, page, false);
					}
				});

		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Starts the table's refresh with the arguments true and 200; the first records arrive
		// through the listener set in initView.
		refreshTableView.doPullRefreshing(true, 200);
	}

	private void withdrawHistory(int type, int pages, final boolean isReFresh) {
		// The service is created on first use and kept for later pages.
		if (userService == null)
			userService = new UserService(ct);

		userService.fundHistory(type, pages, new Response.Listener<JsonResult>() {
					@Override
					public void onResponse(JsonResult response) {
						// A null reply ends both indicators and changes neither page nor list.
						if (response == null) {
							refreshTableView.onPullDownRefreshComplete();
							refreshTableView.onPullUpRefreshComplete();
							return;
						}
						if (response.getErrorCode() == 0) {
							Gson gson = new Gson();
							// On a refresh, page is reset and the old rows are dropped before the
							// new page is appended. For example, page 3 after two load-mores
							// becomes 1 and then 2.
							if (isReFresh) {
								page = 1;
								fundHistoryList.clear();
							}
							// Advances only on errorCode 0; a non-zero code leaves page and list
							// as they were and just ends the indicators.
							page++;
							// GsonUtils turns the reply's data into FundHistory objects; dataLogic
							// needs this list to be non-null.
							List<FundHistory> list = GsonUtils.changeGsonBeanList(gson,response.getData(),FundHistory.class);
							dataLogic(list);
							refreshTableView.getRefreshableView().refreshTableView();
						}
						refreshTableView.onPullDownRefreshComplete();
						refreshTableView.onPullUpRefreshComplete();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						refreshTableView.onPullDownRefreshComplete();
						refreshTableView.onPullUpRefreshComplete();
						// A 408 status shows the network_error string. Other errors show their
						// message if they have one, and an error with neither shows nothing.
						if (error != null && error.networkResponse != null
								&& error.networkResponse.statusCode == 408) {
							showToast(getResources().getString(R.string.network_error));
						} else if (error != null && error.getMessage() != null) {
							showToast(error.getMessage());
						}
					}
				});
	}

	/**
	 * The list must not be null, since ArrayList.addAll throws on null. The error state is set
	 * only when the total is still empty after appending; otherwise the list is shown.
	 */
	private void dataLogic(List<FundHistory> list) {
		fundHistoryList.addAll(list);
		if (fundHistoryList.size() <= 0) {
			stateView.setState(MultiStateView.ContentState.ERROR_GENERAL);
		} else {
			stateView.setState(MultiStateView.ContentState.CONTENT);
		}
	}

	/**
	 * Back removes only this fragment from the host, unlike the full clear on the recharge-limit
	 * page.
	 */
	@Override
	protected void processClick(View v) {
		// 返回
		if (v.getId() == R.id.bar_Relative_Left) {
			((BaseActivity) ct).removeFragment(this);
		}
	}

	@Override
	public int getESTableViewItemCount(ESTableView tableView, int sectionPosition) {
		return fundHistoryList.size();
	}

	@Override
	public View getESTableViewItemView(ESTableView tableView,
			View convertView, int sectionPosition, int position, ViewGroup parent) {
		if (convertView == null) {
			convertView = LinearLayout
					.inflate(ct, R.layout.item_current_history, null);
		}
		TextView titleText = (TextView) convertView.findViewById(R.id.Txt_title);
		TextView Tv_money = (TextView) convertView.findViewById(R.id.Txt_amount);
		TextView Tv_dealTime = (TextView) convertView.findViewById(R.id.Txt_time);
		// Position indexes fundHistoryList directly, since there is a single section.
		FundHistory obj = fundHistoryList.get(position);
		// The absolute value is shown, so an amount of -500 prints the same as 500; the title and
		// colour set below show the outcome.
		Tv_money.setText(StringUtil.formatLocalCurrency(Math.abs(obj
				.getDealAmount())));
		Tv_dealTime.setText(StringUtil.formatUnixTime(obj.getDealTime(), "yyyy-MM-dd HH:mm"));
		// Statuses 2, 3 and 1 each set the title and the amount colour; status 2 copies the
		// title's own colours onto the amount.
		if (obj.getStatus() == 2) {// 提现成功
			titleText.setText("提现");
			Tv_money.setTextColor(titleText.getTextColors());
		} else if (obj.getStatus() == 3) {// 提现失败
			titleText.setText("提现失败");
			Tv_money.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
		} else if (obj.getStatus() == 1) {// 审核中
			titleText.setText("审核中");
			Tv_money.setTextColor(getResources().getColor(R.color.color_text_subject));
		}
		// Type 3 rows keep the colour from their status, but their title is replaced with the fee
		// label whatever the status.
		if (obj.getType() == 3) {
			titleText.setText("提现手续费");
		}
		return convertView;
	}

	@Override
	public int getESTableViewSectionCount(ESTableView tableView) {
		// One section holds every record, so the section view below is an empty placeholder.
		return 1;
	}

	@Override
	public View getESTableViewSectionView(ESTableView tableView,
			View convertView, int sectionPosition, ViewGroup parent) {
		return new View(ct);
	}

	@Override
	public void OnclickedSection(ESTableView tableView, int sectionPosition) {

	}

	@Override
	public void OnclickedItem(ESTableView tableView, int sectionPosition,int position) {

	}
	@Override
	public void onResume() {
		// Page tracking starts here and ends in onPause under the same name.
		MobclickAgent.onPageStart("otxjlp");
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("otxjlp");
		super.onPause();
	}
}
