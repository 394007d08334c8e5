/*
 * Shows up to four investment products as a period picker with a purchase button. initData asks
 * ProductService for list 1, and a successful reply stores the server timestamp next to the device
 * time it arrived, refills datasource and calls setLayoutWithProduct. That method labels one radio
 * button per product and re-applies selectIndex through selectProductForIndex, which fills the
 * name, rate, period and progress views and passes the product status to
 * setPurchaseButtonWithType. Statuses 1 and 2 run a CountDownTimer against the estimated server
 * clock; its ticks reach the button through timerHandler, and its finish calls initData again.
 * Period clicks reselect and restyle, and the purchase click opens the detail screen for
 * selectedProduct.
 */
package com.melrotec.Activity.Products;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.TextHttpResponseHandler;
import com.melrotec.Bean.InvestProduct;
import com.melrotec.Bean.JsonResult;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BasePage;
import com.melrotec.HttpServer.Service.ProductService;
import com.melrotec.R;
import com.melrotec.SpecialView.ProgressView;
import com.melrotec.Utils.GsonUtils;
import com.melrotec.Utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MiddleProductPager extends BasePage {
	@ViewInject(R.id.Tv_productName)
	private TextView productNameText;
	@ViewInject(R.id.Tv_yearIncome)
	private TextView yearIncomeText;
	@ViewInject(R.id.Rg_selectLiftTime)
	private RadioGroup selectLiftTimeGroup;
	@ViewInject(R.id.Bt_purchase)
	private Button purchaseButton;
	@ViewInject(R.id.Tv_investTips)
	private TextView investTips;
	@ViewInject(R.id.Tv_timer)
	private TextView timerText;
	@ViewInject(R.id.Tv_liftTime)
	private TextView liftTimeText;
	@ViewInject(R.id.Tv_unit)
	private TextView investUnitText;

	/**
	 * Looked up by id rather than injected; datasource indices 0 to 3 map to these buttons in this
	 * order, so a fifth product gets no button.
	 */
	private RadioButton bt_three, bt_six, bt_nine, bt_twelve;

	private ProductService productService;
	private ProgressView mProgressView;

	/**
	 * Index into datasource of the product on screen; it survives refetches, so a reload shows the
	 * same period again if the new list is long enough.
	 */
	private int selectIndex = 0;
	/**
	 * Product handed to the detail screen on purchase; it stays null until a product has been
	 * selected after a successful load.
	 */
	private InvestProduct selectedProduct;
	/**
	 * Server clock from the last good response; server time now is estimated as currentTimeStamp +
	 * (device now - localTimeStamp).
	 */
	private long currentTimeStamp;
	/** Device time when currentTimeStamp was taken. */
	private long localTimeStamp;

	/**
	 * Replaced only when a reply carries at least one product, so an empty or failed reply keeps
	 * the previous list on screen.
	 */
	private List<InvestProduct> datasource = new ArrayList<InvestProduct>();
	/**
	 * At most one countdown exists; each status branch cancels and nulls it before building a new
	 * one or leaving none.
	 */
	private CountDownTimer timers = null;

	/**
	 * Receives the remaining milliseconds as a Long in msg.obj from countdown ticks and writes them
	 * onto the purchase button. Non-positive values leave the text unchanged.
	 */
	private Handler timerHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if ((Long) msg.obj > 0) {
				purchaseButton.setText(StringUtil.formatCountDownTime((Long) msg.obj));
			}

			System.out.println("messageTick = " + msg.obj);
			return true;
		}
	});

	public MiddleProductPager(Context context) {
		super(context);
	}

	@Override
	protected View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.pager_middleproduct, null);
		// Binds the annotated fields from this view, which must happen before purchaseButton is
		// used below.
		ViewUtils.inject(this, view);

		bt_three = (RadioButton) view.findViewById(R.id.Bt_three_months);
		bt_six = (RadioButton) view.findViewById(R.id.Bt_six_months);
		bt_nine = (RadioButton) view.findViewById(R.id.Bt_nine_months);
		bt_twelve = (RadioButton) view.findViewById(R.id.Bt_twelve_months);

		bt_three.setOnClickListener(this);
		bt_six.setOnClickListener(this);
		bt_nine.setOnClickListener(this);
		bt_twelve.setOnClickListener(this);
		purchaseButton.setOnClickListener(this);
		// Stays disabled until a loaded product reaches status 3.
		purchaseButton.setEnabled(false);

		mProgressView = (ProgressView) view.findViewById(R.id.View_progress);
		mProgressView.setWithText(false);
		// Both clocks start equal, so deltaStamp measures from page creation until the first
		// response replaces them.
		currentTimeStamp = System.currentTimeMillis();
		localTimeStamp = currentTimeStamp;
		return view;
	}

	@Override
	public void initData() {
		// Every call sends a request, whether or not a list is already held.
		if (datasource.size() <= 0) {
			middleInvestProductRequest();
		} else {
			middleInvestProductRequest();
		}
	}

	private void middleInvestProductRequest() {
		// The service is created on the first request and reused afterwards.
		if (productService == null) {
			productService = new ProductService(ct);
		}

		TextHttpResponseHandler handler = new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Only a non-null body is shown; other failures pass without any message.
				if (responseString != null) {
					showToast(responseString);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// Needs status 200 and an errorCode of 0; any other reply is ignored and the page
				// keeps its current state.
				if (statusCode == 200 && responseString != null) {
					LogUtils.v(responseString);
					Gson gson = new Gson();
					JsonResult result = gson.fromJson(responseString, JsonResult.class);
					if (result != null && result.getErrorCode() == 0) {
						// Server time and the device time of arrival are saved together so later
						// countdowns can correct for the device clock differing from the server.
						currentTimeStamp = result.getTimeStamp();
						localTimeStamp = System.currentTimeMillis();
						List<InvestProduct> list = GsonUtils.changeGsonBeanList(gson, result.getData(),
								InvestProduct.class);
						if (list != null && list.size() > 0) {
							datasource.clear();
							datasource.addAll(list);
							setLayoutWithProduct();

						}
					}
				}
			}

		};
		// The detail activity in this document calls the same method with 0 for its own list.
		productService.getProducts(1, handler);
	}

	private void setLayoutWithProduct() {
		if (datasource.size() > 0) {
			// Only buttons for existing products are made visible; buttons past the list size keep
			// whatever visibility they had.
			for (int i = 0; i < datasource.size(); i++) {
				InvestProduct product = datasource.get(i);
				switch (i) {
				case 0:
					bt_three.setVisibility(View.VISIBLE);
					// The label is the period number followed by its unit word, for example 3 with
					// unit type 2 gives 3 and the month word.
					bt_three.setText(product.getInvestLifeTime() + stringWithTimeUnit(product.getInvestUnitTime()));
					break;
				case 1:
					bt_six.setVisibility(View.VISIBLE);
					bt_six.setText(product.getInvestLifeTime() + stringWithTimeUnit(product.getInvestUnitTime()));
					break;
				case 2:
					bt_nine.setVisibility(View.VISIBLE);
					bt_nine.setText(product.getInvestLifeTime() + stringWithTimeUnit(product.getInvestUnitTime()));
					break;
				case 3:
					bt_twelve.setVisibility(View.VISIBLE);
					bt_twelve.setText(product.getInvestLifeTime() + stringWithTimeUnit(product.getInvestUnitTime()));
					break;
				default:
					break;
				}
			}

			// If the new list is shorter than the old selection, nothing is reselected and the
			// previous product details stay on screen.
			if (datasource.size() > selectIndex) {
				selectedProduct = datasource.get(selectIndex);
				selectProductForIndex(selectIndex);
			}
		}
	}

	public String stringWithTimeUnit(int unitType) {
		// / 1->天为单位
		// / 2->月为单位
		// / 3->年为单位
		// / 其他->月为单位

		String res;
		switch (unitType) {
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
			res = "个月";
			break;
		}
		return res;
	}

	private void selectProductForIndex(int index) {
		selectIndex = index;
		// Callers check the index against the list size first; an index out of range would throw
		// here.
		InvestProduct product = datasource.get(index);
		// / 设置产品名称
		productNameText.setText(product.getInvestName());

		// / 设置人均可年化
		float yearRate = product.getInvestYearRate();
		// The rate is a fraction shown as a percent with two decimals, for example 0.085 becomes
		// 8.50.
		yearIncomeText.setText(StringUtil.formatNumber(yearRate * 100, "#0.00"));

		// 设置理财周期
		liftTimeText.setText("" + product.getInvestLifeTime());
		investUnitText.setText(stringWithTimeUnit(product.getInvestUnitTime()));

		// //// 设置进度条
		mProgressView.setProgress((int) (product.getInvestAmount() * 100 / product.getInvestTotalAmount()));

		// / 根据产品状态进行界面处理
		setPurchaseButtonWithType(product.getInvestStatus(), product);

	}

	/**
	 * Status 1 and 2 count down to publishTime, 3 opens buying when more than 100 remains, 4 to 7
	 * show sold out, and any other value changes nothing.
	 */
	private void setPurchaseButtonWithType(int status, final InvestProduct product) {
		switch (status) {
		case 1: { // / 未开始销售
			if (timers != null) {
				timers.cancel();
				timers = null;
			}

			// deltaStamp is how far local time has moved since the server stamp, so the duration
			// below is publishTime minus server time now. Example: server 1000, 300 ms later,
			// publish 5000 gives 5000 - 300 - 1000 = 3700. A publish time the server had passed when
			// it sent the product starts no timer, as a refetch would bring back the same status.
			long deltaStamp = System.currentTimeMillis() - localTimeStamp;
			timers = new CountDownTimer(product.getPublishTime() - deltaStamp - currentTimeStamp, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					if (millisUntilFinished > 0)
						timerHandler.obtainMessage(0, millisUntilFinished).sendToTarget();
				}

				@Override
				public void onFinish() {
					// The refetch lets the server report the product's next status, and
					// setPurchaseButtonWithType then replaces this finished timer.
					initData();
					purchaseButton.setText("00:00:00");
					if (timers != null) {
						timers.cancel();
						timers = null;
					}
				}
			};
			if (product.getPublishTime() > currentTimeStamp) {
				timers.start();
			}

			investTips.setText("距离开始时间");
			// Shows the starting remaining time at once, because the ticks only ever write to the
			// purchase button, not to this text.
			timerText.setText(StringUtil.formatCountDownTime(product.getPublishTime() - deltaStamp - currentTimeStamp));

			// This label holds only until the first tick, which overwrites it with the remaining
			// time through timerHandler.
			purchaseButton.setText("未发售");
			purchaseButton.setEnabled(false);
			purchaseButton.setTextColor(ct.getResources().getColor(R.color.color_text_orange));

		}
			break;
		case 2: { // / 倒计时
			// Taken before the label and the timer are built so both use the same server-time
			// estimate.
			long deltaStamp = System.currentTimeMillis() - localTimeStamp;
			investTips.setText("可购份额(元)");
			// Example: a total of 100000 with 40000 invested shows 60000 still available.
			timerText.setText(StringUtil.formatLocalCurrency(product.getInvestTotalAmount() - product.getInvestAmount()));

			purchaseButton.setText(StringUtil.formatCountDownTime(product.getPublishTime() - deltaStamp
					- currentTimeStamp));

			purchaseButton.setEnabled(false);
			purchaseButton.setTextColor(ct.getResources().getColor(R.color.color_text_orange));

			if (timers != null) {
				timers.cancel();
				timers = null;
			}

			// Same duration and start as status 1. Ticks keep the label counting down while the
			// button stays disabled.
			timers = new CountDownTimer(product.getPublishTime() - deltaStamp - currentTimeStamp, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					if (millisUntilFinished > 0)
						timerHandler.obtainMessage(0, millisUntilFinished).sendToTarget();
				}

				@Override
				public void onFinish() {
					initData();
					purchaseButton.setText("00:00:00");
					if (timers != null) {
						timers.cancel();
						timers = null;
					}
				}
			};
			if (product.getPublishTime() > currentTimeStamp) {
				timers.start();
			}

		}
			break;
		case 3: { // / 倒计时结束 可立即抢购
			investTips.setText("可购份额（元）");

			if (timers != null) {
				timers.cancel();
				timers = null;
			}

			// Example: total 50000 with 49950 invested leaves 50, so the text and button keep
			// whatever an earlier call left, after a first load the disabled state from initView.
			double leftAmount = product.getInvestTotalAmount() - product.getInvestAmount();
			if (leftAmount > 100) {
				timerText.setText(StringUtil.formatLocalCurrency(leftAmount));
				purchaseButton.setText("立即抢购");
				purchaseButton.setBackgroundResource(R.drawable.button_gray_startpay);
				purchaseButton.setEnabled(true);
				purchaseButton.setTextColor(ct.getResources().getColor(R.color.color_text_orange));
			}
		}
			break;
		// Statuses 4 through 7 share one sold-out look with the button disabled.
		case 4:
		case 5:
		case 6:
		case 7: { // / 已售罄

			if (timers != null) {
				timers.cancel();
				timers = null;
			}

			investTips.setText("可购份额（元）");

			purchaseButton.setText("已售罄");
			purchaseButton.setTextColor(ct.getResources().getColor(R.color.color_text_description_02));
			purchaseButton.setEnabled(false);
			purchaseButton.setBackgroundResource(R.drawable.button_gray);

			timerText.setText("0.00");
		}
			break;
		default:
			break;
		}
	}

	@Override
	protected void processClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.Bt_three_months) {
			if (datasource.size() > 0) {
				selectedProduct = datasource.get(0);
				selectProductForIndex(0);
			}
			btThreeMonth();
		} else if (viewId == R.id.Bt_six_months) {
			if (datasource.size() > 1) {
				selectedProduct = datasource.get(1);
				selectProductForIndex(1);
			}
			btSixMonth();
		} else if (viewId == R.id.Bt_nine_months) {
			if (datasource.size() > 2) {
				selectedProduct = datasource.get(2);
				selectProductForIndex(2);
			}
			btNineMonth();
		} else if (viewId == R.id.Bt_twelve_months) {
			if (datasource.size() > 3) {
				selectedProduct = datasource.get(3);
				selectProductForIndex(3);
			}
			btTwelveMonth();
		} else if (viewId == R.id.Bt_purchase) {
			// The chosen product travels as a serializable extra under INVEST, and the result
			// comes back to the hosting BaseActivity with request code 3001.
			Intent intent = new Intent(ct, ProductLongDetailActivity.class);
			intent.putExtra("INVEST", selectedProduct);
			((BaseActivity) ct).startActivityForResult(intent, 3001);

		}

	}

	/**
	 * Each of the four styling methods gives one button white text and the select background and
	 * the other three the unselected colour and background; none of them changes selectIndex.
	 */
	protected void btThreeMonth() {
		bt_three.setTextColor(ct.getResources().getColor(R.color.white));
		bt_six.setTextColor(ct.getResources().getColor(R.color.radio_textColor_selected));
		bt_nine.setTextColor(ct.getResources().getColor(R.color.radio_textColor_selected));
		bt_twelve.setTextColor(ct.getResources().getColor(R.color.radio_textColor_selected));

		bt_three.setBackgroundResource(R.drawable.button_gray_date_select);
		bt_six.setBackgroundResource(R.drawable.button_gray_date_unselect);
		bt_nine.setBackgroundResource(R.drawable.button_gray_date_unselect);
		bt_twelve.setBackgroundResource(R.drawable.button_gray_date_unselect);
	}

	protected void btSixMonth() {
		bt_three.setTextColor(ct.getResources().getColor(R.color.radio_textColor_selected));
		bt_six.setTextColor(ct.getResources().getColor(R.color.white));
		bt_nine.setTextColor(ct.getResources().getColor(R.color.radio_textColor_selected));
		bt_twelve.setTextColor(ct.getResources().getColor(R.color.radio_textColor_selected));

		bt_three.setBackgroundResource(R.drawable.button_gray_date_unselect);
		bt_six.setBackgroundResource(R.drawable.button_gray_date_select);
		bt_nine.setBackgroundResource(R.drawable.button_gray_date_unselect);
		bt_twelve.setBackgroundResource(R.drawable.button_gray_date_unselect);
	}

	protected void btNineMonth() {
		bt_three.setTextColor(ct.getResources().getColor(R.color.radio_textColor_selected));
		bt_six.setTextColor(ct.getResources().getColor(R.color.radio_textColor_selected));
		bt_nine.setTextColor(ct.getResources().getColor(R.color.white));
		bt_twelve.setTextColor(ct.getResources().getColor(R.color.radio_textColor_selected));

		bt_three.setBackgroundResource(R.drawable.button_gray_date_unselect);
		bt_six.setBackgroundResource(R.drawable.button_gray_date_unselect);
		bt_nine.setBackgroundResource(R.drawable.button_gray_date_select);
		bt_twelve.setBackgroundResource(R.drawable.button_gray_date_unselect);
	}

	protected void btTwelveMonth() {
		bt_three.setTextColor(ct.getResources().getColor(R.color.radio_textColor_selected));
		bt_six.setTextColor(ct.getResources().getColor(R.color.radio_textColor_selected));
		bt_nine.setTextColor(ct.getResources().getColor(R.color.radio_textColor_selected));
		bt_twelve.setTextColor(ct.getResources().getColor(R.color.white));

		bt_three.setBackgroundResource(R.drawable.button_gray_date_unselect);
		bt_six.setBackgroundResource(R.drawable.button_gray_date_unselect);
		bt_nine.setBackgroundResource(R.drawable.button_gray_date_unselect);
		bt_twelve.setBackgroundResource(R.drawable.button_gray_date_select);
	}

}
