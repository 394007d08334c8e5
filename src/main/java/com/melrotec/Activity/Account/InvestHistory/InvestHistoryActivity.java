/*
 * Shows the user's investment records in a pull-to-refresh table, filtered by one of four types
 * picked from a popup. loadView builds the title bar and wires the refresh gestures, and initData
 * starts the first pull-down refresh. Every refresh goes through investRequest: a successful
 * response overwrites the totals in investObject, dataLogic appends the records and sets the empty
 * or content state, and the table then reads the header and rows back through the ESTableView
 * delegate methods. Shared state is selectedType, page, investObject, selectedButton and
 * mPopupWindow. Picking a filter button stores the new type and reloads from page 1.
 */
package com.melrotec.Activity.Account.InvestHistory;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.evlarel.library.android.widget.MultiStateView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melrotec.Bean.InvestHistory;
import com.melrotec.Bean.InvestHistoryObject;
import com.melrotec.Bean.JsonResult;
import com.melrotec.Framework.BaseActivity;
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
 * The activity is its own ESTableView delegate, so the table takes its section count, header view,
 * row count and row views from the methods below, all of which read investObject.
 */
public class InvestHistoryActivity extends BaseActivity implements ESTableView.ESTableViewDelegate {

	// 我的理财 部分
	@ViewInject(R.id.ES_tableView)
	private PullToRefreshTableView refreshTableView;
	@ViewInject(R.id.State_view)
	private MultiStateView stateView;

	/**
	 * The four filter codes are sent as the first argument of getInvestProgress. They also choose
	 * the header layout and the empty-state slot.
	 */
	public static final int ALL = 0;
	public static final int INVESTING = 1;
	public static final int PAYBACK = 2;
	public static final int END = 3;
	/**
	 * Outlives each popup, so showSearchDialog uses it to re-highlight the right button when the
	 * popup opens again.
	 */
	private int selectedType = ALL; // 当前选中项

	/**
	 * Created anew by each showSearchDialog call and set to null on dismiss. The filter cases in
	 * processClick call dismiss on it, so those buttons only work while the popup is showing.
	 */
	private PopupWindow mPopupWindow;

	/**
	 * The highlighted button in the current popup. It is turned back to the unselected look before
	 * a newly tapped button is highlighted.
	 */
	private Button selectedButton;
	// 我的理财 部分结束

	// 新功能部分
	private UserService userService;
	/**
	 * Next page for a pull-up. A successful refresh resets it to 1 and then increments it, and
	 * every success adds one. Example: refresh gives 2, the pull-up requests 2 and leaves 3.
	 */
	private int page = 1;
	/**
	 * Accumulates the rows and totals across pages and is read by every delegate method.
	 */
	private InvestHistoryObject investObject = new InvestHistoryObject();
	// 新功能部分结束

