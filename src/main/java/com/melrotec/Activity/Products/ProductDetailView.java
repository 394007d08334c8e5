/*
 * Compound view that renders one product's summary card: name, amounts, a funding progress bar,
 * rate, term, repayment method, interest start and end texts and an optional countdown. The
 * constructor inflates the card once and caches its child views. Callers fill it through
 * setProductViewWithProduct for the detail screen or setProductViewWithHistory for a user's own
 * records, plus setExtraInterestView for the rate. Both fill methods share the amount, progress,
 * term and repayment logic but map status codes to dates, fixed texts and the countdown
 * differently. The CountDownTimer is cancelled when replaced and on detach.
 */
package com.melrotec.Activity.Products;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrotec.R;
import com.melrotec.SpecialView.CustomProgressBar;
import com.melrotec.Utils.StringUtil;

public class ProductDetailView extends LinearLayout {

	public long currentTime;// 本地时钟时间

	private View mContentView;
	private TextView productNameText, totalAmountText, leftAmountText,
			profitStartText, profitEndText, paybackTypeText, investTimeText,
			rateText, countTimeText, progressTips, extraInterestText;

	/**
	 * Holds at most one live countdown; initDownTimer cancels the previous one before replacing
	 * it.
	 */
	private CountDownTimer timer;
	private CustomProgressBar progressBar;
	private LinearLayout countDownLayout;

	/**
	 * Both shorter constructors delegate to the three-argument one, so every creation path
	 * inflates and caches the same children.
	 */
	public ProductDetailView(Context context) {
		this(context, null);
	}

