/*
 * Shows a paged, pull-to-refresh list of cash coupons and lets the user redeem a usable one by
 * tapping it. Loading works as in the interest-coupon list: pull-down fetches page 1 and replaces
 * discountList, pull-up fetches the stored next page and appends, and the table draws its rows
 * from that list through this delegate. Tapping a state-1 row sends useCashDiscount for that
 * coupon. On success the row is marked used locally, the table is redrawn and a FINANCE_ACCOUNT
 * broadcast goes out. Both requests use the userService held on the host DiscountActivity, which
 * is created lazily by whichever fragment calls first.
 */
package com.melrotec.Activity.Account.Discount;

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
import com.melrotec.Bean.CashDiscount;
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

/**
 * 现金券
 */
public class CashDiscountFragment extends BaseFragment implements ESTableView.ESTableViewDelegate
{
	
	@ViewInject(R.id.ES_tableView_discount)
	private PullToRefreshTableView tableView;

	@ViewInject(R.id.State_view)
	private MultiStateView stateView;
	
	/**
	 * Holds all rows loaded since the last successful refresh, in page order; the table indexes
	 * rows by position in this list.
	 */
	private List<CashDiscount> discountList = new ArrayList<CashDiscount>();
	
	/**
	 * Next page for pull-up: a successful refresh resets it to 1, and each successful response
	 * then adds one, so it is 2 after a refresh; failures leave it unchanged.
	 */
	private int page = 1;
	
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container)
	{
		View view = inflater.inflate(R.layout.fragment_red_packet, null);
		ViewUtils.inject(this, view);
		tableView.getRefreshableView().delegate = this;
		// Rows never load automatically on scroll; more come only from an explicit pull-up.
		tableView.setScrollLoadEnabled(false);
		tableView.setPullRefreshEnabled(true);
		tableView.setPullLoadEnabled(true);
		tableView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ESTableView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ESTableView> refreshView)
			{
				discountRequest(1, true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ESTableView> refreshView)
			{
				discountRequest(page, false);
			}
		});
		
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState)
	{
		// A refresh starts only when no rows are held yet.
		if (discountList.size() <= 0)
		{
			tableView.doPullRefreshing(true, 150);
		}
	}
	

	@Override
	protected void processClick(View v)
	{

	}
	
	/**
	 * 加载现金券列表
	 * @param pages
	 * @param isRefresh
	 */
	private void discountRequest(int pages, final boolean isRefresh)
	{
		// 网络请求
		if(((DiscountActivity)ct).userService == null)
		{
			((DiscountActivity)ct).userService = new UserService(ct);
		}
		((DiscountActivity)ct).userService.getCashDiscounts(pages, new Response.Listener<JsonResult>()
		{
			@Override
			public void onResponse(JsonResult response)
			{
				CashDiscountFragment.this.tableView.onPullUpRefreshComplete();
				CashDiscountFragment.this.tableView.onPullDownRefreshComplete();
				
				// The content state is set on every answer before the error code is checked, which
				// clears an earlier empty state; a nonzero code changes nothing else.
				stateView.setState(MultiStateView.ContentState.CONTENT);
				
				if(response != null)
				{
					if(response.getErrorCode() == 0)
					{
						Gson gson = new Gson();
						
						// Rows are cleared only once a refresh succeeds, so a failed pull-down
						// keeps the old list on screen.
						if(isRefresh)
						{
							page = 1;
							discountList.clear();
						}
						
						page ++;
						List<CashDiscount> list = GsonUtils.changeGsonBeanList(gson, response.getData(), CashDiscount.class);
						
						dataLogic(list);
						
						tableView.getRefreshableView().refreshTableView();

					}
				}
				
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				CashDiscountFragment.this.tableView.onPullUpRefreshComplete();
				CashDiscountFragment.this.tableView.onPullDownRefreshComplete();
				
				// A 408 status maps to the app's network-error text; other errors show their own
				// message if they have one, and otherwise nothing is shown.
				if(error!=null&&error.networkResponse != null&&error.networkResponse.statusCode==408) {
					showToast(getResources().getString(R.string.network_error));
				} else if(error!=null&&error.getMessage()!=null){
					showToast(error.getMessage());
				}
			}
		});
		
	}
	
	/**
	 * 逻辑处理
	 * @param list
	 */
	private void dataLogic(List<CashDiscount> list)
	{
		discountList.addAll(list);
		
		// The general error state marks an empty total, so it appears only when the first page
		// comes back empty.
		if(discountList.size() <= 0)
		{
			stateView.setState(MultiStateView.ContentState.ERROR_GENERAL);
		}
	}

	@Override
	public int getESTableViewItemCount(ESTableView tableView, int sectionPosition)
	{
		return discountList.size();
	}

	@Override
	public View getESTableViewItemView(ESTableView listView, View convertView, int sectionPosition, int position, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = LinearLayout.inflate(ct, R.layout.item_red_packet, null);
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The position comes from the tag that is reset on every bind, so a reused
					// view reports its current row.
					int position = (Integer) v.getTag();
					OnclickedItem(tableView.getRefreshableView(), 0, position);
				}
			});
		}
		
		convertView.setTag(position);
		RelativeLayout Rl_redpacket_status = (RelativeLayout) convertView.findViewById(R.id.Rl_redpacket_status);
		TextView Tv_red_money = (TextView) convertView.findViewById(R.id.Tv_red_money);
		ImageView iv_redpacket_status = (ImageView) convertView.findViewById(R.id.iv_redpacket_status);
		TextView Tv_red_date = (TextView) convertView.findViewById(R.id.Tv_red_date);
		TextView Tv_RMB = (TextView) convertView.findViewById(R.id.Tv_RMB);
		
		TextView Tv_cashname = (TextView) convertView.findViewById(R.id.Tv_cashname);
		
		CashDiscount discount = discountList.get(position);
		
		// The used state is an int here: 1, 2, 3 and 5 each choose a background, amount colour and
		// badge, and every case shows the amount and the range from availabledate to endtime, each
		// formatted as yyyy-MM-dd and joined by 至.
		switch(discount.getUsedstate())
		{
			case 1: // 可使用
				Rl_redpacket_status.setBackgroundResource(R.mipmap.red_packet_1);
				Tv_red_money.setText(StringUtil.formatLocalCurrency(discount.getAmount()));
				Tv_red_money.setTextColor(getResources().getColor(R.color.radio_textColor_selected));
				Tv_RMB.setTextColor(getResources().getColor(R.color.radio_textColor_selected));
				iv_redpacket_status.setImageResource(R.mipmap.red_packet_status_1);
				Tv_red_date.setText("可提现时间:");
				Tv_cashname.setText(StringUtil.formatUnixTime(discount.getAvailabledate(), "yyyy-MM-dd")+"至"+StringUtil.formatUnixTime(discount.getEndtime(), "yyyy-MM-dd"));
				break;
			case 2: // 已使用
				Rl_redpacket_status.setBackgroundResource(R.mipmap.red_packet_2);
				Tv_red_money.setText(StringUtil.formatLocalCurrency(discount.getAmount()));
				Tv_red_money.setTextColor(getResources().getColor(R.color.color_redpacket_status1));
				Tv_RMB.setTextColor(getResources().getColor(R.color.color_redpacket_status1));
				iv_redpacket_status.setImageResource(R.mipmap.red_packet_status_2);
				Tv_red_date.setText("可提现时间:");
				Tv_cashname.setText(StringUtil.formatUnixTime(discount.getAvailabledate(), "yyyy-MM-dd")+"至"+StringUtil.formatUnixTime(discount.getEndtime(), "yyyy-MM-dd"));
				break;
			case 3:
				Rl_redpacket_status.setBackgroundResource(R.mipmap.red_packet_3);
				Tv_red_money.setText(StringUtil.formatLocalCurrency(discount.getAmount()));
				Tv_red_money.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
				Tv_RMB.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
				iv_redpacket_status.setImageResource(R.mipmap.red_packet_status_3);
				Tv_red_date.setText("可提现时间:");
				Tv_cashname.setText(StringUtil.formatUnixTime(discount.getAvailabledate(), "yyyy-MM-dd")+"至"+StringUtil.formatUnixTime(discount.getEndtime(), "yyyy-MM-dd"));
				break;
			case 5: // 已锁定
				Rl_redpacket_status.setBackgroundResource(R.mipmap.cash_discount_lock);
				Tv_red_money.setText(StringUtil.formatLocalCurrency(discount.getAmount()));
				Tv_red_money.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
				Tv_RMB.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
				iv_redpacket_status.setImageResource(R.mipmap.cash_discount_status_lock);
				Tv_red_date.setText("可提现时间:");
				Tv_cashname.setText(StringUtil.formatUnixTime(discount.getAvailabledate(), "yyyy-MM-dd")+"至"+StringUtil.formatUnixTime(discount.getEndtime(), "yyyy-MM-dd"));
				break;
		}
	
		return convertView;
	}

	@Override
	public int getESTableViewSectionCount(ESTableView tableView)
	{
		// There is a single section with an empty header; the item count ignores the section
		// index.
		return 1;
	}

	@Override
	public View getESTableViewSectionView(ESTableView tableView, View convertView, int sectionPosition, ViewGroup parent)
	{
		return new View(ct);
	}

	@Override
	public void OnclickedSection(ESTableView tableView, int sectionPosition)
	{
		
	}
	
	/**
	 * 使用现金券
	 * @param discountId
	 */
	private void useCashDiscountRequest(String discountId, final int position)
	{
		// The progress dialog opened here is closed by both the success and the error callback.
		showProgressDialog("");
		// The coupon object is captured before the request, so the success handler, which runs
		// later, updates that same object.
		final CashDiscount discount = discountList.get(position);
		
		if(((DiscountActivity)ct).userService == null)
		{
			((DiscountActivity)ct).userService = new UserService(ct);
		}
		
		((DiscountActivity)ct).userService.useCashDiscount(discountId, new Response.Listener<JsonResult>()
		{
			@Override
			public void onResponse(JsonResult response)
			{
				// The dialog closes on any answer; a null response or a nonzero error code does
				// nothing more.
				closeProgressDialog();
				if(response != null)
				{
					if(response.getErrorCode() == 0)
					{
						// Marks the coupon tapped as used locally instead of reloading, so it
						// restyles as state 2 and further taps are ignored.
						discount.setUsedstate(2);
						tableView.getRefreshableView().refreshTableView();
						// 发送广播
						Intent mIntent = new Intent();
						// The FINANCE_ACCOUNT broadcast goes out only after a successful redeem.
						mIntent.setAction("FINANCE_ACCOUNT");
						ct.sendBroadcast(mIntent);
					}
				}
			}
		}, new Response.ErrorListener()
		{

			@Override
			public void onErrorResponse(VolleyError error)
			{
				// A failure closes the dialog and shows the error as the list request does; the
				// row stays in state 1.
				closeProgressDialog();
				if(error!=null&&error.networkResponse != null&&error.networkResponse.statusCode==408) {
					showToast(getResources().getString(R.string.network_error));
				} else if(error!=null&&error.getMessage()!=null){
					showToast(error.getMessage());
				}
			}
		});
	}

	@Override
	public void OnclickedItem(ESTableView tableView, int sectionPosition, int position)
	{
		CashDiscount discount = discountList.get(position);
		// Only state 1 starts a redeem; taps on rows in any other state are ignored.
		if(discount.getUsedstate() == 1)
		{
			MobclickAgent.onEvent(ct, "mhbu");
			useCashDiscountRequest(discount.getId(), position);
		}
	}
	
	
	@Override
	public void onResume() {
		// Page-timing start and end share one name so the analytics calls pair up.
		MobclickAgent.onPageStart("mjlglcp03");
		super.onResume();
	}
	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("mjlglcp03");
		super.onPause();
	}
}
