/*
 * Builds the withdrawal screen: initView inflates the layout, injects the annotated fields and
 * wires both the back bar and the button to this fragment's click handling. initData copies the
 * available amount and the bound card from the application's account into the views. processClick
 * checks the typed amount against that cached amount and, only when it passes, opens a
 * YeepayFragment in WITHDRAW mode with the amount.
 */
package com.melrotec.Activity.Account.FundHistory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melrotec.Bean.UserAccount;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseApplication;
import com.melrotec.Framework.BaseFragment;
import com.melrotec.R;
import com.melrotec.Utils.StringUtil;

/**
 * 
 * @注释 提现页面：可提现金额、银行卡，输入金额后进入易宝提现
 *
 */
public class WithdrawFragment extends BaseFragment {

	/**
	 * The annotated fields are filled by ViewUtils.inject in initView; they are null before that
	 * call.
	 */
	@ViewInject(R.id.Tv_withdraw_money)
	private TextView availableText;

	@ViewInject(R.id.Edit_withdraw)
	private EditText amountEdit;

	@ViewInject(R.id.Tv_bankName)
	private TextView bankNameText;

	@ViewInject(R.id.Tv_bankcard)
	private TextView bankcardText;

	@ViewInject(R.id.Bt_withdraw)
	private Button withdrawButton;

	/**
	 * Copied from the account in initData; it stays 0 when there is no account, so every positive
	 * amount is then refused as too large.
	 */
	private double availableAmount;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.activity_withdraw, null);
		ViewUtils.inject(this, view);
		((TextView) view.findViewById(R.id.bar_Tv_Title)).setText("提现");
		RelativeLayout backLayout = (RelativeLayout) view.findViewById(R.id.bar_Relative_Left);
		backLayout.setOnClickListener(this);
		((ImageView) view.findViewById(R.id.bar_Imgv_Left)).setImageResource(R.drawable.button_back);
		withdrawButton.setOnClickListener(this);
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		UserAccount account = BaseApplication.getApp().getAccount();
		if (account == null) {
			return;
		}
		availableAmount = account.getAvailableAmount();
		availableText.setText("可提现金额：" + StringUtil.formatLocalCurrency(availableAmount) + "元");
		// The card is shown only with status 1 and a non-null number; otherwise the layout's own
		// texts remain.
		if (account.getCardStatus() == 1 && account.getCardNo() != null) {
			String cardNo = account.getCardNo();
			bankNameText.setText(StringUtil.stringBanknameWithCode(account.getBankCode()));
			// Shows the last four characters, e.g. "6222021234" gives "尾号1234". max(0, …) keeps
			// numbers shorter than four characters whole instead of throwing.
			bankcardText.setText("尾号" + cardNo.substring(Math.max(0, cardNo.length() - 4)));
		}
	}

	@Override
	protected void processClick(View v) {
		int id = v.getId();
		if (id == R.id.bar_Relative_Left) {
			((BaseActivity) ct).finish();
		} else if (id == R.id.Bt_withdraw) {
			double amount;
			try {
				// Empty or non-numeric text throws NumberFormatException and gets the same prompt
				// as a non-positive amount.
				amount = Double.parseDouble(amountEdit.getText().toString());
			} catch (NumberFormatException e) {
				showToast("请输入提现金额");
				return;
			}
			// With availableAmount 500: input 0 prompts for an amount, 600 is refused as too
			// large, and 300 goes on to the Yeepay step.
			if (amount <= 0) {
				showToast("请输入提现金额");
			} else if (amount > availableAmount) {
				showToast("提现金额不能大于可提现金额");
			} else {
				// Type and amount are set on the fields directly before the fragment is added.
				YeepayFragment fragment = new YeepayFragment();
				fragment.payType = YeepayFragment.WITHDRAW;
				fragment.payAmount = amount;
				((BaseActivity) ct).addFragment(fragment, "YeepayFragment", true);
			}
		}
	}
}