	@Override
	protected View loadView() {

		// The view is inflated before inject so that the @ViewInject fields are bound before
		// refreshTableView is used below.
		View view = LinearLayout.inflate(ct, R.layout.activity_investhistory, null);

		ViewUtils.inject(this, view);

		TextView title = (TextView) view.findViewById(R.id.bar_Tv_Title);
		title.setText("我的理财");
		RelativeLayout backLayout = (RelativeLayout) view.findViewById(R.id.bar_Relative_Left);
		// Taps on this view and the right-hand one are handled by id in processClick.
		backLayout.setOnClickListener(this);
		RelativeLayout searchLayout = (RelativeLayout) view.findViewById(R.id.bar_Relative_Right);
		searchLayout.setOnClickListener(this);

		TextView searchText = (TextView) view.findViewById(R.id.bar_Tv_Right);
		searchText.setText("筛选");
		searchText.setTextSize(16);
		searchText.setTextColor(getResources().getColor(R.color.color_dimGray));
		searchText.setVisibility(View.VISIBLE);

		// Gives the list a non-null value before any response, because the row count and dataLogic
		// call getList directly.
		investObject.setList(new ArrayList<InvestHistory>());

		ImageView backImgv = (ImageView) view.findViewById(R.id.bar_Imgv_Left);
		backImgv.setImageResource(R.drawable.button_back);

		this.refreshTableView.getRefreshableView().delegate = this;
		// Scroll-to-bottom loading is off, so later pages load only by the pull-up gesture.
		refreshTableView.setScrollLoadEnabled(false);
		// 设置可以下拉刷新
		refreshTableView.setPullLoadEnabled(true);
		refreshTableView.setPullRefreshEnabled(true);
		// Pull-down reloads page 1 and clears the old rows. Pull-up requests the stored page and
		// appends to them.
		refreshTableView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ESTableView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ESTableView> refreshView) {
				LogUtils.v("onPullDownToRefresh");
				// 更新数据
				investRequest(1, true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ESTableView> refreshView) {
				LogUtils.v("onPullUpToRefresh");
				// 更新数据
				investRequest(page, false);
			}
		});
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Starts a refresh in code, which runs onPullDownToRefresh and so the first page request.
		refreshTableView.doPullRefreshing(true, 200);
	}

	/**
	 * Loads one page for the current selectedType. isReFresh decides whether earlier rows are
	 * dropped before the new ones are appended.
	 */
	private void investRequest(int pages, final boolean isReFresh) {
		// The service is created on first use and reused for every later page.
		if (userService == null)
			userService = new UserService(ct);

		showProgressDialog("");
		userService.getInvestProgress(selectedType, pages, new Response.Listener<JsonResult>() {

			@Override
			public void onResponse(JsonResult response) {
				closeProgressDialog();
				// Only errorCode 0 counts as success. Any other response leaves the rows and page
				// untouched and just ends the refresh animations below.
				if (response != null && response.getErrorCode() == 0) {

					Gson gson = new Gson();
					// Clearing happens only after a successful reply, so a failed refresh keeps
					// the rows already shown.
					if (isReFresh) {
						if (investObject != null) {
							page = 1;
							investObject.getList().clear();
						}
					}
					// The page advances even when the data below fails to parse into an object.
					page++;

					InvestHistoryObject object = GsonUtils.changeGsonToBean(gson, response.getData(), InvestHistoryObject.class);
					if (object != null) {

						// The totals are replaced by each response rather than added up across
						// pages.
						investObject.setPaidInterest(object.getPaidInterest());
						investObject.setPaidPrincipal(object.getPaidPrincipal());
						investObject.setUnpaidInterest(object.getUnpaidInterest());
						investObject.setUnpaidPrincipal(object.getUnpaidPrincipal());
						dataLogic(object.getList());
						refreshTableView.getRefreshableView().refreshTableView();
					}

				}
				// Both completion calls run whichever gesture started the request, so neither
				// indicator is left spinning.
				refreshTableView.onPullDownRefreshComplete();
				refreshTableView.onPullUpRefreshComplete();

			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				closeProgressDialog();

				refreshTableView.onPullDownRefreshComplete();
				
				refreshTableView.onPullUpRefreshComplete();

				// Status 408 shows the network-error string, and otherwise the error's message is
				// shown. With neither, nothing is shown.
				if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 408) {
					showToast(getResources().getString(R.string.network_error));
					return;
				} else if (error != null && error.getMessage() != null) {
					showToast(error.getMessage());
					return;
				}

			}
		});
	}

	/**
	 * 设置添加屏幕的背景透明度
	 *
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Casts ct to Activity and changes the alpha of the whole window. The popup sets 0.6 while
		// open, and its dismiss listener sets it back to 1.
		WindowManager.LayoutParams lp = ((Activity) ct).getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		((Activity) ct).getWindow().setAttributes(lp);
	}

	/**
	 * 弹出条件筛选 框
	 *
	 * @param v
	 */
	@SuppressWarnings("deprecation")
	private void showSearchDialog(View v) {
		// Inflates a fresh popup on every call, with its own copy of the title bar laid over the
		// page.
		View view = LayoutInflater.from(ct).inflate(R.layout.dialog_invest_history, null);

		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 标题部分
		TextView title = (TextView) view.findViewById(R.id.bar_Tv_Title);
		title.setText("我的理财");
		RelativeLayout backLayout = (RelativeLayout) view.findViewById(R.id.bar_Relative_Left);
		// The back arrow inside the popup closes the whole activity, not only the popup.
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageView backImgv = (ImageView) view.findViewById(R.id.bar_Imgv_Left);
		View searchLayout = view.findViewById(R.id.bar_Relative_Right);
		// The popup's right-hand 筛选 control only closes the popup.
		searchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				mPopupWindow = null;
			}
		});
		backImgv.setImageResource(R.drawable.button_back);

		TextView searchText = (TextView) view.findViewById(R.id.bar_Tv_Right);
		searchText.setVisibility(View.VISIBLE);
		searchText.setText("筛选");
		searchText.setTextSize(16);
		searchText.setTextColor(ct.getResources().getColor(R.color.color_silver));
		// 标题部分结束

		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		backgroundAlpha(0.6f);
		// 设置PopupWindow可获得焦点
		mPopupWindow.setFocusable(true);
		// 设置popup window触摸可用
		mPopupWindow.setTouchable(true);
		// 设置outside触摸后是否对popupwindow可用
		mPopupWindow.setOutsideTouchable(true);
		// 第一个参数是要将popupWindow放在哪个view的标准位置上
		mPopupWindow.showAtLocation(v, Gravity.TOP, 0, Gravity.TOP);

		// Whatever closes the popup, this listener restores full window alpha and clears the
		// field.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			// 在dismiss中恢复透明度
			@Override
			public void onDismiss() {
				mPopupWindow.dismiss();
				backgroundAlpha(1f);
				mPopupWindow = null;
			}
		});

		Button allButton = (Button) view.findViewById(R.id.btn_all);
		Button investingButton = (Button) view.findViewById(R.id.btn_investing);
		Button paybackButton = (Button) view.findViewById(R.id.btn_payback);
		Button endButton = (Button) view.findViewById(R.id.btn_end);

		// The filter buttons report to the activity's own listener, so their ids are handled in
		// processClick.
		allButton.setOnClickListener(this);
		investingButton.setOnClickListener(this);
		paybackButton.setOnClickListener(this);
		endButton.setOnClickListener(this);

		// 标记当前选中的筛选按钮
		switch (selectedType) {
		case ALL:
			selectButtonWithType(allButton, true);
			selectedButton = allButton;
			break;
		case INVESTING:
			selectButtonWithType(investingButton, true);
			selectedButton = investingButton;
			break;
		case PAYBACK:
			selectButtonWithType(paybackButton, true);
			selectedButton = paybackButton;
			break;
		case END:
			selectButtonWithType(endButton, true);
			selectedButton = endButton;
			break;
		}

	}

	/**
	 * Switches a filter button between its selected look (white text, gray background) and its
	 * unselected look.
	 */
	protected void selectButtonWithType(Button mButton, boolean selected) {
		if (selected) {
			mButton.setTextColor(getResources().getColor(R.color.color_white));
			mButton.setBackgroundResource(R.drawable.button_gray_color);
		} else {
			mButton.setTextColor(getResources().getColor(R.color.color_dimGray));
			mButton.setBackgroundResource(R.drawable.button_product_screen_select);
		}
	}

	/**
	 * Appends a page of records, then chooses what the state view shows. With no records at all,
	 * each filter type puts a no-data layout into a different MultiStateView slot and switches to
	 * that slot. For example, END with no rows uses the permission-error slot. INVESTING uses the
	 * loading slot with the item_mymoney_no_data layout.
	 */
	private void dataLogic(List<InvestHistory> list) {

		investObject.getList().addAll(list);

		if (investObject.getList().size() <= 0) {
			switch (this.selectedType) {
			case ALL:
				stateView.setGeneralErrorLayoutResourceId(R.layout.item_mymoney_nodata);
				stateView.setState(MultiStateView.ContentState.ERROR_GENERAL);
				break;
			case INVESTING:
				stateView.setLoadingLayoutResourceId(R.layout.item_mymoney_no_data);
				this.stateView.setState(MultiStateView.ContentState.LOADING);
				break;
			case PAYBACK:
				stateView.setNetworkErrorLayoutResourceId(R.layout.item_mymoney_nodata);
				stateView.setState(MultiStateView.ContentState.ERROR_NETWORK);
				break;
			case END:
				stateView.setPermissionErrorLayoutResourceId(R.layout.item_mymoney_nodata);
				stateView.setState(MultiStateView.ContentState.ERROR_PERMISSION);
				break;
			default:
				break;
			}
		} else {
			// Any accumulated rows, from this page or earlier ones, show the table content.
			stateView.setState(MultiStateView.ContentState.CONTENT);
		}
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.bar_Relative_Left:
			finish();
			break;

		case R.id.bar_Relative_Right: {
			showSearchDialog(rootView);
			break;
		}
		case R.id.btn_all: {
			// Un-highlights the old button, highlights this one, stores the type, closes the popup
			// and reloads page 1 with clearing. The other three filter cases repeat these steps
			// with their own type.
			selectButtonWithType(selectedButton, false);
			selectButtonWithType((Button) v, true);
			selectedButton = (Button) v;
			this.selectedType = ALL;

			mPopupWindow.dismiss();

			// 重新获取数据
			investRequest(1, true);
			break;
		}
		case R.id.btn_investing: {

			selectButtonWithType(selectedButton, false);
			selectButtonWithType((Button) v, true);
			selectedButton = (Button) v;
			this.selectedType = INVESTING;

			mPopupWindow.dismiss();

			// 重新获取数据
			investRequest(1, true);
			break;
		}
		case R.id.btn_payback: {

			selectButtonWithType(selectedButton, false);
			selectButtonWithType((Button) v, true);
			selectedButton = (Button) v;
			this.selectedType = PAYBACK;

			mPopupWindow.dismiss();

			// 重新获取数据
			investRequest(1, true);
			break;
		}
		case R.id.btn_end: {

			selectButtonWithType(selectedButton, false);
			selectButtonWithType((Button) v, true);
			selectedButton = (Button) v;
			this.selectedType = END;

			mPopupWindow.dismiss();

			// 重新获取数据
			investRequest(1, true);
			break;
		}
		}
	}

	/**
	 * Joins the term number and its unit word. For example, (6, 2) gives "6个月". An unknown unit
	 * gives only the number, "6".
	 */
	private String stringUnitAndLifeTime(int lifeTime, int unit) {
		String res = "";

		res += lifeTime;
		switch (unit) {
		case 1: {
			res += "天";
			break;
		}
		case 2: {
			res += "个月";
			break;
		}
		case 3: {
			res += "年";
			break;
		}
		}

		return res;
	}

	/**
	 * Maps a status code to its label. For example, 100 gives "已满标", and any code not listed gives
	 * an empty string.
	 */
	private String status(int status) {
		String res = "";

		// 0.未开始，1.投资中，2.还款中，3.已结束/成功，4.失败，100.已满
		// 标的状态0-未开始/1-投资中/2-还款中/3-已结束/100-已满
		switch (status) {
		case 0: {
			res += "未开始";
			break;
		}
		case 1: {
			res += "投资中";
			break;
		}
		case 2: {
			res += "还款中";
			break;
		}
		case 3: {
			res += "已完成";
			break;
		}
		case 4: {
			res += "失败";
			break;
		}
		case 100: {
			res += "已满标";
			break;
		}
		}

		return res;
	}

	/********************* InvestHistoryActivity新功能 *******************/

	@Override
	public int getESTableViewItemCount(ESTableView tableView, int sectionPosition) {
		// All pages loaded so far count as rows of the single section.
		return investObject.getList().size();
	}

	@Override
	public View getESTableViewItemView(ESTableView tableView, View convertView, int sectionPosition, int position, ViewGroup parent) {

		// A recycled row view is reused, and a new one is inflated only when none is passed in.
		if (convertView == null) {
			convertView = LinearLayout.inflate(ct, R.layout.item_myinvestment, null);
		}

		TextView investName = (TextView) convertView.findViewById(R.id.Tv_investName); // 标的名
		TextView investAmount = (TextView) convertView.findViewById(R.id.Tv_invest_money); // 投资金额
		TextView investRate = (TextView) convertView.findViewById(R.id.Tv_yidle); // 投资收益率
		TextView investIncome = (TextView) convertView.findViewById(R.id.Tv_profitAmount); // 预期收益
		TextView investLenght = (TextView) convertView.findViewById(R.id.Tv_view_period); // 投资期限
		ImageView statusImage = (ImageView) convertView.findViewById(R.id.Imgv_status); // 标志图

		TextView investTime = (TextView) convertView.findViewById(R.id.Tv_invest_time); // 投资时间

		// position indexes the accumulated list, so rows from every loaded page share one
		// numbering.
		InvestHistory obj = investObject.getList().get(position);

		investName.setText(obj.getInvestName());
		investIncome.setText("￥" + StringUtil.formatLocalCurrency(obj.getProfitAmount()));
		investAmount.setText("￥" + StringUtil.formatLocalCurrency(obj.getInvestAmount()));
		investRate.setText(StringUtil.formatNumber(obj.getInvestYearRate(), "#0.00%"));
		investLenght.setText(stringUnitAndLifeTime(obj.getInvestLifeTime(), obj.getInvestUnitTime()));
		// The time field shows either a term phrase or an end date, depending on status.
		investTime.setText(setProfitEndText(obj));
		setImageViewForStatus(statusImage, obj);

		return convertView;
	}

	/**
	 * 设置状态图标
	 * @param imageView
	 * @param obj
	 */
	private void setImageViewForStatus(ImageView imageView, InvestHistory obj) {
		
		// Status 0 or any unlisted code sets no resource, so the view keeps whatever background it
		// already had.
		switch (obj.getInvestStatus()) {
		case 1:{
			imageView.setBackgroundResource(R.mipmap.icon_investing);
			break;
		}
		case 2:{
			imageView.setBackgroundResource(R.mipmap.icon_payback);
			break;
		}
		case 3:{
			imageView.setBackgroundResource(R.mipmap.icon_invested);
			break;
		}
		case 4:{
			imageView.setBackgroundResource(R.mipmap.icon_failed);
			break;
		}
		case 100:{
			imageView.setBackgroundResource(R.mipmap.icon_full);
			break;
		}
		}
	}

	/**
	 * 获得投资截止日期拼接
	 * @param obj
	 * @return
	 */
	private String setProfitEndText(InvestHistory obj) {
		String	res;
		// For statuses 1, 4 and 100 the text describes the term instead of a date. For example,
		// life time 3 with unit 2 gives "满标审核通过后3个月". Every other status shows the profit end time
		// formatted as yyyy-MM-dd.
		switch (obj.getInvestStatus()) {
		case 1:
		case 4:
		case 100:{
			
			res = "满标审核通过后" + obj.getInvestLifeTime() + this.stringWithTimeUnit(obj.getInvestUnitTime());
			break;
		}
		default:
		{
			res = StringUtil.formatUnixTime(obj.getProfitEndTime(), "yyyy-MM-dd");
			break;
		}
		}

		return res;
	}

	@Override
	public int getESTableViewSectionCount(ESTableView tableView) {
		// There is always exactly one section, the summary header above the rows.
		return 1;
	}

	@Override
	public View getESTableViewSectionView(ESTableView tableView, View convertView, int sectionPosition, ViewGroup parent) {

		// ALL, PAYBACK and END fill the same four-total header, while INVESTING fills a layout
		// with only unpaid principal. The tv_investAmount field in the four-total header shows
		// unpaid interest.
		switch (selectedType) {
		case ALL: {
			// A new header is inflated on every call and convertView is ignored, because the
			// layout depends on the current type.
			convertView = LinearLayout.inflate(ct, R.layout.item_myinvestment_title, null);
			TextView all_waitAmount = (TextView) convertView.findViewById(R.id.tv_waitAmount);
			TextView all_yetAmount = (TextView) convertView.findViewById(R.id.tv_yetAmount);
			TextView all_investAmount = (TextView) convertView.findViewById(R.id.tv_investAmount);
			TextView all_yetEarnings = (TextView) convertView.findViewById(R.id.tv_yetEarnings);
			// With no rows loaded, the header shows "0.00" instead of the stored totals.
			if (investObject.getList().size() <= 0) {
				all_waitAmount.setText("0.00");
				all_yetAmount.setText("0.00");
				all_investAmount.setText("0.00");
				all_yetEarnings.setText("0.00");
			} else {
				all_waitAmount.setText(StringUtil.formatLocalCurrency(investObject.getUnpaidPrincipal()));
				all_yetAmount.setText(StringUtil.formatLocalCurrency(investObject.getPaidPrincipal()));
				all_investAmount.setText(StringUtil.formatLocalCurrency(investObject.getUnpaidInterest()));
				all_yetEarnings.setText(StringUtil.formatLocalCurrency(investObject.getPaidInterest()));
			}
			break;
		}
		case INVESTING: {
			convertView = LinearLayout.inflate(ct, R.layout.item_myinvestment_investing, null);
			TextView ing_investAmount = (TextView) convertView.findViewById(R.id.tv_investAmount);
			if (investObject.getList().size() <= 0) {
				ing_investAmount.setText("0.00");
			} else {
				ing_investAmount.setText(StringUtil.formatLocalCurrency(investObject.getUnpaidPrincipal()));
			}
			break;
		}
		case PAYBACK: {
			convertView = LinearLayout.inflate(ct, R.layout.item_myinvestment_title, null);
			TextView back_waitAmount = (TextView) convertView.findViewById(R.id.tv_waitAmount);
			TextView back_yetAmount = (TextView) convertView.findViewById(R.id.tv_yetAmount);
			TextView back_investAmount = (TextView) convertView.findViewById(R.id.tv_investAmount);
			TextView back_yetEarnings = (TextView) convertView.findViewById(R.id.tv_yetEarnings);
			if (investObject.getList().size() <= 0) {
				back_waitAmount.setText("0.00");
				back_yetAmount.setText("0.00");
				back_investAmount.setText("0.00");
				back_yetEarnings.setText("0.00");
			} else {
				back_waitAmount.setText(StringUtil.formatLocalCurrency(investObject.getUnpaidPrincipal()));
				back_yetAmount.setText(StringUtil.formatLocalCurrency(investObject.getPaidPrincipal()));
				back_investAmount.setText(StringUtil.formatLocalCurrency(investObject.getUnpaidInterest()));
				back_yetEarnings.setText(StringUtil.formatLocalCurrency(investObject.getPaidInterest()));
			}
			break;
		}
		case END: {
			convertView = LinearLayout.inflate(ct, R.layout.item_myinvestment_title, null);
			TextView end_waitAmount = (TextView) convertView.findViewById(R.id.tv_waitAmount);
			TextView end_yetAmount = (TextView) convertView.findViewById(R.id.tv_yetAmount);
			TextView end_investAmount = (TextView) convertView.findViewById(R.id.tv_investAmount);
			TextView end_yetEarnings = (TextView) convertView.findViewById(R.id.tv_yetEarnings);
			if (investObject.getList().size() <= 0) {
				end_waitAmount.setText("0.00");
				end_yetAmount.setText("0.00");
				end_investAmount.setText("0.00");
				end_yetEarnings.setText("0.00");
			} else {

				end_waitAmount.setText(StringUtil.formatLocalCurrency(investObject.getUnpaidPrincipal()));
				end_yetAmount.setText(StringUtil.formatLocalCurrency(investObject.getPaidPrincipal()));
				end_investAmount.setText(StringUtil.formatLocalCurrency(investObject.getUnpaidInterest()));
				end_yetEarnings.setText(StringUtil.formatLocalCurrency(investObject.getPaidInterest()));
			}
			break;
		}
		}
		return convertView;
	}

	/**
	 * Taps on the section header do nothing.
	 */
	@Override
	public void OnclickedSection(ESTableView tableView, int sectionPosition) {

	}

	/**
	 * Unlike stringUnitAndLifeTime, an unknown unit code falls back to "个月" here instead of adding
	 * nothing.
	 */
	public String stringWithTimeUnit(int unitType){
		String res;
		switch (unitType) {
		
		case 1:{
			res = "天";
			break;
		}
		case 2:{
			res = "个月";
			break;
		}
		case 3:{
			res = "年";
			break;
		}
		default:
			res = "个月";
			break;
		}
		return res;
	}

	@Override
	public void OnclickedItem(ESTableView tableView, int sectionPosition, int position) {
		
		// Taps on rows with status 1 or 4 are ignored. Any other row logs an analytics event and
		// opens the detail screen, passing the record under "INVEST_HISTORY", which requires
		// InvestHistory to be Serializable or Parcelable.
		InvestHistory obj = investObject.getList().get(position);
		if (obj.getInvestStatus() == 1 || obj.getInvestStatus() == 4) {
			
		} else {
			MobclickAgent.onEvent(ct, "ltzxqu01");
			Intent intent = new Intent(ct, InvestHistoryDetailActivity.class);
			intent.putExtra("INVEST_HISTORY", obj);
			startActivity(intent);
		}

	}

	 @Override
	 public void onResume() {
	 // onPageStart and onPageEnd use the same page name, so each visible period of this screen is
	 // reported as a pair.
	 MobclickAgent.onPageStart("ltzp");
	 super.onResume();
	 }
	
	 @Override
	 protected void onPause() {
	 MobclickAgent.onPageEnd("ltzp");
	 super.onPause();
	 }
}
