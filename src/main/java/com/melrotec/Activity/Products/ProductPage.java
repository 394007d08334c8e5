/*
 * Shows a pull-to-refresh, paged product list with an optional banner header and a filter popup. A
 * pull-down loads page 1 and the filter options, and a pull-up loads the page number held in
 * pages. Each server response is turned into typed product beans, appended to products and redrawn
 * through the ESTableView delegate callbacks. Picking a filter in the popup stores its key in
 * selectType and reloads from page 1 with that key. Rows that are waiting to open run a countdown,
 * adjusted to server time through delaTime, that reloads the list when it ends.
 */
package com.melrotec.Activity.Products;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.evlarel.library.android.widget.MultiStateView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melrotec.Activity.Products.CurrentProduct.ProductCurrentActivity;
import com.melrotec.Activity.Setting.AboutUsWebActivity;
import com.melrotec.Bean.CurrentProduct;
import com.melrotec.Bean.ImageUrl;
import com.melrotec.Bean.InvestProduct;
import com.melrotec.Bean.JsonResult;
import com.melrotec.Bean.KeyAndValues;
import com.melrotec.Bean.Products;
import com.melrotec.Bean.SearchCondition;
import com.melrotec.Bean.ShortProduct;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BasePage;
import com.melrotec.HttpServer.Service.ProductService;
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
 * 
 * 类说明：产品列表
 */
