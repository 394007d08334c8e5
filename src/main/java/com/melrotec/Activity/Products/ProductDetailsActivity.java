/*
 * Shows one ShortProduct passed as a serializable intent extra and leads the user toward
 * investing. initData fills the rate, amount and interest-start texts, hides the guarantee,
 * description and risk-report rows whose fields are null, and broadcasts FINANCE_USER for a
 * logged-in user with no identify. The next button routes by login state: no user or a uid not
 * above 0 opens login for request 1001, a missing identify opens the escrow account screen, and
 * otherwise a product request runs. A successful login also starts that request, and its parsed
 * list is handed to InvestDeadlineActivity.
 */
package com.melrotec.Activity.Products;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.melrotec.Activity.Account.InvestHistory.ZQInformationActivity;
import com.melrotec.Activity.Account.Security.OpenEscrowAccountActivity;
import com.melrotec.Activity.Account.login.LoginFragmentActivity;
import com.melrotec.Bean.InvestProduct;
import com.melrotec.Bean.JsonResult;
import com.melrotec.Bean.ShortProduct;
import com.melrotec.Bean.UserInfo;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseApplication;
import com.melrotec.HttpServer.Service.ProductService;
import com.melrotec.R;
import com.melrotec.SpecialView.RoundProgressBar;
import com.melrotec.Utils.GsonUtils;
import com.melrotec.Utils.StringUtil;

import java.util.ArrayList;

import org.apache.http.Header;

public class ProductDetailsActivity extends BaseActivity {
	@ViewInject(R.id.Tv_interest)
	private TextView yearRateText;
	@ViewInject(R.id.Tv_moneyNumber1)
	private TextView totalInvestAmountText;
	@ViewInject(R.id.Tv_moneyNumber2)
	private TextView minInvestAmountText;
	@ViewInject(R.id.Tv_payBackWay)
	private TextView paybackWayText;
	@ViewInject(R.id.View_Progress)
	private RoundProgressBar View_Progress;
	@ViewInject(R.id.Tv_yibao_pay)
	private TextView yeepayText;
	@ViewInject(R.id.Tv_investLiftTime)
	private TextView investLiftTimeText;
	@ViewInject(R.id.Tv_unit)
	private TextView investUnit;
	@ViewInject(R.id.Tv_profitBeginTime)
	private TextView profitBeginTimeText;
	@ViewInject(R.id.Relative_productDes)
	private RelativeLayout productDesLayout;
	/**
	 * These three views are looked up by id in loadView, unlike the injected fields above.
	 */
	private RelativeLayout Relative_baozhangType;
	private RelativeLayout Relative_fengkong;
	private Button Bt_next;

	private ShortProduct product;

	private ProductService productService;

	@Override
	protected View loadView() {

		View view = LinearLayout.inflate(ct, R.layout.activity_product_details_ling, null);
		// Must run before productDesLayout is used below, since it is an injected field.
		ViewUtils.inject(this, view);

		Bt_next = (Button) view.findViewById(R.id.Bt_next);
		Bt_next.setOnClickListener(this);
		((TextView) view.findViewById(R.id.bar_Tv_Title)).setText("产品详情");
		RelativeLayout backLayout = (RelativeLayout) view.findViewById(R.id.bar_Relative_Left);
		backLayout.setOnClickListener(this);
		((ImageView) view.findViewById(R.id.bar_Imgv_Left)).setImageResource(R.drawable.button_back);
		// The guarantee row gets no click listener; only the description and risk-report rows open
		// pages.
		productDesLayout.setOnClickListener(this);
		Relative_baozhangType = (RelativeLayout) view.findViewById(R.id.Relative_baozhang);
		Relative_fengkong = (RelativeLayout) view.findViewById(R.id.Relative_fengkong);
		Relative_fengkong.setOnClickListener(this);
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// When the extra is absent this is null and setLayoutWithProduct changes nothing.
		product = (ShortProduct) getIntent().getSerializableExtra("SHORTPRODUCT");
		setLayoutWithProduct(product);
		UserInfo users = BaseApplication.getApp().getUserInfo();
		// The broadcast goes out only for a logged-in user without identify; with no user nothing
		// is sent.
		if (users != null && users.getIdentify() == null) {
			Intent mIntent = new Intent();
			mIntent.setAction("FINANCE_USER");
			ct.sendBroadcast(mIntent);
		}
	}

