/*
 * Shows the user's experience vouchers in a pull-to-refresh table with one header section and one
 * row per voucher. The header holds the balance, interest and withdrawable amount, plus a withdraw
 * button. A pull-down refresh, fired once from initData, sends two requests: page 1 of the voucher
 * list and the account totals. Loading more requests only the page held in page. Both responses
 * write shared fields (dataSource, page, experienceAccount) and then ask the table to redraw,
 * which calls back into the delegate methods below. Withdrawing sends the whole withdrawable
 * amount and closes the screen when the server answers with error code 0.
 */
package com.melrotec.Activity.Account;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.TextHttpResponseHandler;
import com.melrotec.Bean.Experience;
import com.melrotec.Bean.ExperienceAccount;
import com.melrotec.Bean.JsonResult;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.HttpServer.Service.UserService;
import com.melrotec.R;
import com.melrotec.SpecialView.ESTableView;
import com.melrotec.SpecialView.pullrefreshview.PullToRefreshBase;
import com.melrotec.SpecialView.pullrefreshview.PullToRefreshTableView;
import com.melrotec.Utils.GsonUtils;
import com.melrotec.Utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/** 体验券 */
public class ExperienceMoneyActivity extends BaseActivity implements ESTableView.ESTableViewDelegate{
	
	/**
	 * Filled by ViewUtils.inject and again by findViewById in loadView; both look up the same id
	 * in the inflated view.
	 */
	@ViewInject(R.id.ES_tableView) private PullToRefreshTableView refreshTableView;
	
	/**
	 * The button and the three labels are assigned only in getESTableViewSectionView, so they
	 * point at the most recently built header, and setExperienceAmount writes into those views.
	 */
	private Button Bt_withdraw; // 提现按钮
	private TextView experienceAmountText, withdrawText; // 体验卷钱数, 可提现体验卷钱数
	private TextView experienceProfitText;
	
	/**
	 * Next page to ask for when loading more. A parsed refresh resets it to 1 and then increments
	 * it, leaving 2. Each parsed load-more raises it by one. Failures leave it unchanged, so the
	 * same page is asked for again.
	 */
	private int page = 1;
	/**
	 * Rows of the single table section in server order: replaced on refresh, appended on
	 * load-more.
	 */
	private List<Experience> dataSource = new ArrayList<Experience>();
	
	private UserService userService; // 用户服务
	/**
	 * Latest account totals; null until the first account response is parsed, which keeps the
	 * withdraw button disabled until then.
	 */
	private ExperienceAccount experienceAccount;
	
