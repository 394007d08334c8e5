/*
 * Shows the details of one investment product passed in the launching Intent and drives the
 * purchase flow. The product arrives either as an InvestProduct under "INVEST" or as a
 * ShortProduct under "SHORTPRODUCT". loadView inflates and injects the layout and registers click
 * listeners. initData then reads the extras and fills ProductDetailView and the section rows,
 * preferring the InvestProduct when both are present. processClick and onActivityResult share one
 * decision chain for the buy button: log in first, then open a real-name account if the user has
 * no identify value, then either open the investment confirmation page or, for a short product,
 * fetch the product list and open the term selection page.
 */
package com.melrotec.Activity.Products;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melrotec.Activity.Account.InvestHistory.InvestorListFragment;
import com.melrotec.Activity.Account.InvestHistory.ZQInformationActivity;
import com.melrotec.Activity.Account.Security.OpenRealNameAccountActivity;
import com.melrotec.Activity.Account.login.LoginFragmentActivity;
import com.melrotec.Bean.DescriptionObject;
import com.melrotec.Bean.InvestProduct;
import com.melrotec.Bean.JsonResult;
import com.melrotec.Bean.ShortProduct;
import com.melrotec.Bean.UserInfo;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseApplication;
import com.melrotec.HttpServer.Service.ProductService;
import com.melrotec.R;
import com.melrotec.Utils.GsonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ProductDetailActivity extends BaseActivity {

	@ViewInject(R.id.detailView)
	private ProductDetailView detailView;
	@ViewInject(R.id.Linear_content)
	private LinearLayout contentLayout;
	@ViewInject(R.id.Relative_productDes)
	private RelativeLayout productDesLayout;
	@ViewInject(R.id.Relative_debtInfo)
	private RelativeLayout debtInfoLayout;
	@ViewInject(R.id.Bt_next)
	private Button investButton;
	
	@ViewInject(R.id.Rl_profitGuarantee)
	private RelativeLayout profitGuaranteeLayout;
	@ViewInject(R.id.Relative_investHistory)
	private RelativeLayout investHistoryLayout;  //投资历史
	/**
	 * product is checked before shortProduct everywhere, so shortProduct only shapes the screen
	 * when the INVEST extra is absent.
	 */
	private InvestProduct product;
	private ShortProduct shortProduct;
	/**
	 * Created lazily on the first short-product purchase request and reused on later requests.
	 */
	private ProductService productService;

	@Override
	protected View loadView() {
		View loadView = LinearLayout.inflate(ct,
				R.layout.activity_product_details_jing, null);
		// Injection must run before the @ViewInject fields are touched; otherwise investButton and
		// the layouts below would still be null.
		ViewUtils.inject(this, loadView);
		TextView title = (TextView) loadView.findViewById(R.id.bar_Tv_Title);
		title.setText("产品详情");
		super.setRootViewId(R.id.Fragment_main);
		// Each listener registered here is this activity; the ids are told apart in processClick.
		investButton.setOnClickListener(this);
		RelativeLayout back = (RelativeLayout) loadView
				.findViewById(R.id.bar_Relative_Left);
		back.setOnClickListener(this);
		ImageView backImg = (ImageView) loadView
				.findViewById(R.id.bar_Imgv_Left);
		backImg.setImageResource(R.drawable.button_back);
		investHistoryLayout.setOnClickListener(this);
		productDesLayout.setOnClickListener(this);
		debtInfoLayout.setOnClickListener(this);
		profitGuaranteeLayout.setOnClickListener(this);
		return loadView;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Either extra may be missing; when both are null setMidAndLongLayoutWithProduct fills
		// nothing and the layout stays as inflated.
		product = (InvestProduct) getIntent().getSerializableExtra("INVEST");
		shortProduct = (ShortProduct) getIntent().getSerializableExtra(
				"SHORTPRODUCT");
		setMidAndLongLayoutWithProduct();
		UserInfo users = BaseApplication.getApp().getUserInfo();
		// A logged-in user without an identify value triggers a FINANCE_USER broadcast; a null
		// user sends nothing.
		if (users != null && users.getIdentify() == null) {
			Intent mIntent = new Intent();
			mIntent.setAction("FINANCE_USER");
			ct.sendBroadcast(mIntent);
		}
	}

	// 显示页面需要显示的view
	protected void showView() {
		
		//收益保障--无描述不显示
		if(product.getGuaranteeDescription() == null){
			// A null description hides the row; an empty string still leaves it shown.
			profitGuaranteeLayout.setVisibility(View.GONE);
		}
		
		//投资项目本身描述
		if(product.getInvestProjectDescription() == null){
			productDesLayout.setVisibility(View.GONE);
		}
		
		//资产描述为null
		if(product.getDebtDescription() == null){
			debtInfoLayout.setVisibility(View.GONE);
		}
		
		// 信息，协议
		for(int i=0;product.getTabsList()!=null&&i<product.getTabsList().size();i++){  
			// One row is inflated per tab entry, and a null tab list adds none. Each row keeps its
			// DescriptionObject as its tag, so the click handler reads the tapped entry from the
			// view rather than from the loop index.
			View itemLayout = LinearLayout.inflate(ct,R.layout.item_product_content, null);
			TextView title = (TextView) itemLayout.findViewById(R.id.Tv_content);
			DescriptionObject desObj = product.getTabsList().get(i);
			title.setText(desObj.getTitle());
			contentLayout.addView(itemLayout);
			
			itemLayout.setTag(desObj);
			itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DescriptionObject obj = (DescriptionObject) v.getTag();
					Intent intent = new Intent(ct,ZQInformationActivity.class);
					intent.putExtra("URL", obj.getUrl());
					intent.putExtra("TITLE",obj.getTitle());
					intent.putExtra("ACTION", ZQInformationActivity.ACTIVITY);
					startActivity(intent);
				}
			});
			
		}
		
	}

	/**
	 * Type 0 returns early and leaves the button as the layout defines it; this is the path short
	 * products take. Otherwise status 1 and 2 show a coming-soon label, 3 enables buying, 4 and 7
	 * sold out, 5 repaying, 6 completed and 100 fully subscribed. Every listed status except 3
	 * disables and greys the button, and unknown statuses change nothing.
	 */
	protected void setInvestButton(int type, int status, Button mButton) {
		if (type == 0) {// 活期
			return;
		} else {
			switch (status) {
			case 1:
			case 2:
				mButton.setEnabled(false);
				mButton.setTextColor(getResources().getColor(
						R.color.color_whiteSmoke));
				mButton.setBackgroundColor(getResources().getColor(
						R.color.color_lightGray));
				mButton.setText("即将发售");
				break;
			// Only the text and enabled flag are set, so the colours stay as the layout or an
			// earlier call left them.
			case 3:
				mButton.setText("立即抢购");
				mButton.setEnabled(true);
				break;
			case 4:
			case 7:
				mButton.setText("已售罄");
				mButton.setEnabled(false);
				mButton.setTextColor(getResources().getColor(
						R.color.color_whiteSmoke));
				mButton.setBackgroundColor(getResources().getColor(
						R.color.color_lightGray));
				break;

			case 5:
				mButton.setText("还款中");
				mButton.setEnabled(false);
				mButton.setTextColor(getResources().getColor(
						R.color.color_whiteSmoke));
				mButton.setBackgroundColor(getResources().getColor(
						R.color.color_lightGray));
				break;

			case 6:
				mButton.setText("已完成");
				mButton.setEnabled(false);
				mButton.setTextColor(getResources().getColor(
						R.color.color_whiteSmoke));
				mButton.setBackgroundColor(getResources().getColor(
						R.color.color_lightGray));
				break;

			case 100:
				mButton.setText("已满标");
				mButton.setEnabled(false);
				mButton.setTextColor(getResources().getColor(
						R.color.color_whiteSmoke));
				mButton.setBackgroundColor(getResources().getColor(
						R.color.color_lightGray));
				break;
			default:
				break;
			}

		}
	}

	// 长期灵活宝的布局
	private void setMidAndLongLayoutWithProduct() {
		// The InvestProduct path fills every section from the product and hands the remaining
		// optional rows to showView.
		if (product != null) {
			// 设置按钮
			setInvestButton(product.getInvestType(),
					product.getInvestStatus(), investButton);
			// 设置产品View
			detailView.setProductViewWithProduct(product.getInvestType(),
					product.getInvestName(), product.getInvestTotalAmount(),
					product.getInvestAmount(), product.getInvestYearRate(),
					product.getProfitStartTime(), product.getProfitEndTime(),
					product.getPublishTime(), product.getEndTime(), ""
							+ product.getInvestLifeTime(),
					product.getInvestUnitTime(), product.getPayBackWay(),
					product.getInvestStatus());
			detailView.setExtraInterestView(product.getInvestYearRate(),
					product.getBaseRate(), product.getExtraRate());
			 showView();
		} else if (shortProduct != null) {
			setInvestButton(0, shortProduct.getStatus(), investButton);
			// Short products are drawn as type 0 with fixed values: term "7-30" with unit 1 and
			// payback type 2, so the view shows 7-30 with the day unit and the lump-sum repayment
			// text. The second amount is total minus available. The yield string loses its last
			// character and is divided by 100, so "6.5%" becomes 0.065; an empty or non-numeric
			// string throws from substring or parseFloat.
			detailView.setProductViewWithProduct(0, "快赚",
					shortProduct.getTotalAmount(),
					shortProduct.getTotalAmount()
							- shortProduct.getAvailableAmount(),
					Float.parseFloat((shortProduct.getYieldRate().substring(0,
							shortProduct.getYieldRate().length() - 1))) / 100,
					shortProduct.getBeginTime(), 0, 0, 0, "7-30", 1, 2,
					shortProduct.getStatus());
			detailView.setExtraInterestView(
					Float.parseFloat((shortProduct.getYieldRate().substring(0,
							shortProduct.getYieldRate().length() - 1))) / 100,
					0, 0);
			// Short products have no tab, debt, history or guarantee rows, so only the description
			// row can remain visible.
			contentLayout.setVisibility(View.GONE);
			if (shortProduct.getDescription() == null) {
				productDesLayout.setVisibility(View.GONE);
			}
			debtInfoLayout.setVisibility(View.GONE);
			investHistoryLayout.setVisibility(View.GONE);
			profitGuaranteeLayout.setVisibility(View.GONE);
		}
	}

	// 调用投资确认页
	private void involkForConfigAcitivity() {
		// Only the InvestProduct is passed on, because this is reached only when product is
		// non-null.
		Intent configIntent = new Intent(ct, InvestConfigActivity.class);
		configIntent.putExtra("PRODUCT", product);
		startActivity(configIntent);
	}

	@Override
	protected void processClick(View v) {
		int id = v.getId();
		if (id == R.id.bar_Relative_Left) {
			finish();
		} else if (id == R.id.Bt_next) {
			UserInfo users = BaseApplication.getApp().getUserInfo();
			// A null user or a uid of 0 or less counts as logged out. Login is started for a
			// result so that onActivityResult can resume this same chain under request code 10001.
			if (users == null || users.getUid() <= 0) {
				Intent intent = new Intent(ct, LoginFragmentActivity.class);
				startActivityForResult(intent, 10001); // 调用登录页
			} else {
				// Logged-in users without an identify value must open a real-name account before
				// buying; nothing else happens on this tap.
				if (users != null && users.getIdentify() == null) {
					// 跳开户页
					Intent i = new Intent(ct, OpenRealNameAccountActivity.class);
					startActivity(i);
				} else {
					if (product != null) {
						involkForConfigAcitivity();
					} else if (shortProduct != null) {
						// Short products are not bought from this page: the product list is
						// fetched and the user picks a term on the next page.
						shortProducesRequest();
					}
				}
			}
		} else if (id == R.id.Relative_debtInfo) {
			// The debt, guarantee and history rows act only for an InvestProduct; for short
			// products these rows are hidden and a tap does nothing.
			if (product !=null) {
				Intent intent = new Intent(ct,ZQInformationActivity.class);
				intent.putExtra("URL", product.getDebtDescription());
				intent.putExtra("ACTION", ZQInformationActivity.DEBT);
				startActivity(intent);
			}
		} else if (id == R.id.Rl_profitGuarantee) {
			if (product != null) {
				Intent intent = new Intent(ct,ZQInformationActivity.class);
				intent.putExtra("URL", product.getGuaranteeDescription());
				intent.putExtra("ACTION", ZQInformationActivity.PROFIT_GUARANTEE);
				startActivity(intent);
			}
		} else if (id == R.id.Relative_investHistory) {
			if (product != null) {
				InvestorListFragment fragment = new InvestorListFragment();
				Bundle bundle = new Bundle();
				bundle.putLong("investId", product.getInvestId());
				fragment.setArguments(bundle);
				// The investor list opens as a fragment inside this activity, tagged
				// InvestorListFragment and keyed by the product's investId.
				addFragment(fragment, "InvestorListFragment", true); 
			}
		} else if (id == R.id.Relative_productDes) {
			// The description row serves both product kinds; when neither is present the tap is
			// ignored.
			String url;
			if (product !=null) {
				url = product .getInvestProjectDescription();
			}else {
				if (shortProduct == null) {
					return;
				}
				url = shortProduct.getDescription();
			}
			Intent intent = new Intent(ct,ZQInformationActivity.class);
			intent.putExtra("URL", url);
			intent.putExtra("ACTION", ZQInformationActivity.PRODUCT_DES);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the login request continues, so a cancelled login leaves
		// the user on this page. The identify, product and shortProduct checks from the buy button
		// follow here without rechecking uid.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 10001) {
				UserInfo users = BaseApplication.getApp().getUserInfo();
				if (users != null && users.getIdentify() == null) {
					// 跳开户页
					Intent i = new Intent(ct, OpenRealNameAccountActivity.class);
					startActivity(i);
				} else {
					if (product != null) {
						involkForConfigAcitivity();
					} else if (shortProduct != null) {
						shortProducesRequest();
					}
				}
			}
		}
	}

	// 跳投资期限界面
	private void involkWithDeadLineActivity(ArrayList<InvestProduct> list) {
		Intent intent = new Intent(ct, InvestDeadlineActivity.class);
		// Records an analytics event before the term page opens with the fetched list.
		MobclickAgent.onEvent(ct, "ekztqu");
		intent.putExtra("INVEST", list);
		startActivity(intent);
	}

	private void shortProducesRequest() {
		// The dialog is closed first thing in both callbacks, so it does not outlive the request.
		showProgressDialog("");
		if (productService == null) {
			productService = new ProductService(ct);
		}
		// The response data is parsed into InvestProduct objects. A null response or null list
		// ends with no navigation and no message, while a network error shows the network_error
		// toast.
		productService.getProducts(0, new Response.Listener<JsonResult>() {
			@Override
			public void onResponse(JsonResult response) {
				closeProgressDialog();
				if (response != null) {
					Gson gson = new Gson();
					ArrayList<InvestProduct> list = (ArrayList<InvestProduct>) GsonUtils
							.changeGsonBeanList(gson, response.getData(),
									InvestProduct.class);
					if (list != null) {
						involkWithDeadLineActivity(list);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				closeProgressDialog();
				showToast(getResources().getString(R.string.network_error));
			}
		});
	}
}