	private void setLayoutWithProduct(ShortProduct data) {
		if (data != null) {
			yearRateText.setText(data.getYieldRate());
			totalInvestAmountText.setText(StringUtil.formatLocalCurrency(data.getAvailableAmount()));
			minInvestAmountText.setText(StringUtil.formatLocalCurrency(data.getMinAmount()));
			profitBeginTimeText.setText(data.getInterestTime());
			if (data.getGuarantee() == null) {
				Relative_baozhangType.setVisibility(View.GONE);
			}
			if (data.getDescription() == null) {
				productDesLayout.setVisibility(View.GONE);
			} else if (!StringUtil.hasScheme(data.getDescription())) {
				productDesLayout.setEnabled(false);
			}
			if (data.getReport() == null) {
				Relative_fengkong.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Same unit words as the pager's mapping, except any other type gives an empty string.
	 */
	private String stringWithProductType(int productType) {
		String res = "";
		switch (productType) {
		case 1:
			res = "天";
			break;
		case 2:
			res = "个月";
			break;
		case 3:
			res = "年";
			break;
		default:
			break;
		}
		return res;
	}

	@Override
	protected void processClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.Bt_next) {

			UserInfo userInfo = BaseApplication.getApp().getUserInfo();
			// A uid of 0 or below counts as not logged in.
			if (userInfo == null || userInfo.getUid() <= 0) {
				Intent intent = new Intent(ct, LoginFragmentActivity.class);
				startActivityForResult(intent, 1001);
				// Returning here leaves the product request to onActivityResult once login reports
				// success.
				return;
			} else if (userInfo.getIdentify() == null) {
				Intent i = new Intent(ct, OpenEscrowAccountActivity.class);
				startActivity(i);
			} else {

				shortProducesRequest();
			}

		} else if (viewId == R.id.bar_Relative_Left) {
			finish();
		} else if (viewId == R.id.Relative_productDes) {
			Intent intent = new Intent(ct, ZQInformationActivity.class);

			intent.putExtra("URL", product.getDescription());
			intent.putExtra("ACTION", ZQInformationActivity.PRODUCT_DES);
			startActivity(intent);

		} else if (viewId == R.id.Relative_fengkong && product != null) {
			Intent intent = new Intent(ct, ZQInformationActivity.class);
			intent.putExtra("URL", product.getReport());
			intent.putExtra("TITLE", "风控报告");
			intent.putExtra("ACTION", ZQInformationActivity.ACTIVITY);
			startActivity(intent);
		}

	}

	/**
	 * Passes the whole list under INVEST as a serializable ArrayList.
	 */
	private void involkWithDeadLineActivity(ArrayList<InvestProduct> list) {
		Intent intent = new Intent(ct, InvestDeadlineActivity.class);
		intent.putExtra("INVEST", list);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from the login request 1001 continues to the product request; cancelling
		// login does nothing.
		super.onActivityResult(requestCode, resultCode, data);
		// / 登录
		if (resultCode == RESULT_OK && requestCode == 1001) {
			shortProducesRequest();
		}
	}

	private void shortProducesRequest() {
		// The dialog is closed first in both callbacks, so it never outlives the request.
		showProgressDialog("");
		if (productService == null) {
			productService = new ProductService(ct);
		}

		TextHttpResponseHandler handler = new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				closeProgressDialog();
				showToast(getResources().getString(R.string.network_error));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				closeProgressDialog();
				if (statusCode == 200 && responseString != null) {
					Gson gson = new Gson();
					LogUtils.v(responseString);
					JsonResult result = gson.fromJson(responseString, JsonResult.class);
					// Unlike the pager, errorCode is not checked; any parsed result whose data
					// converts to a list opens the deadline screen, even when that list is empty.
					if (result != null) {

						ArrayList<InvestProduct> list = (ArrayList<InvestProduct>) GsonUtils.changeGsonBeanList(
								gson, result.getData(), InvestProduct.class);
						if (list != null) {
							involkWithDeadLineActivity(list);
						}

					}
				}
			}

		};
		// Asks for list 0, where the pager in this document asks for list 1.
		productService.getProducts(0, handler);
	}
}
