/*
 * Shows the user's balance, available and frozen amounts from the app-wide account and keeps them
 * current through an observer registered under key 1. That observer is added in loadView and
 * removed in onDestroy. The recharge and withdraw rows first check for a verified identity.
 * Recharge shows an information dialog, and withdraw opens WithdrawActivity. The history rows push
 * fragments into the fl_main container.
 */
package com.melrotec.Activity.Account.FundHistory;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melrotec.Activity.Account.Security.OpenRealNameAccountActivity;
import com.melrotec.Bean.UserAccount;
import com.melrotec.Bean.UserInfo;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseApplication;
import com.melrotec.Framework.Observer;
import com.melrotec.R;
import com.melrotec.SpecialView.CustomDialog;
import com.melrotec.Utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

public class FundDetailActivity extends BaseActivity implements Observer{
	private RelativeLayout	Rl_recharge;
	private RelativeLayout	Rl_withdraw;
	private RelativeLayout	Rl_recharge_history;
	private RelativeLayout	Rl_withdraw_history;
	@ViewInject(R.id.Tv_banlanceAmount)
	private TextView		banlanceAmountText;
	@ViewInject(R.id.Tv_availableAmount)
	private TextView		availableAmountText;
	@ViewInject(R.id.Tv_fronzenAmount)
	private TextView		fronzenAmountText;

	@Override
	protected View loadView() {
		View view = LinearLayout.inflate(ct, R.layout.fragmentactivity_funddetail, null);
		ViewUtils.inject(this, view);
		// Registers fl_main as the container that addFragment places the history fragments into.
		setRootViewId(R.id.fl_main);
		TextView title = (TextView) view.findViewById(R.id.bar_Tv_Title);
		title.setOnClickListener(this);
		title.setText("充值提现");
		Rl_recharge = (RelativeLayout) view.findViewById(R.id.Rl_recharge);
		Rl_recharge.setOnClickListener(this);
		Rl_withdraw = (RelativeLayout) view.findViewById(R.id.Rl_withdraw);
		Rl_withdraw.setOnClickListener(this);
		Rl_recharge_history = (RelativeLayout) view.findViewById(R.id.Rl_recharge_history);
		Rl_recharge_history.setOnClickListener(this);
		Rl_withdraw_history = (RelativeLayout) view.findViewById(R.id.Rl_withdraw_history);
		Rl_withdraw_history.setOnClickListener(this);
		RelativeLayout backLayout = (RelativeLayout) view.findViewById(R.id.bar_Relative_Left);
		backLayout.setOnClickListener(this);
		ImageView imageView = (ImageView) view.findViewById(R.id.bar_Imgv_Left);
		imageView.setImageResource(R.drawable.button_back);
		// Key 1 must match the removeObserver call in onDestroy, or the activity stays registered
		// after it is gone.
		BaseApplication.getApp().addObserver(this, 1);
		return view;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseApplication.getApp().removeObserver(this, 1);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// A null cached account leaves the amount fields as the layout set them; later values
		// arrive through observeValueChanged.
		UserAccount userAccount = BaseApplication.getApp().getAccount();
		setLayoutWithAccount(userAccount);
	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart("otxp");
		super.onResume();
		// Sent on every resume, so anything handling the FINANCE_ACCOUNT action runs each time
		// this screen returns to the foreground.
		Intent mIntent = new Intent();  
        mIntent.setAction("FINANCE_ACCOUNT"); 
        ct.sendBroadcast(mIntent);
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("otxp");
		super.onPause();
	}
	
	private void setLayoutWithAccount(UserAccount account) {
		if (account != null) {
        	banlanceAmountText.setText(StringUtil.formatLocalCurrency(account.getBalanceAmount()));
        	availableAmountText.setText(StringUtil.formatLocalCurrency(account.getAvailableAmount()));
        	fronzenAmountText.setText(StringUtil.formatLocalCurrency(account.getFreezeAmount()));
        }
	}

	private void fundLogic(int type) {
		UserInfo users = BaseApplication.getApp().getUserInfo();
		// Redirects only when user info exists and has no identity; with no user info at all, the
		// requested action still runs.
		if( users != null && users.getIdentify() == null ){
			Intent i = new Intent(ct,OpenRealNameAccountActivity.class);
			startActivity(i);
		}else{
			switch (type) {
		        case 0:
		        	MobclickAgent.onEvent(ct, "oczu");
		        	rechargeDialog();
		            break;
		        case 1:
		        	MobclickAgent.onEvent(ct, "otxyu");
		        	Intent intent = new Intent(ct,WithdrawActivity.class);
		        	startActivity(intent);
		        default:
		            break;
	        }
		}
	}
	
	/**
	 * The dialog has a single confirm button that just closes it; no recharge happens in the app.
	 */
	private void rechargeDialog(){
		final CustomDialog dialog = new CustomDialog(ct);
		dialog.setTitle("提示");
		dialog.setContent("请通过示例理财PC端进行充值操作\n网址:www.finance.example");
		dialog.setPositiveTitle("确定");
		dialog.setnegativeButtonGone();
		dialog.setOnPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected void processClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.Rl_recharge:
			// Type 0 means recharge and 1 means withdraw in fundLogic.
			fundLogic(0);
			break;
		case R.id.Rl_withdraw:
			fundLogic(1);
			break;
		case R.id.Rl_recharge_history:
			MobclickAgent.onEvent(ct, "oczjlu");
			RechargeHistoryFragment fragment = new RechargeHistoryFragment();
			addFragment(fragment, "RechargeHistoryFragment", true);
			break;
		case R.id.Rl_withdraw_history:
			MobclickAgent.onEvent(ct, "otxjlu");
			WithdrawHistoryFragment fragment2 = new WithdrawHistoryFragment();
			addFragment(fragment2, "WithdrawHistoryFragment", true);
			break;
		case R.id.bar_Relative_Left:
			finish();
		default:
			break;
		}

	}

	@Override
	public void observeValueChanged(Object changedObj) {
		// The instanceof test already rejects null; any object that is not a UserAccount is
		// ignored.
		if (changedObj != null && changedObj instanceof UserAccount) {
			setLayoutWithAccount((UserAccount) changedObj);
		}
	}
	
}
