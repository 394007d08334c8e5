/*
 * Builds the account tab and keeps it in step with the user's data. initView inflates the layout,
 * fills the injected fields, and points the settings icon, six menu rows, the ring view and the
 * recharge button at this page's click handling. It also registers the page as an application
 * observer under key 1, which onDestroy removes. initData greets a logged-in user and sends two
 * broadcasts. observeValueChanged then receives UserAccount or UserInfo objects and redraws the
 * amounts or the greeting. processClick logs an analytics event for most taps before opening the
 * matching screen.
 */
package com.melrotec.Activity.Account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melrotec.Activity.Account.Currect.CurrentProductsActivity;
import com.melrotec.Activity.Account.Discount.DiscountActivity;
import com.melrotec.Activity.Account.FundHistory.FundDetailActivity;
import com.melrotec.Activity.Account.InvestHistory.InvestHistoryActivity;
import com.melrotec.Activity.Account.ProfitPlan.ProfitPlanActivity;
import com.melrotec.Activity.Account.Security.OpenRealNameAccountActivity;
import com.melrotec.Activity.Account.Security.SecurityActivity;
import com.melrotec.Activity.Account.TradeHistory.TradeHistoryActivity;
import com.melrotec.Bean.UserAccount;
import com.melrotec.Bean.UserInfo;
import com.melrotec.Framework.BaseApplication;
import com.melrotec.Framework.BasePage;
import com.melrotec.Framework.Observer;
import com.melrotec.R;
import com.melrotec.SpecialView.CustomDialog;
import com.melrotec.SpecialView.RingView;
import com.melrotec.SpecialView.RoundProgressBar;
import com.melrotec.Utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 账户页面
 *
 */
public class AccountPage extends BasePage implements Observer{

	@ViewInject(value = R.id.rl_security)
	private RelativeLayout securityCenter;
	@ViewInject(value = R.id.RingViewBackground)
	private RingView backgroundRingView;
	@ViewInject(value = R.id.Tv_totalAmount)
	private TextView totalAmountText;
	@ViewInject(value = R.id.Tv_banlanceAmount)
	private TextView banlanceAmountText;
	@ViewInject(value=R.id.Bt_recharge)
	private Button rechargeButton;
	/**
	 * Shown only when the available balance is positive; refreshAccount sets its progress to the
	 * available share of the total amount.
	 */
	@ViewInject(value = R.id.roundProgressbar)
	private RoundProgressBar roundProgressBar;
	@ViewInject(value = R.id.Tv_account)
	private TextView accountText;

	/** 布局*/
	private LinearLayout Ll_benefitPlan,Ll_myInvest,Ll_myAward,Ll_tradingRecord,Ll_cashValue,Ll_experience;
	
	public AccountPage(Context ct) {
		super(ct);
	}
	
	@Override
	protected View initView(LayoutInflater inflater) {
		View view=inflater.inflate(R.layout.fragment_account, null);
		// Fills every @ViewInject field from this view, so it must run before the listeners below
		// use backgroundRingView and rechargeButton.
		ViewUtils.inject(this, view);
		
		TextView title=(TextView) view.findViewById(R.id.bar_Tv_Title);
		title.setText("账户");
		
		ImageView setting=(ImageView) view.findViewById(R.id.bar_Imgv_Right);
		setting.setBackgroundResource(R.mipmap.iconfont_setting);
		// Each view given this listener is told apart by id in processClick's switch.
		setting.setOnClickListener(this);
		setting.setVisibility(View.VISIBLE);
		
		Ll_benefitPlan=(LinearLayout) view.findViewById(R.id.Ll_benefitPlan);
		Ll_myInvest=(LinearLayout) view.findViewById(R.id.Ll_myInvest);
		Ll_myAward=(LinearLayout) view.findViewById(R.id.Ll_myAward);
		Ll_tradingRecord=(LinearLayout) view.findViewById(R.id.Ll_tradingRecord);
		Ll_cashValue=(LinearLayout) view.findViewById(R.id.Ll_cashValue);
		Ll_experience=(LinearLayout) view.findViewById(R.id.Ll_experience);
		
		Ll_benefitPlan.setOnClickListener(this);
		Ll_myInvest.setOnClickListener(this);
		Ll_myAward.setOnClickListener(this);
		Ll_tradingRecord.setOnClickListener(this);
		Ll_cashValue.setOnClickListener(this);
		Ll_experience.setOnClickListener(this);
		
		backgroundRingView.setOnClickListener(this);
		rechargeButton.setOnClickListener(this);
		
		// Key 1 must match the key used in onDestroy, or the application keeps a reference to a
		// dead page.
		BaseApplication.getApp().addObserver(this, 1);
		return view;
	}

	@Override
	public void onDestroy() {
		BaseApplication.getApp().removeObserver(this, 1);
	}

