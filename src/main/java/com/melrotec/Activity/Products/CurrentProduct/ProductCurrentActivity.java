/*
 * Detail screen for the current product. It shows earnings per 10,000, minimum investment, yield
 * and remaining amount, and it sends the roll-in button through login, real-name and auto-transfer
 * checks before opening CurrentRollInActivity. The product first comes from the "CURRENT" intent
 * extra and is then replaced by requestCurrentProduct, which runs at start, on resume, on
 * pull-down and after a successful child result. requestDescription supplies the URLs that the
 * asset-composition and agreement rows open. The network callbacks and the click handler share
 * mCurrentProduct, mCurrentDescription and toAccountTime.
 */
package com.melrotec.Activity.Products.CurrentProduct;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.melrotec.Activity.Account.InvestHistory.ZQInformationActivity;
import com.melrotec.Activity.Account.Security.OpenRealNameAccountActivity;
import com.melrotec.Activity.Account.login.LoginFragmentActivity;
import com.melrotec.Activity.Products.CurrentProduct.CurrentOftenQuestion.CurrentOftenQuestionActivity;
import com.melrotec.Bean.CurrentDescription;
import com.melrotec.Bean.CurrentProduct;
import com.melrotec.Bean.JsonResult;
import com.melrotec.Bean.UserInfo;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseApplication;
import com.melrotec.HttpServer.Service.ProductService;
import com.melrotec.R;
import com.melrotec.SpecialView.pullrefreshview.PullToRefreshBase;
import com.melrotec.SpecialView.pullrefreshview.PullToRefreshScrollView;
import com.melrotec.Utils.GsonUtils;
import com.melrotec.Utils.StringUtil;

/**
 * 日日盈产品详情
 */

public class ProductCurrentActivity extends BaseActivity {

	private ImageView iv_productInfo;

	private Button bt_rollIn;

	private RelativeLayout rl_assets_composition;

	private RelativeLayout rl_invest_history;

	private RelativeLayout rl_invest_agreement;

	private RelativeLayout rl_productInfo;

	/**
	 * Created by whichever request runs first and then shared by both requests.
	 */
	public ProductService productService;

	private TextView tv_text_earnings,minInvestAmount;// 10000份收益

	private TextView tv_yearInterest;// 年利率

	private TextView tv_residue_share, tv_product_details_01,
			tv_product_details_02;

	private PullToRefreshScrollView pulltorefreshScrollView;

	/**
	 * Click counter for the product-info row, starting at 1. The first click makes it 2 (even) and
	 * expands the details; the next makes it 3 (odd) and collapses them.
	 */
	private int ShowOrConceal = 1;

	private CurrentProduct mCurrentProduct;

	private CurrentDescription mCurrentDescription;

	/**
	 * Server timestamp from the last successful product response. It stays 0 until such a response
	 * arrives.
	 */
	private long toAccountTime;

	@Override
	protected View loadView() {
		View view = LinearLayout.inflate(ct, R.layout.activity_product_current,
				null);
		ViewUtils.inject(this, view);
		setRootViewId(R.id.fl_main);
		((TextView) view.findViewById(R.id.bar_Tv_Title)).setText("日日盈");
		view.findViewById(R.id.bar_Relative_Left).setOnClickListener(this);
		((ImageView) view.findViewById(R.id.bar_Imgv_Left))
				.setImageResource(R.drawable.button_back);
		RelativeLayout bar_rl_right = (RelativeLayout) view
				.findViewById(R.id.bar_Relative_Right);
		bar_rl_right.setOnClickListener(this);
		ImageView bar_iv_right = (ImageView) view
				.findViewById(R.id.bar_Imgv_Right);
		bar_iv_right.setVisibility(View.VISIBLE);
		bar_iv_right.setImageResource(R.mipmap.question);
		// The content layout is inflated on its own and placed inside the pull-to-refresh scroll
		// view below, so its views are looked up on mView. The title bar, remaining-share text and
		// roll-in button belong to the outer layout.
		View mView = LinearLayout.inflate(ct, R.layout.view_current_product,
				null);
		tv_yearInterest = (TextView) mView.findViewById(R.id.tv_yearInterest);
		tv_text_earnings = (TextView) mView.findViewById(R.id.tv_text_earnings);
		minInvestAmount = (TextView) mView.findViewById(R.id.txt_minInvest);
		

		rl_productInfo = (RelativeLayout) mView
				.findViewById(R.id.rl_productInfo);
		rl_productInfo.setOnClickListener(this);

		rl_assets_composition = (RelativeLayout) mView
				.findViewById(R.id.rl_assets_composition);
		rl_assets_composition.setOnClickListener(this);

		rl_invest_history = (RelativeLayout) mView
				.findViewById(R.id.rl_invest_history);
		rl_invest_history.setOnClickListener(this);

		rl_invest_agreement = (RelativeLayout) mView
				.findViewById(R.id.rl_invest_agreement);
		rl_invest_agreement.setOnClickListener(this);

		tv_residue_share = (TextView) view.findViewById(R.id.tv_residue_share);
		bt_rollIn = (Button) view.findViewById(R.id.bt_rollIn);
		bt_rollIn.setOnClickListener(this);

		iv_productInfo = (ImageView) mView.findViewById(R.id.iv_productInfo);
		tv_product_details_01 = (TextView) mView
				.findViewById(R.id.tv_product_details_01);
		tv_product_details_02 = (TextView) mView
				.findViewById(R.id.tv_product_details_02);
		pulltorefreshScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.pulltorefreshScrollView);