public class ProductPage extends BasePage implements
		ESTableView.ESTableViewDelegate {
	/**
	 * Loads the banner image into the section header built by getESTableViewSectionView.
	 */
	private BitmapUtils bitmapUtil = new BitmapUtils(ct);
	/**
	 * Page number the next pull-up will request; a successful response adds one to it, and
	 * clearPages resets it to 1.
	 */
	private int pages = 1;
	/**
	 * Key of the chosen period or profit filter, sent as the type of every list request; null
	 * means no filter and highlights both "all" buttons in the popup.
	 */
	private String selectType = null;
	/**
	 * Rows shown by the table; serializableProductData replaces each item's raw object with a
	 * typed bean before adding it, so the casts in getESTableViewItemView and OnclickedItem depend
	 * on it.
	 */
	private List<Products> products = new ArrayList<Products>();
	/**
	 * Filter options from the server; stays null until requestFilterForProduct succeeds, and
	 * initData reloads while it is still null.
	 */
	private SearchCondition condition = null;
	/**
	 * Period buttons taken from groups 01 to 03 in interleaved order, so period entry i goes to
	 * group (i % 3) + 1, child i / 3; entry 4, for example, lands in Rg_02, child 1.
	 */
	private List<RadioButton> dateButtons = new ArrayList<RadioButton>();
	/**
	 * Profit buttons taken from groups 04 to 06, in the same interleaved order as dateButtons.
	 */
	private List<RadioButton> profitButtons = new ArrayList<RadioButton>();
	/**
	 * 自定义样式
	 */
	public class ItemHolder {
		public TextView productProfitTextView;// 预期收益
		public ImageView productImageView;// produce icon
		public TextView productNameTextView;// 产品名称
		public TextView productExtraInterest;// 额外奖励利率
		public TextView productTimeTextView;// 产品正常期限
		public TextView productAvailableTextView;// 可投金额
		public TextView paybackTypeTextView;// 还款方式
		public TextView unitTextView;// 单位（月／天）
		public ImageView productStatusImage;// product status
		/**
		 * Countdown for this row's opening time; it lives in the holder so that a recycled row can
		 * cancel the previous product's timer before it is reused.
		 */
		public CountDownTimer downTimer;
		/**
		 * Index of the product this row was last bound to, updated on every bind.
		 */
		public int position;
	}

	/**
	 * Filled in by ViewUtils.inject in initView, so it must not be used before initView runs.
	 */
	@ViewInject(R.id.ES_tableView)
	private PullToRefreshTableView tableView;
	/**
	 * 筛选
	 */
	private TextView searchText;

	/**
	 * 数据为空时的提示page
	 */
	@ViewInject(R.id.State_view)
	private MultiStateView stateView;
	
	public ProductPage(Context context) {
		super(context);
	}

	@Override
	protected View initView(LayoutInflater inflater) {
		// Injection needs this inflated view, so the annotated fields tableView and stateView are
		// null until the next line runs.
		final View view = inflater.inflate(R.layout.fragment_product, null);
		ViewUtils.inject(this, view);
		((TextView) view.findViewById(R.id.bar_Tv_Title)).setText("产品列表");

		// 右上角的筛选按钮
		searchText = ((TextView) view.findViewById(R.id.bar_Tv_Right));
		searchText.setVisibility(View.VISIBLE);
		searchText.setText("筛选");
		RelativeLayout right = ((RelativeLayout) view
				.findViewById(R.id.bar_Relative_Right));
		// Listens on the whole right-hand bar area, not only on the text; processClick filters by
		// the bar's id.
		right.setOnClickListener(this);

		// The filter button starts disabled and grey; requestFilterForProduct enables it once the
		// options have loaded, and processClick checks this state before opening the popup.
		searchText.setEnabled(false);
		searchText.setTextColor(ct.getResources().getColor(
				R.color.color_silver));

		// tableView相关代理设置
		tableView.getRefreshableView().delegate = this;
		// Loading more happens only by an explicit pull-up, never by scrolling to the end.
		tableView.setScrollLoadEnabled(false);
		tableView.setPullRefreshEnabled(true);
		tableView.setPullLoadEnabled(true);
		tableView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ESTableView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ESTableView> refreshView) {
				// Asks for page 1 with refresh set, so the old rows are cleared only when the
				// answer arrives; the filter options are fetched again at the same time.
				requestForProduct(1, selectType, true);
				requestFilterForProduct();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ESTableView> refreshView) {
				// Asks for the next page without refresh, so the new rows are appended to the
				// current ones.
				requestForProduct(pages, selectType, false);
			}
		});
		
		return view;
	}

	@Override
	public void initData() {
		// Starts a refresh only when nothing has loaded yet or the filter options are still
		// missing, so returning to the page keeps the list it already has.
		if(products.size() == 0|| condition == null){
			tableView.doPullRefreshing(true, 50);
		}
	}

	/**
	 * tPosition indexes the period options and pPosition the profit options; a period index wins
	 * if both are set, and two negatives clear the filter. For example, a profit button tagged "2"
	 * calls (-1, 2) and sets selectType to the key of profit entry 2.
	 */
	private void checkedButtonWithPosition(int tPosition, int pPosition) {
		// Closing the popup first triggers its dismiss listener, which also restores the full
		// window alpha.
		mPopupWindow.dismiss();
		mPopupWindow = null;

		if (tPosition >= 0) {
			selectType = condition.getPeriod().get(tPosition).getKey();
		} else if (pPosition >= 0) {
			selectType = condition.getProfit().get(pPosition).getKey();
		} else {
			selectType = null;
		}
		// Any filter change starts again from page 1 and replaces the list through refresh set to
		// true.
		clearPages();
		requestForProduct(pages, selectType, true);
	}

	// 产品列表请求
	private ProductService productService;

	/**
	 * Shared by pull-down, pull-up, filter changes and countdown ends; page is the 1-based page
	 * number and type is the filter key or null.
	 */
	private void requestForProduct(int page, String type, final boolean refresh) {
		// The service is created on first use and then shared with requestFilterForProduct.
		if (productService == null) {
			productService = new ProductService(ct);
		}
		productService.getProductList(page, type,
				new Response.Listener<JsonResult>() {

					@Override
					public void onResponse(JsonResult response) {
						// Both indicators are stopped on every answer, because this callback
						// cannot tell a pull-up from a pull-down.
						tableView.onPullUpRefreshComplete();
						tableView.onPullDownRefreshComplete();
						if (response != null && response.getErrorCode() == 0) {
							Gson gson = new Gson();
							// Offset between server and device clocks, used by the countdowns; a
							// server stamp of 1,000,000 ms against a local 999,000 ms gives 1,000
							// ms.
							delaTime = response.getTimeStamp()
									- System.currentTimeMillis();
							// Clearing here rather than before the request keeps the old rows on
							// screen while loading and leaves them in place if the request fails.
							if (refresh) {
								clearPages();
								products.clear();
							}
							// After a refresh, pages goes from 1 to 2, so the following pull-up
							// asks for page 2.
							pages = pages + 1;
							// The optional extra describes the banner; without it the banner is
							// dropped and the header becomes an empty view.
							if (response.getExtra() != null) {
								imageUrl = GsonUtils.changeGsonToBean(gson,
										response.getExtra(), ImageUrl.class);
							} else {
								imageUrl = null;
							}

							List<Products> list = GsonUtils.changeGsonBeanList(
									gson, response.getData(), Products.class);
							// Content state is set first, and the error state below replaces it
							// when no rows remain, for example after a refresh whose page is
							// empty.
							stateView.setState(MultiStateView.ContentState.CONTENT);
							serializableProductData(list);
							// A page that adds nothing still ends here while older rows exist, so
							// loading more past the last page keeps the list and redraws it.
							if (products.size() > 0) {
								tableView.getRefreshableView().refreshTableView();
								return;
							}
						}
						// Reached on a null answer, a nonzero error code, or when products is
						// empty after the update.
						stateView.setState(MultiStateView.ContentState.ERROR_GENERAL);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request keeps any rows already shown and switches to the error
						// view only when there is nothing to show.
						if (products.size() <= 0) {
							stateView.setState(MultiStateView.ContentState.ERROR_GENERAL);
						}
						tableView.onPullUpRefreshComplete();
						tableView.onPullDownRefreshComplete();
					}
				});
	}

	/**
	 * Returns at once on a null or empty list, leaving products unchanged; otherwise it appends in
	 * server order.
	 */
	private void serializableProductData(List<Products> listObj) {
		if (listObj == null || listObj.size() == 0) {
			return;
		}
		Products obj = null;
		InvestProduct product = null;
		ShortProduct productObj = null;
		CurrentProduct currentObj = null;
		Gson gson = new Gson();
		for (int i = 0; i < listObj.size(); i++) {
			Products mProducts = listObj.get(i);
			// Types 1, 2, 3 and 10 are kept; any other type is skipped, so products can grow by
			// fewer items than the server sent.
			switch (mProducts.getType()) {
			// Each branch decodes the raw object into its bean type and stores it back on the same
			// Products item before adding that item.
			case 1:
				productObj = GsonUtils.changeGsonToBean(gson,
						mProducts.getObject(), ShortProduct.class);
				obj = mProducts;
				obj.setObject(productObj);
				products.add(obj);
				break;
			case 2:
			case 3:
				product = GsonUtils.changeGsonToBean(gson,
						mProducts.getObject(), InvestProduct.class);
				obj = mProducts;
				obj.setObject(product);
				products.add(obj);
				break;
			case 10:
				currentObj = GsonUtils.changeGsonToBean(gson,
						mProducts.getObject(), CurrentProduct.class);
				obj = mProducts;
				obj.setObject(currentObj);

				products.add(obj);
				break;
			default:
				break;
			}
		}
	}

	// 产品筛选列表请求
	private void requestFilterForProduct() {
		if (productService == null) {
			productService = new ProductService(ct);
		}
		// Success stores the options and enables the filter button; a failure is ignored, so the
		// button stays disabled until a later pull-down succeeds.
		productService.productFilter(new Response.Listener<JsonResult>() {

			@Override
			public void onResponse(JsonResult response) {
				// 完成请求数据
				if (response != null && response.getErrorCode() == 0) {
					Gson gson = new Gson();
					condition = GsonUtils.changeGsonToBean(gson,
							response.getData(), SearchCondition.class);
					searchText.setEnabled(true);
					searchText.setTextColor(ct.getResources().getColor(
							R.color.color_gray));
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.bar_Relative_Right:
			// The filter stays shut until its conditions have loaded and enabled searchText.
			if (searchText.isEnabled()) {
				// Passes the page's root view, which only serves as the anchor for showAtLocation.
				showPopupWindow(contentView);
			}
			break;
		}
	}

	/**
	 * 变化屏幕透明度
	 * 
	 * @param bgAlpha
	 *            [透明度的值]
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Dims or restores the whole host window; 0.6 is used while the popup is open and 1 after
		// it closes, and ct must be an Activity.
		WindowManager.LayoutParams lp = ((Activity ) ct).getWindow()
				.getAttributes();
		lp.alpha = bgAlpha;
		((Activity) ct).getWindow().setAttributes(lp);
	}

	/**
	 * Non-null only while the filter popup is open; the dismiss listener and
	 * checkedButtonWithPosition set it back to null.
	 */
	private PopupWindow mPopupWindow;

	/**
	 * 使用PopWindow
	 * 
	 * @param v
	 *            [显示位置]
	 */
	protected void showPopupWindow(View v) {
		// Only one popup may exist at a time, so an open one is closed before a new one is built.
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
		LayoutInflater inflater = LayoutInflater.from(ct);
		View view = inflater.inflate(
				R.layout.dialog_product_screen, null);
		// Full width and content height, and focusable, so taps and the back key go to the popup
		// first.
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		TextView title = ((TextView) view.findViewById(R.id.bar_Tv_Title));
		title.setText("产品列表");
		// The popup has its own title bar copy, and tapping its right-hand "筛选" closes the popup.
		TextView searchText = ((TextView) view.findViewById(R.id.bar_Tv_Right));
		searchText.setVisibility(View.VISIBLE);
		searchText.setText("筛选");
		searchText.setTextColor(ct.getResources().getColor(
				R.color.color_silver));
		view.findViewById(R.id.bar_Relative_Right).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mPopupWindow != null) {
							mPopupWindow.dismiss();
						}
					}
				});
		// A background drawable lets outside touches dismiss the popup, which setOutsideTouchable
		// relies on.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		backgroundAlpha(0.6f);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		// Drops the popup from the top of the window with a vertical offset of 48 pixels.
		mPopupWindow.showAtLocation(v, Gravity.TOP, 0, 48);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Every way of closing comes through here, so the alpha reset and clearing the
				// field happen exactly once per popup.
				mPopupWindow.dismiss();
				mPopupWindow = null;
				backgroundAlpha(1f);
			}
		});
		RadioGroup_01 = (RadioGroup) view.findViewById(R.id.Rg_01);
		RadioGroup_01
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkId) {
						// Each button's tag must be a numeric string equal to its index in the
						// matching server list; Integer.parseInt throws on anything else.
						String positon = (String) RadioGroup_01.findViewById(
								checkId).getTag();
						int index = Integer.parseInt(positon);
						// Groups 01 to 03 hold period options, so their index goes in as
						// tPosition.
						checkedButtonWithPosition(index, -1);
					}
				});
		RadioGroup_02 = (RadioGroup) view.findViewById(R.id.Rg_02);
		RadioGroup_02
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkId) {
						String positon = (String) RadioGroup_02.findViewById(
								checkId).getTag();
						int index = Integer.parseInt(positon);
						checkedButtonWithPosition(index, -1);
					}
				});
		RadioGroup_03 = (RadioGroup) view.findViewById(R.id.Rg_03);
		RadioGroup_03
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkId) {
						String positon = (String) RadioGroup_03.findViewById(
								checkId).getTag();
						int index = Integer.parseInt(positon);
						checkedButtonWithPosition(index, -1);
					}
				});
		RadioGroup_04 = (RadioGroup) view.findViewById(R.id.Rg_04);
		RadioGroup_04
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkId) {
						String positon = (String) RadioGroup_04.findViewById(
								checkId).getTag();
						int index = Integer.parseInt(positon);
						// Groups 04 to 06 hold profit options, so their index goes in as
						// pPosition.
						checkedButtonWithPosition(-1, index);
					}
				});
		RadioGroup_05 = (RadioGroup) view.findViewById(R.id.Rg_05);
		RadioGroup_05
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkId) {
						String positon = (String) RadioGroup_05.findViewById(
								checkId).getTag();
						int index = Integer.parseInt(positon);
						checkedButtonWithPosition(-1, index);
					}
				});
		RadioGroup_06 = (RadioGroup) view.findViewById(R.id.Rg_06);
		RadioGroup_06
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkId) {
						String positon = (String) RadioGroup_06.findViewById(
								checkId).getTag();
						int index = Integer.parseInt(positon);
						checkedButtonWithPosition(-1, index);
					}
				});

		RadioButton mButton1 = (RadioButton) view.findViewById(R.id.Rb_date_all);
		mButton1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both "all" buttons clear every filter through (-1, -1), whichever of the two is
				// tapped.
				checkedButtonWithPosition(-1, -1);
			}
		});

		RadioButton mButton2 = (RadioButton) view
				.findViewById(R.id.Rb_earnings_all);
		mButton2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkedButtonWithPosition(-1, -1);
			}
		});

		// The lists are rebuilt for each new popup, because the buttons belong to the view just
		// inflated.
		dateButtons.clear();
		profitButtons.clear();
		// Takes three children from each group, which assumes at least three buttons per group;
		// nine period and nine profit entries fit at most, and a larger list would run past the
		// end of the list.
		for (int i = 0; i < 3; i++) {
			RadioButton button1 = (RadioButton) RadioGroup_01.getChildAt(i);
			RadioButton button2 = (RadioButton) RadioGroup_02.getChildAt(i);
			RadioButton button3 = (RadioButton) RadioGroup_03.getChildAt(i);
			RadioButton button4 = (RadioButton) RadioGroup_04.getChildAt(i);
			RadioButton button5 = (RadioButton) RadioGroup_05.getChildAt(i);
			RadioButton button6 = (RadioButton) RadioGroup_06.getChildAt(i);
			dateButtons.add(button1);
			dateButtons.add(button2);
			dateButtons.add(button3);
			profitButtons.add(button4);
			profitButtons.add(button5);
			profitButtons.add(button6);
		}
		// Only buttons with a server entry are made visible and labelled; the one whose key equals
		// selectType gets the grey background and white text, and the rest get the unselected
		// look.
		for (int i = 0; condition != null && condition.getPeriod() != null
				&& i < condition.getPeriod().size(); i++) {
			RadioButton mButton = dateButtons.get(i);
			KeyAndValues value = condition.getPeriod().get(i);
			if (value.getKey().equals(selectType)) {
				mButton.setBackgroundResource(R.drawable.button_gray_color);
				mButton.setTextColor(ct.getResources()
						.getColor(R.color.color_white));
			} else {
				mButton.setBackgroundResource(R.drawable.button_product_screen_select);
				mButton.setTextColor(ct.getResources().getColor(
						R.color.color_dimGray));
			}
			mButton.setVisibility(View.VISIBLE);
			mButton.setText(value.getValue());
		}
		for (int i = 0; condition != null && condition.getProfit() != null
				&& i < condition.getProfit().size(); i++) {
			RadioButton mButton = profitButtons.get(i);
			KeyAndValues value = condition.getProfit().get(i);
			mButton.setVisibility(View.VISIBLE);
			mButton.setText(value.getValue());
			if (value.getKey().equals(selectType)) {
				mButton.setBackgroundResource(R.drawable.button_gray_color);
				mButton.setTextColor(ct.getResources()
						.getColor(R.color.color_white));
			} else {
				mButton.setBackgroundResource(R.drawable.button_product_screen_select);
				mButton.setTextColor(ct.getResources().getColor(
						R.color.color_dimGray));
			}
		}
		// With no filter chosen, both "all" buttons are shown as selected.
		if (selectType == null) {
			mButton1.setBackgroundResource(R.drawable.button_gray_color);
			mButton2.setBackgroundResource(R.drawable.button_gray_color);
			mButton1.setTextColor(ct.getResources()
					.getColor(R.color.color_white));
			mButton2.setTextColor(ct.getResources()
					.getColor(R.color.color_white));
		}
	}

	/**
	 * Kept as fields so that each checked-change listener can find the checked button inside its
	 * own group and read its tag.
	 */
	private RadioGroup RadioGroup_01, RadioGroup_02, RadioGroup_03,
			RadioGroup_04, RadioGroup_05, RadioGroup_06;

	@Override
	public int getESTableViewSectionCount(ESTableView tableView) {
		// A single section whose header is the banner from getESTableViewSectionView.
		return 1;
	}

	@Override
	public int getESTableViewItemCount(ESTableView tableView, int sectionPosition) {
		return products.size();
	}

	// 服务器时间与本地时间的差值，用于倒计时
	private long delaTime = 0;

	/**
	 * Short products show fixed name, term and payback texts; status -1 is sold out, 0 open, and 1
	 * waiting, which runs a countdown to the begin time.
	 */
	protected void setShortProductItem(ShortProduct mProduct, ItemHolder obj) {
		obj.productImageView.setImageResource(R.mipmap.short_able);
		obj.productNameTextView.setText("快赚");
		obj.productExtraInterest.setVisibility(View.GONE);
		obj.productAvailableTextView.setText(StringUtil.formatNumber(
				mProduct.getAvailableAmount(), "######0.00"));
		obj.productProfitTextView.setText(mProduct.getYieldRate());
		obj.productTimeTextView.setText("7-30天");
		obj.unitTextView.setVisibility(View.GONE);
		obj.paybackTypeTextView.setText("一次性还本付息");

		switch (mProduct.getStatus()) {
		case -1:
			obj.productAvailableTextView.setText("0.00");
			obj.productStatusImage.setVisibility(View.VISIBLE);
			obj.productStatusImage
					.setBackgroundResource(R.mipmap.product_status_shouqing);
			if (obj.downTimer != null) {
				obj.downTimer.cancel();
				obj.downTimer = null;
			}
			break;
		case 0:
			if (obj.downTimer != null) {
				obj.downTimer.cancel();
				obj.downTimer = null;
			}
			obj.productStatusImage.setVisibility(View.GONE);
			break;
		case 1:
			if (obj.downTimer != null) {
				obj.downTimer.cancel();
			}
			obj.productStatusImage.setVisibility(View.VISIBLE);
			obj.productStatusImage
					.setBackgroundResource(R.mipmap.product_status_jijiang);
			// Estimates server time from the local clock plus delaTime; with an offset of 1,000 ms
			// at local 1,000,000 ms and a begin time of 1,061,000 ms, the timer runs 60,000 ms.
			long stamp = System.currentTimeMillis() + delaTime;
			// A begin time already passed gives 0, so the timer ends at once and reloads the list.
			long l = mProduct.getBeginTime() - stamp >= 0 ? mProduct
					.getBeginTime() - stamp : 0;
			obj.downTimer = new CountDownTimer(l, 1000L) {

				@Override
				public void onFinish() {
					// When opening time arrives, the list is reloaded from page 1 so the row shows
					// the new status.
					clearPages();
					requestForProduct(pages, selectType, true);
				}

				@Override
				public void onTick(long millisUntilFinished) {

				}
			};
			obj.downTimer.start();
			break;
		default:
			break;
		}
	}

	/**
	 * Mid-term products show the amount still open for investment as total minus invested; status
	 * 2 counts down to the publish time, and the other statuses only set a badge and stop any
	 * timer.
	 */
	protected void setMiddleProductItem(InvestProduct mProduct, ItemHolder obj) {
		obj.productImageView.setImageResource(R.mipmap.middle_able);
		obj.productNameTextView.setText(mProduct.getInvestName());
		obj.productAvailableTextView.setText(StringUtil
				.formatLocalCurrency(mProduct.getInvestTotalAmount()
						- mProduct.getInvestAmount()));
		obj.productTimeTextView.setText("" + mProduct.getInvestLifeTime());
		obj.unitTextView.setVisibility(View.VISIBLE);
		obj.paybackTypeTextView.setText("按月付息,到期还本");
		setExtraInterestView(obj, mProduct.getInvestYearRate(),
				mProduct.getBaseRate(), mProduct.getExtraRate());

		switch (mProduct.getInvestStatus()) {
		case 1:// 即将开放
			obj.productStatusImage.setVisibility(View.VISIBLE);
			obj.productStatusImage
					.setBackgroundResource(R.mipmap.product_status_jijiang);
			if (obj.downTimer != null) {
				obj.downTimer.cancel();
				obj.downTimer = null;
			}
			break;
		case 2: {// 定时开放
			if (obj.downTimer != null) {
				obj.downTimer.cancel();
			}
			obj.productStatusImage.setVisibility(View.VISIBLE);
			obj.productStatusImage
					.setBackgroundResource(R.mipmap.product_status_jijiang);
			long stamp = System.currentTimeMillis() + delaTime;
			long l = mProduct.getPublishTime() - stamp >= 0 ? mProduct
					.getPublishTime() - stamp : 0;
			obj.downTimer = new CountDownTimer(l, 1000L) {

				@Override
				public void onFinish() {
					clearPages();
					requestForProduct(pages, selectType, true);
				}

				@Override
				public void onTick(long millisUntilFinished) {

				}
			};
			obj.downTimer.start();
		}
			break;
		case 3:// 开放中
			if (obj.downTimer != null) {
				obj.downTimer.cancel();
				obj.downTimer = null;
			}
			obj.productStatusImage.setVisibility(View.GONE);
			break;
		case 4:
		case 7: // 售罄
			obj.productAvailableTextView.setText("0.00");
			obj.productStatusImage.setVisibility(View.VISIBLE);
			obj.productStatusImage
					.setBackgroundResource(R.mipmap.product_status_shouqing);
			if (obj.downTimer != null) {
				obj.downTimer.cancel();
				obj.downTimer = null;
			}
			break;
		case 5:// 还款
			obj.productAvailableTextView.setText("0.00");
			obj.productStatusImage.setVisibility(View.VISIBLE);
			obj.productStatusImage
					.setBackgroundResource(R.mipmap.product_status_huankuan);
			if (obj.downTimer != null) {
				obj.downTimer.cancel();
				obj.downTimer = null;
			}
			break;
		case 6:// 结束
			obj.productAvailableTextView.setText("0.00");
			obj.productStatusImage.setVisibility(View.VISIBLE);
			obj.productStatusImage
					.setBackgroundResource(R.mipmap.product_status_jieshu);
			if (obj.downTimer != null) {
				obj.downTimer.cancel();
				obj.downTimer = null;
			}
			break;
		// Unknown statuses only stop the timer and leave the badge as the recycled row had it.
		default:
			if (obj.downTimer != null) {
				obj.downTimer.cancel();
				obj.downTimer = null;
			}
			break;
		}
	}

	/**
	 * Long-term products follow the mid-term layout, but the payback text depends on
	 * getPayBackWay, and unknown statuses are shown as sold out.
	 */
	protected void setLongerProductItem(InvestProduct mProduct, ItemHolder obj) {
		obj.productImageView.setImageResource(R.mipmap.long_able);
		obj.productNameTextView.setText(mProduct.getInvestName());
		obj.productAvailableTextView.setText(StringUtil
				.formatLocalCurrency(mProduct.getInvestTotalAmount()
						- mProduct.getInvestAmount()));
		obj.productTimeTextView.setText("" + mProduct.getInvestLifeTime());
		obj.unitTextView.setVisibility(View.VISIBLE);
		setExtraInterestView(obj, mProduct.getInvestYearRate(),
				mProduct.getBaseRate(), mProduct.getExtraRate());

		if (mProduct.getPayBackWay() == 1) {
			obj.paybackTypeTextView.setText("按月付息,到期还本");
		} else {
			obj.paybackTypeTextView.setText("一次性还本付息");
		}
		switch (mProduct.getInvestStatus()) {
		case 1:// 即将开放

			if (obj.downTimer != null) {
				obj.downTimer.cancel();
				obj.downTimer = null;
			}
			obj.productStatusImage.setVisibility(View.VISIBLE);
			obj.productStatusImage
					.setBackgroundResource(R.mipmap.product_status_jijiang);
			break;
		case 2: {// 定时开放
			if (obj.downTimer != null) {
				obj.downTimer.cancel();
			}
			obj.productStatusImage.setVisibility(View.VISIBLE);
			obj.productStatusImage
					.setBackgroundResource(R.mipmap.product_status_jijiang);
			long stamp = System.currentTimeMillis() + delaTime;
			long l = mProduct.getPublishTime() - stamp >= 0 ? mProduct
					.getPublishTime() - stamp : 0;
			obj.downTimer = new CountDownTimer(l, 1000L) {

				@Override
				public void onFinish() {
					clearPages();
					requestForProduct(pages, selectType, true);
				}

				@Override
				public void onTick(long millisUntilFinished) {

				}
			};
			obj.downTimer.start();
		}
			break;
		case 3:// 开放中

			if (obj.downTimer != null) {
				obj.downTimer.cancel();
				obj.downTimer = null;
			}
			obj.productStatusImage.setVisibility(View.GONE);
			break;
		case 4:
		case 7:// 售罄
			if (obj.downTimer != null) {
				obj.downTimer.cancel();
				obj.downTimer = null;
			}
			obj.productAvailableTextView.setText("0.00");
			obj.productStatusImage.setVisibility(View.VISIBLE);
			obj.productStatusImage
					.setBackgroundResource(R.mipmap.product_status_shouqing);
			break;
		case 5:// 还款
			if (obj.downTimer != null) {
				obj.downTimer.cancel();
				obj.downTimer = null;
			}
			obj.productAvailableTextView.setText("0.00");
			obj.productStatusImage.setVisibility(View.VISIBLE);
			obj.productStatusImage
					.setBackgroundResource(R.mipmap.product_status_huankuan);
			break;
		case 6:// 结束
			if (obj.downTimer != null) {
				obj.downTimer.cancel();
				obj.downTimer = null;
			}
			obj.productAvailableTextView.setText("0.00");
			obj.productStatusImage.setVisibility(View.VISIBLE);
			obj.productStatusImage
					.setBackgroundResource(R.mipmap.product_status_jieshu);
			break;
		default:
			if (obj.downTimer != null) {
				obj.downTimer.cancel();
				obj.downTimer = null;
			}
			obj.productAvailableTextView.setText("0.00");
			obj.productStatusImage.setVisibility(View.VISIBLE);
			obj.productStatusImage
					.setBackgroundResource(R.mipmap.product_status_shouqing);
			break;
		}
	}

	/**
	 * Current products append a percent sign to the server's yield rate; status 1 shows the
	 * waiting badge and cancels a running timer without starting a new one.
	 */
	protected void setCurrentProductItem(CurrentProduct mProduct, ItemHolder obj) {
		obj.productImageView.setImageResource(R.mipmap.icon_current);
		obj.productNameTextView.setText("日日盈");
		obj.productAvailableTextView.setText(StringUtil
				.formatLocalCurrency(mProduct.getAvailableAmount()));
		obj.productExtraInterest.setVisibility(View.GONE);
		obj.productProfitTextView.setText(mProduct.getYieldRate() + "%");
		obj.productTimeTextView.setText("随时赎回");
		obj.unitTextView.setVisibility(View.GONE);
		obj.paybackTypeTextView.setText("每日结息");

		switch (mProduct.getStatus()) {
		case -1:
			obj.productStatusImage.setVisibility(View.VISIBLE);
			obj.productStatusImage
					.setBackgroundResource(R.mipmap.product_status_shouqing);
			obj.productAvailableTextView.setText("0.00");
			if (obj.downTimer != null) {
				obj.downTimer.cancel();
				obj.downTimer = null;
			}
			break;
		case 0:
			if (obj.downTimer != null) {
				obj.downTimer.cancel();
				obj.downTimer = null;
			}
			obj.productStatusImage.setVisibility(View.GONE);
			break;
		case 1:// 即将开放
			obj.productStatusImage.setVisibility(View.VISIBLE);
			obj.productStatusImage
					.setBackgroundResource(R.mipmap.product_status_jijiang);
			if (obj.downTimer != null) {
				obj.downTimer.cancel();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 产品列表项view
	 */
	@Override
	public View getESTableViewItemView(ESTableView tableView,
			View convertView, int sectionPosition, int position,
			ViewGroup parent) {

		// Rows are reused: holder lookups are done only when a row is first inflated, and every
		// bind rewrites all of the row's fields, including the timer.
		if (convertView == null) {
			convertView = LinearLayout.inflate(ct, R.layout.item_product,
					null);
			ItemHolder holder = new ItemHolder();
			convertView.setTag(holder);
			holder.productImageView = (ImageView) convertView
					.findViewById(R.id.Imgv_product);
			holder.productExtraInterest = (TextView) convertView
					.findViewById(R.id.Txt_extraInterest);
			holder.productNameTextView = (TextView) convertView
					.findViewById(R.id.Tv_productName);
			holder.productProfitTextView = (TextView) convertView
					.findViewById(R.id.Tv_profit);
			holder.productTimeTextView = (TextView) convertView
					.findViewById(R.id.Tv_time);
			holder.productAvailableTextView = (TextView) convertView
					.findViewById(R.id.Tv_availableAmount);
			holder.paybackTypeTextView = (TextView) convertView
					.findViewById(R.id.Tv_paybackWay);
			holder.unitTextView = (TextView) convertView
					.findViewById(R.id.Tv_unit);
			holder.productStatusImage = (ImageView) convertView
					.findViewById(R.id.iv_product_status);
		}
		ItemHolder obj = (ItemHolder) convertView.getTag();
		obj.position = position;
		Products prObj = products.get(position);
		// The type decides the bean cast, which matches the conversion done in
		// serializableProductData; other types leave the recycled row unchanged.
		switch (prObj.getType()) {
		case 1:// 快赚
			setShortProductItem((ShortProduct) prObj.getObject(), obj);
			break;
		case 2:// 中赚
			setMiddleProductItem((InvestProduct) prObj.getObject(), obj);
			break;
		case 3:// 长赚
			setLongerProductItem((InvestProduct) prObj.getObject(), obj);
			break;
		case 10:// 日日盈商品
			setCurrentProductItem((CurrentProduct) prObj.getObject(), obj);
			break;
		default:
			break;
		}

		return convertView;
	}

	/**
	 * An extra rate below 1e-6 counts as zero: then only the total rate is shown and the extra
	 * label is hidden. Otherwise the base rate is shown with the extra rate in a separate label
	 * prefixed by "+".
	 */
	protected void setExtraInterestView(ItemHolder holder, float totalInterest,
			float baseInterest, float extraInterest) {
		if (extraInterest < 1e-6) {
			holder.productExtraInterest.setVisibility(View.GONE);
			holder.productProfitTextView.setText(StringUtil
					.formatNumber(totalInterest, "##0.00%"));
		} else {
			holder.productExtraInterest.setVisibility(View.VISIBLE);
			holder.productExtraInterest.setText("+"
					+ StringUtil.formatNumber(extraInterest, "#0.0%"));
			holder.productProfitTextView.setText(StringUtil
					.formatNumber(baseInterest, "##0.00%"));
		}
	}

	/**
	 * Banner data from the extra of the last successful list response; null means no banner.
	 */
	private ImageUrl imageUrl;

	@Override
	public View getESTableViewSectionView(ESTableView tableView,
			View convertView, int sectionPosition, ViewGroup parent) {
		// A new header view is built on every call instead of reusing convertView.
		View sectionView;
		if (imageUrl == null) {
			sectionView = new View(ct);
		} else {
			sectionView = LinearLayout.inflate(ct, R.layout.item_product_image,
					null);
			ImageView imageView = (ImageView) sectionView
					.findViewById(R.id.Imgv_product);
			bitmapUtil.display(imageView, imageUrl.getImageurl(),
					new BitmapLoadCallBack<ImageView>() {

						@Override
						public void onLoadCompleted(ImageView container,
								String uri, Bitmap bitmap,
								BitmapDisplayConfig config, BitmapLoadFrom from) {
							container.setImageBitmap(bitmap);

						}

						// A failed load leaves the banner image empty.
						@Override
						public void onLoadFailed(ImageView container,
								String uri, Drawable drawable) {

						}
					});
		}
		return sectionView;
	}

	@Override
	public void OnclickedSection(ESTableView tableView, int sectionPosition) {
		// Tapping the banner opens its link in the web page activity, but only when a banner with
		// a link exists.
		if (imageUrl != null && imageUrl.getLink() != null) {
			System.out.println("link=" + imageUrl.getLink());
			Intent mIntent = new Intent(ct,
					AboutUsWebActivity.class);
			mIntent.putExtra("TYPE", 10);
			mIntent.putExtra("URL", imageUrl.getLink());
			ct.startActivity(mIntent);
		}
	}

	@Override
	public void OnclickedItem(ESTableView tableView, int sectionPosition,
			int position) {
		// Detail screens open only for some statuses: short products when open (0), mid-term from
		// 3 to 7, long-term for anything except 2, and current products for -1, 0 and 1.
		Products prObj = products.get(position);
		switch (prObj.getType()) {
		case 1: {// 快赚
			ShortProduct shortObj = (ShortProduct) prObj.getObject();
			switch (shortObj.getStatus()) {
			case 0:
				MobclickAgent.onEvent(ct, "ekzlqu");
				Intent intent = new Intent(ct,
						ProductDetailActivity.class);
				intent.putExtra("SHORTPRODUCT", shortObj);
				((BaseActivity) ct).startActivityForResult(intent, 3001);
				break;
			}
		}
			break;
		case 2: {// 中赚
			InvestProduct middleObj = (InvestProduct) prObj.getObject();
			switch (middleObj.getInvestStatus()) {
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				Intent intent = new Intent(ct, ProductDetailActivity.class);
				intent.putExtra("INVEST", middleObj);
				((BaseActivity) ct).startActivityForResult(intent, 3001);
				break;
			}

		}
			break;
		case 3: {// 长赚
			InvestProduct longObj = (InvestProduct) prObj.getObject();

			if (longObj.getInvestStatus() != 2) {
				Intent intent = new Intent(ct, ProductDetailActivity.class);
				intent.putExtra("INVEST", longObj);
				((BaseActivity) ct).startActivityForResult(intent, 3001);
			}
		}
			break;
		case 10: {// 日日盈
			CurrentProduct currentObj = (CurrentProduct) prObj.getObject();
			switch (currentObj.getStatus()) {
			case 0:
			case -1:
			case 1:
				Intent intent = new Intent(ct,
						ProductCurrentActivity.class);
				intent.putExtra("CURRENT", currentObj);
				((BaseActivity) ct).startActivityForResult(intent, 3001);
				break;
			}
		}
			break;
		}
	}

	/**
	 * Resets paging so the next request asks for page 1; a successful answer then moves it on to
	 * 2.
	 */
	private void clearPages() {
		pages = 1;
	}
}