	/** 加载视图 */
	@Override
	protected View loadView() {
		// 加载视图
		View view = LinearLayout.inflate(ct, R.layout.activity_experience_money, null);
		ViewUtils.inject(this, view);
		// 返回导航按钮实现
		((TextView)view.findViewById(R.id.bar_Tv_Title)).setText("体验券");
		RelativeLayout backLayout = (RelativeLayout)view.findViewById(R.id.bar_Relative_Left);
		// processClick below handles this view's id by finishing the activity.
		backLayout.setOnClickListener(this);
		((ImageView)view.findViewById(R.id.bar_Imgv_Left)).setImageResource(R.drawable.button_back);
		// 初始化table view
		refreshTableView = (PullToRefreshTableView)view.findViewById(R.id.ES_tableView);
		// The table asks this activity for its counts, its header view and its row views.
		refreshTableView.getRefreshableView().delegate = this;
		refreshTableView.setScrollLoadEnabled(true); // 设置滚动加载
		refreshTableView.setPullLoadEnabled(false); // 设置上拉加载
		refreshTableView.setPullRefreshEnabled(true); // 设置下拉刷新
		// A refresh reloads both the first page and the totals, while loading more fetches only
		// the next page of vouchers.
		refreshTableView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ESTableView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ESTableView> refreshView) {
				// 下拉刷新时处理事件
				experienceDiscountsRequest(1, true);
				experienceAccountRequest();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ESTableView> refreshView) {
				// 上拉加载更多时处理事件
				experienceDiscountsRequest(page, false);
			}
		});
		
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// 自动触发一次下拉刷新
		refreshTableView.doPullRefreshing(true, 150);
	}
	
	/** 获取体验标请求 */
	private void experienceDiscountsRequest(int pages, final boolean isRefresh){
		// Created lazily and shared by all three request methods.
		if(userService == null) userService = new UserService(ct);
		// 请求数据
		TextHttpResponseHandler handler = new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// 结束刷新状态
				refreshTableView.onPullUpRefreshComplete();
				// Both pull states are ended whichever kind of load was running, so the indicator
				// also stops after an error.
				refreshTableView.onPullDownRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				// 结束刷新状态
				refreshTableView.onPullUpRefreshComplete();
				refreshTableView.onPullDownRefreshComplete();
				// 请求成功
				if(statusCode==200 && responseString!=null){
					LogUtils.v(responseString);
					// 解析数据
					Gson gson = new Gson();
					// A null result, as Gson gives for an empty body, skips the update, so
					// dataSource and page stay as they were.
					JsonResult result = gson.fromJson(responseString, JsonResult.class);
					if(result != null){
						// Reset before the increment: a refresh ends with page at 2, so the next
						// load-more asks for page 2, while a load-more of page 3 moves page to 4.
						if(isRefresh) { page = 1; dataSource.clear(); }
						page++;
						// The data element is converted into Experience objects and appended;
						// addAll needs a non-null list here.
						List<Experience> list = GsonUtils.changeGsonBeanList(gson, result.getData(),
								Experience.class);
						dataSource.addAll(list);
						refreshTableView.getRefreshableView().refreshTableView();
					}
				}
			}
		};
		// The parameter, not the field, is sent, so the request uses the page number the caller
		// chose.
		userService.getExperienceProject(pages, handler);
	}
	
	/** 体验券资金(请求) */
	private void experienceAccountRequest(){
		if(userService == null) userService = new UserService(ct);
		// 进行网络请求
		TextHttpResponseHandler handler = new TextHttpResponseHandler() {
			// Failures are ignored here; the list request's handler already ends the refresh
			// state.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				// 请求成功, 解析并显示数据
				if(statusCode==200 && responseString!=null){
					LogUtils.v(responseString);
					Gson gson = new Gson();
					JsonResult result = gson.fromJson(responseString, JsonResult.class);
					if(result!=null){
						// Stores the totals, writes them into the header labels and redraws, so
						// getESTableViewSectionView re-evaluates the withdraw button from the new
						// values.
						experienceAccount = GsonUtils.changeGsonToBean(gson, result.getData(),
								ExperienceAccount.class);
						setExperienceAmount(experienceAccount);
						refreshTableView.getRefreshableView().refreshTableView();
					}
				}
			}
		};
		userService.experienceDiscountAccount(handler);
	}
	
	private void setExperienceAmount(ExperienceAccount account){
		// A null account is swapped for a new ExperienceAccount, so all three labels are still
		// written.
		if(account==null) account = new ExperienceAccount();
		// 设置体验券总额, 收益, 体验卷取现
		experienceAmountText.setText(StringUtil.formatLocalCurrency(account.getBalanceAmount()));
		experienceProfitText.setText(StringUtil.formatLocalCurrency(account.getInterest()));
		withdrawText.setText(StringUtil.formatLocalCurrency(account.getWithdrawLine())); 
	}
	
	/** 体验券提现(请求) */
	private void experienceWithdraw(double amount){
		if(userService == null) userService = new UserService(ct);
		// 进行网络请求
		TextHttpResponseHandler handler = new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// Only transport failures show the generic network error; server-side rejections
				// are handled in onSuccess.
				myToast(getResources().getString(R.string.network_error));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				// 请求成功
				if(statusCode==200 && responseString!=null){
					LogUtils.v(responseString);
					Gson gson = new Gson();
					// 将返回的json转换成Bean
					JsonResult result = gson.fromJson(responseString, JsonResult.class);
					// Error code 0 closes the screen; any other code, or a null result, shows the
					// raw response text as a toast.
					if(result!=null && result.getErrorCode()==0){
						finish();
					}else{
						myToast(responseString);
					}
				}
			}
		};
		// The amount is the full withdrawable line, passed in by the button listener.
		userService.experienceWithdraw(amount, handler);
	}
	/************************ ESTableViewDelegate *********************/
	@Override
	protected void processClick(View v) {
		// 返回上一页
		if(v.getId() == R.id.bar_Relative_Left){
			this.finish();
		}
	}

	@Override
	public int getESTableViewSectionCount(ESTableView tableView) {	
		// A single section: its header is the account summary and its rows are the vouchers.
		return 1;
	}

	@Override
	public int getESTableViewItemCount(ESTableView tableView, int sectionPosition) {
		// 返回数据个数
		return dataSource.size();
	}

	@Override
	public View getESTableViewSectionView(ESTableView tableView,
			View convertView, int sectionPosition, ViewGroup parent) {
		// 加载视图
		if(convertView==null) convertView = LinearLayout.inflate(ct, R.layout.item_experience_money_first, null);
		// Runs on every table redraw, pointing the label fields at this header's TextViews.
		experienceAmountText = (TextView) convertView.findViewById(R.id.Tv_Amount);
		experienceProfitText = (TextView) convertView.findViewById(R.id.Tv_profit);
		withdrawText = (TextView) convertView.findViewById(R.id.Tv_withdrawAmount);
		// 提取体验卷
		Bt_withdraw = (Button) convertView.findViewById(R.id.Bt_withdraw);
		// The enabled state follows experienceAccount; the section view is rebuilt when it answers.
		if(experienceAccount!=null && experienceAccount.getWithdrawLine()>0){
			Bt_withdraw.setEnabled(true);
			Bt_withdraw.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// 可提取金额大于0.
					if(experienceAccount!=null && experienceAccount.getWithdrawLine()>0){
						experienceWithdraw(experienceAccount.getWithdrawLine());
					}
				}
			});
		}else{
			// An earlier listener may stay attached, but a disabled button does not deliver
			// clicks.
			Bt_withdraw.setEnabled(false);
		}
		return convertView;
	}

	@Override
	public View getESTableViewItemView(ESTableView tableView,
			View convertView, int sectionPosition, int position, ViewGroup parent) {
		// 加载视图
		if(convertView==null) convertView = LinearLayout.inflate(ct, R.layout.item_experience_money_other, null);
		// 每条体验券背景
		RelativeLayout backgroundLayout = (RelativeLayout) convertView.findViewById(R.id.Relative_experience);
		// 每条体验券对象所有显示控件
		TextView titleText, statusText, amountText, profitText, liftTimeText, timeText;
		TextView yearRateText;
		titleText = (TextView) convertView.findViewById(R.id.Tv_title);
		statusText = (TextView) convertView.findViewById(R.id.Tv_status);
		amountText = (TextView) convertView.findViewById(R.id.Tv_experience_rate);
		// 设置显示值
		Experience experienceObj = dataSource.get(position);
		titleText.setText(experienceObj.getName());
		statusText.setText(stringWithExperienceStatus(experienceObj.getStatus()));
		amountText.setText(StringUtil.formatLocalCurrency(experienceObj.getAmount()));
		// 预期收益
		profitText = (TextView) convertView.findViewById(R.id.Tv_red_date);
		profitText.setText("预期收益：￥" + StringUtil.formatLocalCurrency(experienceObj.getIncome()));
		// 获得时间
		timeText = (TextView) convertView.findViewById(R.id.Tv_Time);
		timeText.setText("获得时间：" + StringUtil.formatUnixTime(experienceObj.getCreatetime(), "yyyy-MM-dd"));
		// 年化收益率
		yearRateText = (TextView) convertView.findViewById(R.id.Tv_earnings);
		yearRateText.setText("年化收益率：" + StringUtil.formatNumber(experienceObj.getYearrate(), "##0.00%"));
		// 投资周期
		liftTimeText = (TextView) convertView.findViewById(R.id.Tv_invest_date);
		liftTimeText.setText("投资周期：" + experienceObj.getPeriod()+"天");
		// 按状态设置体验券背景
		if(experienceObj.getStatus()==1){
			backgroundLayout.setBackgroundResource(R.mipmap.experience_money_1);
		}else if(experienceObj.getStatus()==2){
			backgroundLayout.setBackgroundResource(R.mipmap.experience_money_2);
		}
		
		return convertView;
	}
	
	/**
	 * Status 1 maps to 投资中 and 2 to 投资完成; any other value gives an empty string.
	 */
	private String stringWithExperienceStatus(int status){
		String res = "";
		switch(status){
		case 1:
			res = "投资中"; break;
		case 2:
			res = "投资完成"; break;
		}
		return res;
	}

	/**
	 * Taps on the header and rows do nothing; withdrawing goes only through the button.
	 */
	@Override
	public void OnclickedSection(ESTableView tableView, int sectionPosition) {
		
	}

	@Override
	public void OnclickedItem(ESTableView tableView, int sectionPosition,
			int position) {
		
	}

}