		// Pull-up loading is switched off, so a refresh comes from pulling down and the pull-up
		// callback does nothing.
		pulltorefreshScrollView.setPullLoadEnabled(false);
		pulltorefreshScrollView.setScrollLoadEnabled(true);
		pulltorefreshScrollView.getRefreshableView().addView(
				(LinearLayout) mView);
		pulltorefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Both requests fire together, and each callback completes the refresh, so
						// the indicator stops as soon as the first response arrives.
						requestCurrentProduct();
						requestDescription();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {

					}
				});
		return view;

	}

	@Override
	public void initData(Bundle savedInstanceState) {
		mCurrentProduct = (CurrentProduct)getIntent().getSerializableExtra("CURRENT");
		// Shows the passed-in product at once while a fresh copy loads; a null extra leaves the
		// views as inflated.
		setCurrentProductView(mCurrentProduct);
		requestCurrentProduct();
		requestDescription();
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.bar_Relative_Left:
			finish();
			break;
		case R.id.bt_rollIn:
			                // Checks run in this order: no user or a uid not above 0 opens login;
			                // a null identify value opens real-name account opening; auto-transfer
			                // off shows the fragment that enables it; otherwise roll-in starts,
			                // but only once product data exists.
			                UserInfo users = BaseApplication.getApp()
									.getUserInfo();

			                // 判断是否已登录（uid > 0）
							if (users != null && users.getUid()> 0) {

								// 判断是否已实名开户
								if (users != null && users.getIdentify() ==  null) {
									Intent i = new Intent(ct,
											OpenRealNameAccountActivity.class);
									startActivity(i);

								} else {
									// 开启委托
								if (users != null && !users.isAutoTransfer()) {
								
									CurrentOpenAutoTransferFragment mFragment = new CurrentOpenAutoTransferFragment();
									addFragment(mFragment,
											"CurrentOpenAutoTransferFragment",
											true);

									} else {

							// 转入
							if(mCurrentProduct != null){
								boolean entrance = true;
								Intent mIntent = new Intent(ct,
										CurrentRollInActivity.class);
								mIntent.putExtra("INVESTID", mCurrentProduct.getInvestId());
								// Passes the server timestamp plus one day in milliseconds
								// (1000*60*60*24 = 86,400,000). If no product response has arrived
								// yet, toAccountTime is 0 and the value sent is 86,400,000.
								mIntent.putExtra("TOACCOUNTTIME", toAccountTime + 1000 * 60 * 60 * 24);
								mIntent.putExtra("RESIDUEAMOUNT", mCurrentProduct.getAvailableAmount());
								mIntent.putExtra("ENTRANCE", entrance);
								// onActivityResult watches request code 10003 and reloads the
								// product when the roll-in screen returns RESULT_OK.
								startActivityForResult(mIntent, 10003);
								}
						 }
				} 
						} else {
							Intent intent = new Intent(ct,
									LoginFragmentActivity.class);
							startActivity(intent);
						}

			break;
		case R.id.rl_productInfo:
			Animation animation1 = AnimationUtils.loadAnimation(ct,
					R.anim.current_product_info);
			Animation animation2 = AnimationUtils.loadAnimation(ct,
					R.anim.current_products_info);
			LinearInterpolator lin = new LinearInterpolator();
			animation1.setInterpolator(lin);
			ShowOrConceal++;

			if (ShowOrConceal % 2 == 0) {
				/** (ShowOrConceal%2==0)偶数即展开显示 **/
				if (animation1 != null) {
					iv_productInfo.startAnimation(animation1);
					// Fill-after holds the icon in its final animated state until the next click
					// plays the opposite animation.
					animation1.setFillAfter(true);
				}
				tv_product_details_01.setVisibility(View.GONE);
				tv_product_details_02.setVisibility(View.VISIBLE);

			} else if (ShowOrConceal % 2 == 1) {
				/** (ShowOrConceal%2==1)奇数即关闭显示 **/
				if (animation2 != null) {
					iv_productInfo.startAnimation(animation2);
					animation2.setFillAfter(true);
				}
				tv_product_details_01.setVisibility(View.VISIBLE);
				tv_product_details_02.setVisibility(View.GONE);

			}
			break;

		case R.id.rl_assets_composition:
			// Does nothing until requestDescription has succeeded and supplied a debt-description
			// URL.
			if (mCurrentDescription != null && mCurrentDescription.getDebtDescription()!= null) {
				Intent mIntent = new Intent(ct, ZQInformationActivity.class);
				mIntent.putExtra("ACTION", ZQInformationActivity.CURRENT_ASSETS);
				mIntent.putExtra("URL",mCurrentDescription.getDebtDescription() );
				startActivity(mIntent);
			}
			break;

		case R.id.rl_invest_history:// 查看出借者历史
			CurrentInvestorFragment mFragment = new CurrentInvestorFragment();
			addFragment(mFragment, "CurrentInvestorFragment", true);
			break;

		case R.id.rl_invest_agreement:
			// The agreement row likewise waits for a loaded description with a non-null agreement
			// URL.
			if (mCurrentDescription != null && mCurrentDescription.getAgreement()!= null) {

				Intent intent = new Intent(ct, ZQInformationActivity.class);
				intent.putExtra("URL", mCurrentDescription.getAgreement());
				intent.putExtra("ACTION", ZQInformationActivity.CURRENT_INVEST_PROTOCOL);
				startActivity(intent);
			}
			break;
		case R.id.bar_Relative_Right:
			Intent intent = new Intent(ct, CurrentOftenQuestionActivity.class);
			startActivity(intent);
			break;
		}
	}

	protected void requestDescription() {
		if(productService == null){
			productService = new ProductService(ct);
		}
		productService.getCurrentDescription(new Response.Listener<JsonResult>() {
			@Override
			public void onResponse(JsonResult response) {
				// Both completion calls run before the result is checked, so the refresh indicator
				// stops on success, on a server error code and, in the error listener, on a
				// network failure.
				pulltorefreshScrollView.onPullUpRefreshComplete();
				pulltorefreshScrollView.onPullDownRefreshComplete();
				if(response != null && response.getErrorCode() == 0){
					Gson gson = new Gson();
					// Parses the data payload with Gson. A non-zero error code keeps the previous
					// description, so the rows keep their old URLs.
					mCurrentDescription = GsonUtils.changeGsonToBean(gson,response.getData(),CurrentDescription.class);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pulltorefreshScrollView.onPullUpRefreshComplete();
				pulltorefreshScrollView.onPullDownRefreshComplete();
				if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 408
						&& error.getMessage() != null) {
					showToast(error.getMessage());
				}
			}
		});
	}

	protected void requestCurrentProduct() {
		if(productService == null){
			productService = new ProductService(ct);
		}
		productService.getCurrentProduct(new Response.Listener<JsonResult>() {
			@Override
			public void onResponse(JsonResult response) {
				pulltorefreshScrollView.onPullUpRefreshComplete();
				pulltorefreshScrollView.onPullDownRefreshComplete();
				if(response != null && response.getErrorCode() == 0){
					Gson gson = new Gson();
					mCurrentProduct = GsonUtils.changeGsonToBean(gson,response.getData(),CurrentProduct.class);
					// The response timestamp is stored for the arrival time that the roll-in click
					// sends on.
					toAccountTime = response.getTimeStamp();
					// Replaces the product with the fresh copy, so the click handler uses the
					// latest available amount and investment id.
					setCurrentProductView(mCurrentProduct);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pulltorefreshScrollView.onPullUpRefreshComplete();
				pulltorefreshScrollView.onPullDownRefreshComplete();
				if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 408
						&& error.getMessage() != null) {
					showToast(error.getMessage());
				}
			}
		});
	}

	/**
	 * Fills the views only for a non-null product. Status 0 enables the button with the roll-in
	 * background and white text. Any other status disables it with dark gray text and leaves the
	 * background as it was.
	 */
	protected void setCurrentProductView(CurrentProduct mProduct) {
		if(mProduct != null) {
			tv_text_earnings.setText("￥" + mProduct.getDayProfit10k());
			minInvestAmount.setText("￥" + StringUtil.formatNumber(mProduct.getMinAmount(),"####"));
			tv_yearInterest.setText(mProduct.getYieldRate());
			tv_residue_share.setText("￥"+StringUtil.formatLocalCurrency(mProduct.getAvailableAmount()));
			switch (mProduct.getStatus()){
				case 0:
					bt_rollIn.setEnabled(true);
					bt_rollIn.setBackgroundResource(R.drawable.current_roll_in);
					bt_rollIn.setTextColor(getResources().getColor(R.color.color_white));
					break;
				case 1:
					bt_rollIn.setEnabled(false);
					bt_rollIn.setTextColor(getResources().getColor(R.color.color_darkGray));
					break;
				case 2:
					bt_rollIn.setEnabled(false);
					bt_rollIn.setTextColor(getResources().getColor(R.color.color_darkGray));
					break;
				default:
					bt_rollIn.setEnabled(false);
					bt_rollIn.setTextColor(getResources().getColor(R.color.color_darkGray));
					break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every return to the screen, so the remaining amount and status reflect
		// changes made elsewhere.
		requestCurrentProduct();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears any animation the expand/collapse toggle left on the info icon.
		iv_productInfo.clearAnimation();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 10001 and 10003 are handled alike: a RESULT_OK from the launched screen
		// reloads the product.
		if(requestCode == 10001 && resultCode == RESULT_OK){
			requestCurrentProduct();
		}
		// 申购成功返回此页面 刷新本页数据
		if(requestCode == 10003 && resultCode == RESULT_OK){
			requestCurrentProduct();
		}
	}

}
