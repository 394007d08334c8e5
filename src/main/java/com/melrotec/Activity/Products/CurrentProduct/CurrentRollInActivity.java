/*
 * Moves money into a current product. initData reads the product id, the arrival time and the
 * remaining purchasable amount from the Intent. It then shows the user's balance and the arrival
 * date with its weekday. A text watcher enables the transfer button only for acceptable amounts.
 * On submit, a balance that covers the amount opens YeepayFragment in ROLLIN mode; otherwise a
 * dialog offers to recharge the rounded-up shortfall. The balance label is refreshed through the
 * application's observer list and after a result with request code 101.
 */
package com.melrotec.Activity.Products.CurrentProduct;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrotec.Activity.Account.FundHistory.YeepayFragment;
import com.melrotec.Bean.UserAccount;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseApplication;
import com.melrotec.Framework.Observer;
import com.melrotec.R;
import com.melrotec.SpecialView.CustomDialog;
import com.melrotec.Utils.StringUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CurrentRollInActivity extends BaseActivity implements Observer {
	/**
	 * Balance label, arrival-date label and remaining-amount label, filled in initData.
	 */
	private TextView tv_current_amount, Tv_time, tv_residue_amount;
	private Button bt_RollIn;
	private UserAccount userAccount;
	private myTextWhatch tw;
	private EditText Et_current_amount;
	private String weekDate;
	private RelativeLayout rl_recharge;
	/**
	 * Flag read from the Intent and forwarded to YeepayFragment only when it is true.
	 */
	private boolean entrance;
	/**
	 * toAccountTime is a Unix time that StringUtil.formatUnixTime turns into the arrival date.
	 */
	private long investId, toAccountTime;// 活期产品ID
	/**
	 * Remaining amount of the product still on offer (extra RESIDUEAMOUNT). The text watcher
	 * refuses any input above it.
	 */
	private double availableAmount;

	@Override
	protected View loadView() {
		View view = LinearLayout.inflate(ct,
				R.layout.activity_current_roll_in, null);
		((TextView) view.findViewById(R.id.bar_Tv_Title)).setText("转入");
		setRootViewId(R.id.fl_main);
		view.findViewById(R.id.bar_Relative_Left).setOnClickListener(this);

		RelativeLayout backLayout = (RelativeLayout) view
				.findViewById(R.id.bar_Relative_Left);
		backLayout.setOnClickListener(this);
		((ImageView) view.findViewById(R.id.bar_Imgv_Left))
				.setImageResource(R.drawable.button_back);

		rl_recharge = (RelativeLayout) view.findViewById(R.id.rl_recharge);
		rl_recharge.setOnClickListener(this);
		Et_current_amount = (EditText) view
				.findViewById(R.id.Et_current_amount);
		bt_RollIn = (Button) view.findViewById(R.id.bt_RollIn);
		bt_RollIn.setOnClickListener(this);
		// Starts disabled; only the text watcher turns it on, once a valid amount is typed.
		bt_RollIn.setEnabled(false);

		tv_current_amount = (TextView) view
				.findViewById(R.id.tv_current_amount);
		Tv_time = (TextView) view.findViewById(R.id.Tv_time);
		tv_residue_amount = (TextView) view
				.findViewById(R.id.tv_residue_amount);
		// Registers under key 1 so balance changes reach observeValueChanged. onDestroy removes
		// the registration with the same key, so the two keys must match.
		BaseApplication.getApp().addObserver(this, 1);
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Missing extras fall back to zero. A zero remaining amount keeps the button disabled for
		// any positive input.
		investId = getIntent().getLongExtra("INVESTID", 0);
		toAccountTime = getIntent().getLongExtra("TOACCOUNTTIME", 0);
		availableAmount = getIntent().getDoubleExtra("RESIDUEAMOUNT", 0.00D);
		entrance = getIntent().getBooleanExtra("ENTRANCE", false);
		tw = new myTextWhatch();
		Et_current_amount.addTextChangedListener(tw);
		userAccount = BaseApplication.getApp().getAccount();
		if (userAccount != null) {
			tv_current_amount.setText(StringUtil.formatLocalCurrency(userAccount
					.getAvailableAmount()));
		}
		try {
			weekDate = dayForWeek(StringUtil.formatUnixTime(toAccountTime,
					"yyyy-MM-dd"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Shows month-day followed by the weekday name in parentheses, both derived from
		// toAccountTime.
		Tv_time.setText(StringUtil.formatUnixTime(toAccountTime, "MM-dd") + "("
				+ weekDate + ")");
		tv_residue_amount.setText(StringUtil.formatLocalCurrency(availableAmount));  
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.bar_Relative_Left:
			finish();
			break;
		case R.id.rl_recharge:
			rechargeDialog();
			break;
		case R.id.bt_RollIn:
			String amountText = Et_current_amount.getText().toString();
			// The button is enabled only after the watcher's Long.parseLong accepted this same
			// text, so this parse sees a whole number.
			double amount = Double.parseDouble(amountText);
			UserAccount mAccount = BaseApplication.getApp().getAccount();
			// Example: a balance of 123.45 and an amount of 500 go to the recharge dialog with
			// subtract(500, 123.45), which is 377.
			if (mAccount.getAvailableAmount() < amount) {
				configTransferOut(subtract(amount,
						mAccount.getAvailableAmount()));
			} else {
				// The balance covers the amount, so YeepayFragment takes over in ROLLIN mode with
				// the amount and the product id.
				YeepayFragment mFragment = new YeepayFragment();
				mFragment.payType = YeepayFragment.ROLLIN;
				mFragment.payAmount = amount;
				mFragment.pid = investId;
				if (entrance)
					mFragment.entrance = entrance;
				this.addFragment(mFragment, "YeepayFragment", true);
			}
			break;
		}
	}

	/**
	 * One-button notice: the negative button is hidden and confirming only dismisses the dialog.
	 */
	private void rechargeDialog() {
		final CustomDialog dialog = new CustomDialog(ct);
		dialog.setTitle("提示");
		dialog.setContent("请通过示例平台PC端进行充值操作\n网址:www.demo-platform.example");

		dialog.setPositiveTitle("确定");
		dialog.setnegativeButtonGone();
		dialog.setOnPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});
		dialog.show();

	}

	/**
	 * BigDecimal built from Double.toString gives 500 - 123.45 as exactly 376.55, not a binary
	 * rounding artifact. ROUND_UP at scale 0 then rounds away from zero to a whole number, so
	 * 376.55 becomes 377 while 376.00 stays 376.
	 */
	public static double subtract(double a, double b) {
		BigDecimal decA = new BigDecimal(Double.toString(a));
		BigDecimal decB = new BigDecimal(Double.toString(b));
		BigDecimal big = decA.subtract(decB);
		big = big.setScale(0, BigDecimal.ROUND_UP);
		return big.doubleValue();
	}

	/**
	 * amount is the rounded-up shortfall. The negative button only dismisses; the positive one
	 * opens YeepayFragment in CURRENTRECHARGE mode for exactly that amount.
	 */
	protected void configTransferOut(final double amount) {
		final CustomDialog dialog = new CustomDialog(ct);
		dialog.setTitle("提示");
		dialog.getTitleView().setTextColor(
				getResources().getColor(R.color.color_dimGray));
		dialog.setContent("余额不足");
		dialog.setNegativeTitle("取消");
		dialog.setPositiveTitle("充值");
		dialog.getPositiveButton().setTextColor(
				getResources().getColor(R.color.color_dodgerBlue));
		dialog.setOnNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});
		dialog.setOnPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				YeepayFragment mFragment = new YeepayFragment();
				mFragment.payType = YeepayFragment.CURRENTRECHARGE;
				mFragment.payAmount = amount;
				((BaseActivity) ct).addFragment(mFragment, "YeepayFragment",
						true);
				dialog.dismiss();
			}

		});
		dialog.show();

	}

	/**
	 * Keeps the amount field free of leading zeros and decides whether the transfer button is
	 * enabled.
	 */
	public class myTextWhatch implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			String text = s.toString();
			int len = s.toString().length();
			if (len > 0) {
				// Setting the text fires this watcher again, so zeros are stripped one per pass:
				// 007 becomes 07, then 7, and a lone 0 becomes empty.
				if ("0".equals(text.toString().substring(0, 1))) {
					Et_current_amount.setText(text.substring(1));
				}
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The button is enabled only when the field is non-empty, the value is a multiple of
			// 100, an account is loaded, and the value is not above availableAmount. With
			// availableAmount 1000, 300 enables it, while 250 and 1100 disable it.
			if (Et_current_amount.getText().toString().trim().length() > 0) {

				if (Et_current_amount.getText().toString().trim().length() > 0) {
					String str = Et_current_amount.getText().toString().trim();
					long i = Long.parseLong(str);
					if (i % 100 == 0
							&& userAccount != null
							&& i <= availableAmount) {
						bt_RollIn.setEnabled(true);
						bt_RollIn
								.setBackgroundResource(R.drawable.button_gray_color);
					} else {
						bt_RollIn.setEnabled(false);
						bt_RollIn.setBackgroundResource(R.drawable.button_gray);
					}

				}
			} else {
				bt_RollIn.setEnabled(false);
				bt_RollIn.setBackgroundResource(R.drawable.button_gray);
			}
		}

	}

	/**
	 * Converts a yyyy-MM-dd date to a weekday name and throws if pTime does not parse. Calendar
	 * numbers Sunday 1 through Saturday 7, and this shifts that to Monday 1 through Sunday 7. So
	 * Sunday (1) becomes 7 and Wednesday (4) becomes 3.
	 */
	public static String dayForWeek(String pTime) throws Exception {

		String weekDate = null;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

		Calendar c = Calendar.getInstance();
		c.setTime(format.parse(pTime));
		int dayForWeek;
		if (c.get(Calendar.DAY_OF_WEEK) == 1) {
			dayForWeek = 7;
		} else {
			dayForWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
		}
		switch (dayForWeek) {
		case 1:
			weekDate = "星期一";
			break;
		case 2:
			weekDate = "星期二";
			break;
		case 3:
			weekDate = "星期三";
			break;
		case 4:
			weekDate = "星期四";
			break;
		case 5:
			weekDate = "星期五";
			break;
		case 6:
			weekDate = "星期六";
			break;
		case 7:
			weekDate = "星期日";
			break;
		default:
			break;
		}
		return weekDate;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 101 reloads the balance from the application account; other results
		// are ignored.
		if (requestCode == 101) {
			userAccount = BaseApplication.getApp().getAccount();
			if (userAccount != null) {
				tv_current_amount.setText(StringUtil
						.formatLocalCurrency(userAccount.getAvailableAmount()));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseApplication.getApp().removeObserver(this, 1);
	}

	@Override
	public void observeValueChanged(Object changedObj) {
		// Only UserAccount notifications update the balance label; anything else sent to this
		// observer is ignored.
		if (changedObj != null && changedObj instanceof UserAccount) {

			tv_current_amount.setText(StringUtil
					.formatLocalCurrency(((UserAccount) changedObj)
							.getAvailableAmount()));
		}
	}

}