	@Override
	public void initData() {
		MobclickAgent.onEvent(ct, "hzhu");
		UserInfo user2=app.getUserInfo();
		// A uid above zero is taken as a logged-in user. The greeting keeps the first three and
		// last four characters of the mobile, so "13812345678" shows as "138****5678".
		if(user2 != null && user2.getUid() > 0l ){
			accountText.setText("您好，"+user2.getMobile().substring(0, 3)+"****"+user2.getMobile().substring(7));
			// Sends FINANCE_ACCOUNT and then FINANCE_USER as broadcasts on the page's context.
			Intent mIntent=new Intent();
			mIntent.setAction("FINANCE_ACCOUNT");
			ct.sendBroadcast(mIntent);
			Intent zIntent=new Intent();
			zIntent.setAction("FINANCE_USER");
			ct.sendBroadcast(zIntent);
		}
	}
	
	private void refreshAccount(UserAccount account){
		if(account!=null){
			// The displayed total adds the quick amount, so totalAmount 800 plus quickAmount 200
			// shows 1000.
			totalAmountText.setText(StringUtil.formatLocalCurrency(account.getTotalAmount()+account.getQuickAmount()));
			banlanceAmountText.setText(StringUtil.formatLocalCurrency(account.getAvailableAmount()));
			if(account.getAvailableAmount()>0d){
				roundProgressBar.setVisibility(View.VISIBLE);
				// The ratio divides by getTotalAmount alone, without the quick amount. Available
				// 200 of total 800 gives a progress of 0.25.
				roundProgressBar.setProgress((float)(account.getAvailableAmount()/account.getTotalAmount()));
			}
			else{
				roundProgressBar.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
			case R.id.bar_Imgv_Right:
					MobclickAgent.onEvent(ct, "paqzxu");
					Intent intent=new Intent(ct,SecurityActivity.class);
					((Activity)ct).startActivityForResult(intent, 10002);
				break;
			case R.id.Ll_luckPrize:
				break;
			case R.id.Ll_benefitPlan:
					MobclickAgent.onEvent(ct, "ksyjhu");
					Intent intent01=new Intent(ct,ProfitPlanActivity.class);
					ct.startActivity(intent01);
				break;
			case R.id.Ll_myInvest:
					MobclickAgent.onEvent(ct, "ltzu");
					Intent intent02=new Intent(ct,InvestHistoryActivity.class);
					ct.startActivity(intent02);
				break;
			case R.id.Ll_myAward:
					MobclickAgent.onEvent(ct, "mjlglu");
					Intent intent03=new Intent(ct,DiscountActivity.class);
					ct.startActivity(intent03);
				break;
			case R.id.Ll_tradingRecord:
					MobclickAgent.onEvent(ct, "njyjlu");
					Intent intent04=new Intent(ct,TradeHistoryActivity.class);
					ct.startActivity(intent04);
				break;
			case R.id.Ll_cashValue:
					MobclickAgent.onEvent(ct, "otxu");
					Intent intent05=new Intent(ct,FundDetailActivity.class);
					ct.startActivity(intent05);
				break;
			case R.id.RingViewBackground:
					MobclickAgent.onEvent(ct, "jyeu");
					Intent intent06=new Intent(ct,MyAssetsActivity.class);
					ct.startActivity(intent06);
				break;
			case R.id.Ll_experience:
					MobclickAgent.onEvent(ct, "jtyqu");
					Intent intent07=new Intent(ct,CurrentProductsActivity.class);
					ct.startActivity(intent07);
				break;
			case R.id.Bt_recharge:
					UserInfo users= BaseApplication.getApp().getUserInfo();
					// A null identify sends the user to open a real-name account; otherwise only
					// the recharge notice is shown.
					if(users.getIdentify()==null){
						MobclickAgent.onEvent(ct, "ekzrqkhu");
						Intent intent08=new Intent(ct,OpenRealNameAccountActivity.class);
						ct.startActivity(intent08);
					}else{
						MobclickAgent.onEvent(ct, "ekzljczu");
						rechargeDialog();
					}
				break;
		}
	}

	@Override
	public void observeValueChanged(Object changedObj) {
		// The instanceof test already rejects null. Objects of any other type are ignored.
		if(changedObj!=null&&changedObj instanceof UserAccount){
			refreshAccount((UserAccount) changedObj);
		}else if(changedObj!=null&&changedObj instanceof UserInfo){
			UserInfo user2=(UserInfo) changedObj;
			if(user2 != null && user2.getUid() > 0l ){
				accountText.setText("您好，"+user2.getMobile().substring(0, 3)+"****"+user2.getMobile().substring(7));
			}
		}
	}
	
	/** 充值说明 */
	private void rechargeDialog(){
	    	// Uses a single confirm button that only dismisses the dialog; the negative button is
	    	// hidden.
	    	final CustomDialog dialog = new CustomDialog(ct);
	    	dialog.setTitle("提示");
			dialog.setContent("请通过示例平台PC端进行充值操作\n网址:www.portal.example");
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
	
}