	public ProductDetailView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProductDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setOrientation(LinearLayout.VERTICAL);
		// 设置时间
		currentTime = System.currentTimeMillis();
		// The inflated card becomes the only child of this vertical layout, and the lookups below
		// depend on its ids.
		mContentView = creatContentView(context, attrs);
		if (mContentView == null) {
			throw new NullPointerException("ProductDetail view can not be null.");
		}
		addView(mContentView);
		// 设置View
		productNameText = (TextView) mContentView
				.findViewById(R.id.Tv_productName);
		totalAmountText = (TextView) mContentView
				.findViewById(R.id.Tv_totalAmount);
		leftAmountText = (TextView) mContentView.findViewById(R.id.Tv_leftAmount);
		profitStartText = (TextView) mContentView
				.findViewById(R.id.Tv_profitStartTimes);
		profitEndText = (TextView) mContentView.findViewById(R.id.Tv_profitEndTime);
		paybackTypeText = (TextView) mContentView
				.findViewById(R.id.Tv_paybackType);
		investTimeText = (TextView) mContentView.findViewById(R.id.Tv_investTime);
		rateText = (TextView) mContentView.findViewById(R.id.Tv_rate);
		countTimeText = (TextView) mContentView.findViewById(R.id.Tv_countTime);
		progressTips = (TextView) mContentView.findViewById(R.id.Tv_progressTip); // 进度条提示语
		extraInterestText = (TextView) mContentView.findViewById(R.id.Txt_extraInterest); // 额外加息
		progressBar = (CustomProgressBar) mContentView.findViewById(R.id.ProgressBar);
		countDownLayout = (LinearLayout) mContentView .findViewById(R.id.Linear_countDown);
	}

	// 加载布局
	private View creatContentView(Context context, AttributeSet attrs) {
		return LinearLayout.inflate(context, R.layout.item_product_detail, null);
	}

	// 倒计时
	private void initDownTimer(long deltaStamp) {
		// A timer from an earlier call is cancelled first. Only a positive delta shows the layout
		// and starts a one-second timer, which hides the layout when it finishes.
		if (timer != null) {
			timer.cancel();
		}
		countDownLayout.setVisibility(deltaStamp > 0 ? View.VISIBLE : View.GONE);
		if (deltaStamp > 0) {
			timer = new CountDownTimer(deltaStamp, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					// Zero remainders are not formatted; onFinish hides the layout instead.
					if (millisUntilFinished > 0) {
						countTimeText.setText(StringUtil
								.formatDayTime(millisUntilFinished));
					}
				}

				@Override
				public void onFinish() {
					countDownLayout.setVisibility(View.GONE);
				}
			};
			timer.start();
		}

	}

	/**
	 * Cancelling on detach stops ticks from updating a view that has left the window. A view
	 * attached again shows no countdown until a fill method runs again.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (timer != null) {
			timer.cancel();
		}
	}

	// 设置产品界面上的信息，非历史接口所得
	public void setProductViewWithProduct(int type, String productName,
			double totalAmount, double leftAmount, float rate, long fromTime,
			long lastTime, long startTime, long endTime, String investTime,
			int unitType, int paybackType, int status) {
		if (productNameText != null) {
			productNameText.setText(productName);
		}
		// 总金额
		if (totalAmountText != null) {
			totalAmountText.setText(StringUtil.formatLocalCurrency(totalAmount));
		}

		// 进度
		if (progressBar != null) {
			// Progress is leftAmount over total, rounded up. For example, 250 of 1000 gives 25,
			// while 995 of 1000 gives ceil(99.5) = 100, which is lowered to 99 because the amount
			// is not complete. With a zero total, 0 over 0 casts to 0 and a positive amount over 0
			// casts to Integer.MAX_VALUE.
			int progress = (int) Math.ceil(leftAmount * 100.0d / totalAmount);
			if (progress == 100 && leftAmount < totalAmount) {// progress
																// bar算完进度是100%，但是实际没有还款。
				progress = 99;
			}
			progressBar.setProgress(progress);
		}

		// 剩余金额
		if (leftAmountText != null) {
			// Shows total minus leftAmount, the complement of the progress value; for example,
			// 1000 and 250 show 750 formatted as currency.
			leftAmountText.setText(StringUtil
					.formatLocalCurrency(totalAmount - leftAmount));
		}
		if (investTimeText != null) {
			investTimeText.setText(investTime + stringWithTimeUnit(unitType));
		}
		// The type and status branches below may overwrite the progress and amount text set above,
		// for example forcing 100 and 0.00.
		setPaybackWay(paybackType);

		// 各产品特有数据
		switch (type) {
		// Type 0 hides the progress tip and bar and uses fixed interest texts;
		// ProductDetailActivity takes this path for short products.
		case 0://活期宝没有状态
			progressTips.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			if (profitStartText != null) {
				profitStartText.setText("当日计息"); // 常态赎回
			}
			if (profitEndText != null) {
				profitEndText.setText("用户自选"); 
			}
			break;
		// Type 1 shows the end date from lastTime. Status 2 resets progress to 0, status 3 keeps
		// the computed value, and any other status is drawn as complete.
		case 1:
			profitStartText.setText("当日计息");
			profitEndText.setText(StringUtil.formatUnixTime(lastTime, "yyyy-MM-dd"));
			switch (status){
			case 2:
				if (progressBar != null) {
					progressBar.setProgress(0);
				}
				break;
			case 3:
				break;
			default:
				if (progressBar != null) {
					progressBar.setProgress(100);
				}
				if (leftAmountText != null) {
					leftAmountText.setText("0.00");
				}
				break;
			}
			break;
		// Type 2 takes its start and end texts from the product status mappings below.
		case 2:
			setProfitStartTextForProduct(profitStartText, status, fromTime);
			setProfitEndTextForProduct(profitEndText, status, lastTime,
					investTime, unitType);
			
			// Statuses 2 and 3 count down to endTime, which is compared with
			// System.currentTimeMillis and so must be epoch milliseconds. Other statuses pass 0,
			// which starts no timer and hides the countdown.
			switch (status){
			case 2:
				if (progressBar != null) {
					progressBar.setProgress(0);
				}
				initDownTimer(endTime - System.currentTimeMillis());
				break;
			case 3:
				initDownTimer(endTime - System.currentTimeMillis());
				break;
			default:
				initDownTimer(0);
				if (progressBar != null) {
					progressBar.setProgress(100);
				}
				if (leftAmountText != null) {
					leftAmountText.setText("0.00");
				}
				break;
			}
			break;
		// Other types keep only the shared fields set above.
		default:
			break;
		}
	}

	// 设置我的界面上的信息，历史接口所得
	public void setProductViewWithHistory(int type, String productName,
			double totalAmount, double leftAmount, float rate, long fromTime,
			long lastTime, String investTime, int unitType, int paybackType, int status) {
		if (productNameText != null) {
			productNameText.setText(productName);
		}

		// 总金额
		if (totalAmountText != null) {
			totalAmountText.setText(StringUtil.formatLocalCurrency(totalAmount));
		}

		// 进度
		if (progressBar != null) {
			int progress = (int) Math.ceil(leftAmount * 100.0d / totalAmount);
			if (progress == 100 && leftAmount < totalAmount) {// progress
																// bar算完进度是100%，但是实际没有还款。
				progress = 99;
			}
			progressBar.setProgress(progress);
		}

		// 剩余金额
		if (leftAmountText != null) {
			leftAmountText.setText(StringUtil
					.formatLocalCurrency(totalAmount - leftAmount));
		}

		if (investTimeText != null) {
			investTimeText.setText(investTime + stringWithTimeUnit(unitType));
		}
		setPaybackWay(paybackType);
		// 各产品特有数据
		switch (type) {
		// For history records, type 0 shows the start date from fromTime. Statuses 1 and 4 keep
		// the open-ended end text and the computed progress; any other status is drawn as
		// finished, with the end date from lastTime.
		case 0://活期宝没有状态
			if (profitStartText != null) {
				profitStartText.setText(StringUtil.formatUnixTime(fromTime,
						"yyyy-MM-dd"));
			}

			switch (status){
			case 1:
			case 4:
				if (profitEndText != null) {
					profitEndText.setText("用户自选"); // 常态赎回
				}
				break;
			default:
				if (leftAmountText != null) {
					leftAmountText.setText("0.00");
				}
				if (progressBar != null) {
					progressBar.setProgress(100);
				}
				if (profitEndText != null) {
					profitEndText.setText(StringUtil.formatUnixTime(lastTime,
							"yyyy-MM-dd"));
				}
				break;
			}
			break;
		// Types 1 and 2 treat statuses 1 and 4 as still open and keep the computed progress; every
		// other status forces 100 and an amount of 0.00.
		case 1:
			profitStartText.setText(StringUtil.formatUnixTime(fromTime,
					"yyyy-MM-dd"));
			profitEndText.setText(StringUtil.formatUnixTime(lastTime, "yyyy-MM-dd"));
			switch (status){
			case 1:
			case 4:
				break;
			default:
				if (leftAmountText != null) {
					leftAmountText.setText("0.00");
				}
				if (progressBar != null) {
					progressBar.setProgress(100);
				}
				break;
			}
			break;
		case 2:
			setProfitStartTextForHistory(profitStartText, status, fromTime);
			setProfitEndTextForHistory(profitEndText, status, lastTime, investTime,
					unitType);
			
			switch (status){
			case 1:
			case 4:
				break;
			default:
				if (leftAmountText != null) {
					leftAmountText.setText("0.00");
				}
				if (progressBar != null) {
					progressBar.setProgress(100);
				}
				break;
			}
			break;
		default:
			break;
		}
	}

	// 额外加息
	public void setExtraInterestView(float rate, float baseRate, float extraRate) {
		// 额外加息
		if (extraRate < 0.000001) {
			// An extra rate below 0.000001 counts as none, so the full rate is shown: 0.085 is
			// scaled to 8.5 before formatting with ##0.00. INVISIBLE keeps the space of the
			// extra-rate text.
			extraInterestText.setVisibility(View.INVISIBLE);
			rateText.setText(StringUtil.formatNumber(rate * 100, "##0.00"));
		} else {
			// With an extra rate, the main figure is the base rate and the extra becomes a
			// separate +x% label; for example, base 0.08 and extra 0.005 are scaled to 8 and 0.5
			// before formatting.
			extraInterestText.setVisibility(View.VISIBLE);
			rateText.setText(StringUtil.formatNumber(baseRate * 100, "##0.00"));
			extraInterestText.setText("+"
					+ StringUtil.formatNumber(extraRate * 100, "#0.0") + "%");
		}
	}

	// 显示历史的计息时间
	private void setProfitStartTextForHistory(TextView textView, int status,
			long fromTime) {
		// Statuses 1 and 4 show the fixed text for the day after full-subscription approval, and
		// 2, 3 and 100 show the fromTime date. Any other status leaves the previous text.
		switch (status) {
		case 1:
		case 4:
			if (textView != null) {
				textView.setText("满标审核通过下一日");
			}
			break;
		case 2:
		case 3:
		case 100: 
			if (textView != null) {
				textView.setText(StringUtil.formatUnixTime(fromTime, "yyyy-MM-dd"));
			}
			break;
		default:
			break;
		}
	}

	// 显示历史的到期时间
	private void setProfitEndTextForHistory(TextView textView, int status,
			long lastTime, String investTime, int unitType) {
		// Uses the same split as the history start text. Statuses 1 and 4 give a term counted from
		// approval, so investTime 3 with unit 2 reads 满标审核通过后3个月, while 2, 3 and 100 give the
		// lastTime date.
		switch (status) {
		case 1:
		case 4:
			if (textView != null) {
				textView.setText("满标审核通过后" + investTime
						+ stringWithTimeUnit(unitType));
			}
			break;
		case 2:
		case 3:
		case 100: 
			if (textView != null) {
				textView.setText(StringUtil.formatUnixTime(lastTime, "yyyy-MM-dd"));
			}
			break;
		default:
			break;
		}
	}

	// 显示产品详情的到期时间
	private void setProfitEndTextForProduct(TextView textView, int status,
			long lastTime, String investTime, int unitType) {

		// The detail mapping differs from the history one: 2, 3, 4 and 100 show the term counted
		// from approval, 5, 6 and 7 show the lastTime date, and other statuses keep the old text.
		switch (status) {
		case 2:
		case 3:
		case 4:
		case 100:
			if (textView != null) {
				textView.setText("满标审核通过后" + investTime
						+ stringWithTimeUnit(unitType));
			}
			break;
		case 5: // 还款中
		case 6: // 已完成
		case 7:
			if (textView != null) {
				textView.setText(StringUtil.formatUnixTime(lastTime, "yyyy-MM-dd"));
			}
			break;
		default:
			break;
		}
	}

	// 显示产品详情的计息时间
	private void setProfitStartTextForProduct(TextView textView, int status,
			long fromTime) {
		// Here status 7 takes the fixed next-day text and 100 takes the fromTime date, the reverse
		// of the end-text split above.
		switch (status) {
		case 2:
		case 3:
		case 4:
		case 7:
			if (textView != null) {
				textView.setText("满标审核通过下一日");
			}
			break;
		case 5: // 还款中
		case 6: // 已完成
		case 100: // 已满标
			if (textView != null) {
				textView.setText(StringUtil.formatUnixTime(fromTime, "yyyy-MM-dd"));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Only code 2 selects one-off repayment of principal and interest; 1 and every unknown code
	 * fall to monthly interest with principal at maturity.
	 */
	private void setPaybackWay(int paybackWay) {
		switch (paybackWay) {
		case 2:
			paybackTypeText.setText("一次性还本付息");
			break;
		case 1:
		default:
			paybackTypeText.setText("按月付息，到期还本");
			break;
		}
	}

	/**
	 * Maps 1 to days, 3 to years, and 2 or any other code to months. The result is appended
	 * directly to a term string, so 12 with unit 2 reads 12个月.
	 */
	public String stringWithTimeUnit(int unitType) {
		String res = "天";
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

}
