/*
 * Shows a paged, pull-to-refresh list of interest-rate coupons and serves as the table's delegate.
 * Pulling down requests page 1 and replaces the rows; pulling up requests the stored next page and
 * appends to them. Both go through interestDiscountRequest, which parses the response into
 * interestDiscounts and redraws the table. The request client is kept on the host DiscountActivity
 * and is created there by whichever fragment asks first, so the host must be a DiscountActivity.
 * Rows are styled by their used state, and tapping a usable coupon sends a broadcast and closes
 * the activity.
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
import com.melrotec.Activity.Guide.MainActivity;
import com.melrotec.Bean.InterestDiscount;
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
 * 加息券
 */
public class AddInsterestFragment extends BaseFragment implements ESTableView.ESTableViewDelegate
{

	@ViewInject(R.id.ES_tableView_interest)
	private PullToRefreshTableView tableView;
	
	@ViewInject(R.id.State_view)
	private MultiStateView stateView;
	
	
	/**
	 * Rows gathered across every page loaded since the last successful pull-down; the table reads
	 * its count and items straight from this list.
	 */
	private List<InterestDiscount> interestDiscounts = new ArrayList<InterestDiscount>();
	/**
	 * Next page to ask for on pull-up. A successful refresh resets it to 1, and each successful
	 * response then adds one, so it is 2 after a refresh and goes up by one per later page. Failed
	 * or rejected requests leave it unchanged, so the same page is asked for again.
	 */
	private int page = 1;
	
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container)
	{
		View view = inflater.inflate(R.layout.fragment_add_insterest, null);
		ViewUtils.inject(this, view);
		// The inner table takes its item count, views and clicks from this fragment.
		tableView.getRefreshableView().delegate = this;
		tableView.setPullRefreshEnabled(true);
		tableView.setPullLoadEnabled(true);
		// More rows load only on an explicit pull-up, not when scrolling reaches the end.
		tableView.setScrollLoadEnabled(false);
		tableView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ESTableView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ESTableView> refreshView)
			{
				interestDiscountRequest(1, true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ESTableView> refreshView)
			{
				interestDiscountRequest(page, false);
			}
		});
		
		return view;
	}


	@Override
	public void initData(Bundle savedInstanceState)
	{
		// A request is made only when no rows are held yet; rows already in the list are kept as
		// they are.
		if (interestDiscounts.size() <= 0)
		{
			tableView.doPullRefreshing(true, 150);
		}
	}
	
	

	@Override
	protected void processClick(View v)
	{

	}
	
	/**
	 * 加载加息券列表
	 * @param pages
	 */
	private void interestDiscountRequest(int pages, final boolean isRefresh)
	{
		// 网络请求
		if(((DiscountActivity)ct).userService == null)
		{
			((DiscountActivity)ct).userService = new UserService(ct);
		}
		
		((DiscountActivity)ct).userService.getInsterestDiscounts(pages, new Response.Listener<JsonResult>()
		{
			@Override
			public void onResponse(JsonResult response)
			{
				AddInsterestFragment.this.tableView.onPullUpRefreshComplete();
				AddInsterestFragment.this.tableView.onPullDownRefreshComplete();
				// The content state is restored on any answer before parsing, which clears an
				// earlier empty state; a nonzero error code leaves the old rows and page
				// untouched.
				stateView.setState(MultiStateView.ContentState.CONTENT);
				
				if(response != null)
				{
					Gson gson = new Gson();
					if(response.getErrorCode() == 0)
					{
						// A refresh clears the rows here, on success, rather than when the pull
						// starts, so a failed refresh keeps the old list on screen.
						if(isRefresh)
						{
							page = 1;
							interestDiscounts.clear();
						}
						
						page++;
						List<InterestDiscount> list = GsonUtils.changeGsonBeanList(gson, response.getData(), InterestDiscount.class);
						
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
				AddInsterestFragment.this.tableView.onPullUpRefreshComplete();
				AddInsterestFragment.this.tableView.onPullDownRefreshComplete();
				
				// A 408 status shows the app's network-error text, any other error with a message
				// shows that message, and otherwise nothing is shown; the state view is not
				// changed.
				if(error!=null&&error.networkResponse != null&&error.networkResponse.statusCode==408) {
					showToast(getResources().getString(R.string.network_error));
				} else if(error!=null&&error.getMessage()!=null){
					showToast(error.getMessage());
				}
			}
		});
	}
	
	/**
	 * 加载数据逻辑处理
	 * @param list
	 */
	private void dataLogic(List<InterestDiscount> list)
	{
		interestDiscounts.addAll(list);
		
		// Only an empty total switches to the error state, so an empty first page shows it while
		// an empty later page leaves the list as it was.
		if(interestDiscounts.size()<= 0)
		{
			stateView.setState(MultiStateView.ContentState.ERROR_GENERAL);
		}
	}


	@Override
	public int getESTableViewItemCount(ESTableView tableView, int sectionPosition)
	{
		return interestDiscounts.size();
	}


	@Override
	public View getESTableViewItemView(ESTableView listView, View convertView, int sectionPosition, int position, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = LinearLayout.inflate(ct, R.layout.item_add_interest, null);
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The tag is rewritten on every bind below, so a recycled row reports the row
					// it shows now, not the one it was created for.
					int position = (Integer) v.getTag();
					OnclickedItem(tableView.getRefreshableView(), 0, position);
				}
			});
		}
		
		convertView.setTag(position);
		RelativeLayout Rl_redpacket_status = (RelativeLayout) convertView.findViewById(R.id.Rl_redpacket_status);
		TextView Tv_insterest_rate = (TextView)convertView.findViewById(R.id.Tv_insterest_rate);
		TextView Tv_red_date = (TextView) convertView.findViewById(R.id.Tv_red_date);
		ImageView iv_redpacket_status = (ImageView) convertView.findViewById(R.id.iv_redpacket_status);
		TextView Tv_Rate = (TextView)convertView.findViewById(R.id.Tv_Rate);
		TextView Tv_RMB = (TextView)convertView.findViewById(R.id.Tv_RMB);
		TextView Tv_use_regulation = (TextView)convertView.findViewById(R.id.Tv_use_regulation);
		
		InterestDiscount discount = interestDiscounts.get(position);
		// The maximum amount is truncated to int before it is compared and printed.
		Tv_use_regulation.setText(stringOfInvestWarning(discount.getTrialrange(), (int)discount.getMaxinvestmentamount()));
		Tv_red_date.setText("有效期至："+StringUtil.formatUnixTime(discount.getEndtime(), "yyyy-MM-dd"));
		
		// The used state arrives as a string; states 1 and 2 and the pair 3/5 each get their own
		// background, text colour and badge.
		if("1".equals(discount.getUsedstate()))
		{
			Rl_redpacket_status.setBackgroundResource(R.mipmap.add_insterest_1);
			Tv_Rate.setTextColor(getResources().getColor(R.color.white));
			Tv_insterest_rate.setTextColor(getResources().getColor(R.color.white));
			Tv_RMB.setTextColor(getResources().getColor(R.color.white));
			Tv_red_date.setTextColor(getResources().getColor(R.color.white));
			Tv_use_regulation.setTextColor(getResources().getColor(R.color.white));
			// The rate is held as a fraction: 0.015 times 100 gives 1.5, shown as "1.50".
			Tv_insterest_rate.setText(StringUtil.formatNumber(discount.getEarningsrate()*100, "###0.00"));
			iv_redpacket_status.setImageResource(R.mipmap.add_insterest_status_1);
		}
		else if("2".equals(discount.getUsedstate()))
		{
			Rl_redpacket_status.setBackgroundResource(R.mipmap.add_insterest_2);
			Tv_Rate.setTextColor(getResources().getColor(R.color.color_redpacket_status1));
			Tv_insterest_rate.setTextColor(getResources().getColor(R.color.color_redpacket_status1));
			Tv_RMB.setTextColor(getResources().getColor(R.color.color_redpacket_status1));
			Tv_red_date.setTextColor(getResources().getColor(R.color.color_redpacket_status1));
			Tv_use_regulation.setTextColor(getResources().getColor(R.color.color_redpacket_status1));
			Tv_insterest_rate.setText(StringUtil.formatNumber(discount.getEarningsrate()*100, "###0.00"));
			iv_redpacket_status.setImageResource(R.mipmap.add_insterest_status_2);
		}
		else if("3".equals(discount.getUsedstate())||"5".equals(discount.getUsedstate()))
		{
			Rl_redpacket_status.setBackgroundResource(R.mipmap.add_insterest_3);
			Tv_Rate.setTextColor(getResources().getColor(R.color.white));
			Tv_insterest_rate.setTextColor(getResources().getColor(R.color.white));
			Tv_RMB.setTextColor(getResources().getColor(R.color.white));
			Tv_red_date.setTextColor(getResources().getColor(R.color.white));
			Tv_use_regulation.setTextColor(getResources().getColor(R.color.white));
			Tv_insterest_rate.setText(StringUtil.formatNumber(discount.getEarningsrate()*100, "###0.00"));
			iv_redpacket_status.setImageResource(R.mipmap.add_insterest_status_3);
		}

		
		return convertView;
	}

	private String stringOfInvestWarning(ArrayList<String> list, int maxAmount)
	{
		String rules = "使用规则：投资";
		// With no product codes, or a cap of exactly 50000, the rule becomes an amount limit: a
		// cap of 50000 gives "使用规则：投资额度低于50000元人民币".
		if(list == null || list.size() == 0 || maxAmount == 50000)
		{
			rules = rules + "额度低于"+maxAmount+"元人民币";
		}
		else{
			// A cap of exactly 100000000 ignores the codes and uses fixed text naming the products
			// for codes 2 and 3.
			if(maxAmount == 100000000)
			{
				rules = rules +"大赚、特赚产品专用";
			}
			else
			{
				String str;
				// Codes 1, 2 and 3 map to product names in list order: ["3","1"] gives
				// "使用规则：投资特赚、快赚产品专用", and a list holding only unknown codes gives "使用规则：投资产品专用".
				for(int i = 0; i < list.size(); i++)
				{
					str = list.get(i);
					if("1".equals(str))
					{
						if(!rules.endsWith("投资"))
						{
							rules = rules + "、";
						}
						rules = rules + "快赚";
					}
					else if("2".equals(str))
					{
						// A separator goes before every name but the first one added; unknown codes
						// are skipped.
						if(!rules.endsWith("投资"))
						{
							rules = rules + "、";
						}
						rules = rules + "大赚";
					}
					else if("3".equals(str))
					{
						if(!rules.endsWith("投资"))
						{
							rules = rules + "、";
						}
						rules = rules + "特赚";
					}
				}
				
				rules = rules +"产品专用";
			}	
		}
		
		return rules;

	}
	
	@Override
	public int getESTableViewSectionCount(ESTableView tableView)
	{
		// There is one section with an empty header view; the item count ignores the section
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

	@Override
	public void OnclickedItem(ESTableView tableView, int sectionPosition, int position)
	{
		// Only usable coupons (state 1) respond: an analytics event is logged, an intent with
		// action PAGER_SELECTOR and extra ACTION set to MainActivity.HOME is broadcast, and the
		// host activity is finished.
		if("1".equals(interestDiscounts.get(position).getUsedstate()))
		{
			MobclickAgent.onEvent(ct, "mjxqu");
			Intent intent = new Intent();
			intent.putExtra("ACTION", MainActivity.HOME);
			intent.setAction("PAGER_SELECTOR");
			ct.sendBroadcast(intent);
			((BaseActivity)ct).finish();
		}
	}

	
	
	@Override
	public void onResume() {
		// Page-timing start and end use the same name so the analytics library can pair them.
		MobclickAgent.onPageStart("mjlglcp02");
		super.onResume();
	}
	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("mjlglcp02");
		super.onPause();
	}
	
}
