/*
 * Shows a detail screen for the UserAccount cached by the application. loadView inflates and
 * injects the views and wires the back button in the title bar. initData fills each amount field
 * and builds a colour-to-degrees map for the pie chart. When no account is cached, the fields keep
 * their inflated contents and no chart data is set. onResume and onPause bracket the page for
 * analytics timing under the same page name.
 */
package com.melrotec.Activity.Account;

import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melrotec.Bean.UserAccount;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseApplication;
import com.melrotec.R;
import com.melrotec.SpecialView.PieChartView;
import com.melrotec.Utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的资产
 *
 */
public class MyAssetsActivity extends BaseActivity{
	
	@ViewInject(value = R.id.View_pie)
	private PieChartView pieView;
	
	/** 资产总额 */
	@ViewInject(value = R.id.Tv_totalAmount)
	private TextView totalAmountText;

	/** 短期投资*/
	@ViewInject(value = R.id.Tv_shortInvest)
	private TextView shortInvestText;
	/** 中期投资*/
	@ViewInject(value = R.id.Tv_middleInvest)
	private TextView middleInvestText;
	/** 长期投资*/
	@ViewInject(value = R.id.Tv_longInvest)
	private TextView longInvestText;
	/** 可用金额*/
	@ViewInject(value = R.id.Tv_availableInvest)
	private TextView availableText;
	
	/** 投资总收益*/
	@ViewInject(value = R.id.Tv_totalProfit)
	private TextView totalProfitText;
	
	/** 已获收益*/
	@ViewInject(value = R.id.Tv_profit)
	private TextView profitText;

	/** 预计收益*/
	@ViewInject(value = R.id.Tv_preProfit)
	private TextView preProfitText;
	/** 冻结金额*/
	@ViewInject(value = R.id.Tv_freezeAmountt)
	private TextView Tv_freezeAmountt;
	
	
	/** 活期金额*/
	@ViewInject(value = R.id.Tv_currentInvest)
	private TextView currentAmountText;
	@Override
	protected View loadView() {
		// ViewUtils.inject must run before initData, because initData writes to every injected
		// field.
		View view=LinearLayout.inflate(ct,R.layout.activity_myassets, null);
		ViewUtils.inject(this, view);

		TextView title=(TextView) view.findViewById(R.id.bar_Tv_Title);
		title.setText("资产详情");
		RelativeLayout back=(RelativeLayout) view.findViewById(R.id.bar_Relative_Left);
		back.setOnClickListener(this);
		ImageView backImgv=(ImageView) view.findViewById(R.id.bar_Imgv_Left);
		backImgv.setImageResource(R.drawable.button_back);

		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		UserAccount account = BaseApplication.getApp().getAccount();
		if (null != account) {
			// The total shown here is totalAmount plus quickAmount, the same sum AccountPage
			// displays.
			totalAmountText.setText(StringUtil.formatLocalCurrency(account.getTotalAmount()+account.getQuickAmount()));
			shortInvestText.setText(StringUtil.formatLocalCurrency(account.getShortFinancialAmount()));
			middleInvestText.setText(StringUtil.formatLocalCurrency(account.getMiddleFinancialAmount()));
			longInvestText.setText(StringUtil.formatLocalCurrency(account.getLongFinancialAmount()));
			availableText.setText(StringUtil.formatLocalCurrency(account.getAvailableAmount()));

			// Total profit is the expected profit plus the profit already earned. For example, 30
			// plus 70 shows 100.
			totalProfitText.setText(StringUtil.formatLocalCurrency(account.getExpectProfit()+account.getTotalProfit()));
			profitText.setText(StringUtil.formatLocalCurrency(account.getTotalProfit()));
			preProfitText.setText(StringUtil.formatLocalCurrency(account.getExpectProfit()));
			Tv_freezeAmountt.setText(StringUtil.formatLocalCurrency(account.getFreezeAmount()));
			currentAmountText.setText(StringUtil.formatLocalCurrency(account.getQuickAmount()));
			SparseIntArray data = new SparseIntArray();
			// Each slice is its amount's share of totalAmount plus quickAmount, scaled to 360
			// degrees and rounded up. With a base of 1000, a short amount of 250 gives 90 and an
			// amount of 1 gives 1. Because of the rounding up, any non-zero amount gets at least
			// one degree, and the slices together can exceed 360 by up to one degree each.
			int shortInvest = (int) Math.ceil((account.getShortFinancialAmount() / (account.getTotalAmount()+account.getQuickAmount())) * 360);
			int middleInvest = (int) Math.ceil((account.getMiddleFinancialAmount() / (account.getTotalAmount()+account.getQuickAmount())) * 360);
			int longInvest = (int) Math.ceil((account.getLongFinancialAmount() / (account.getTotalAmount()+account.getQuickAmount())) * 360);
			int current = (int) Math.ceil((account.getQuickAmount() / (account.getTotalAmount()+account.getQuickAmount())) * 360);
			
			int freezeAmount=(int) Math.ceil((account.getFreezeAmount() / (account.getTotalAmount()+account.getQuickAmount())) * 360);
			int banlance = (int) Math.ceil((account.getAvailableAmount() / (account.getTotalAmount()+account.getQuickAmount())) * 360);
			// The map is keyed by the resolved colour int. If two of these colour resources
			// resolve to the same value, the later put replaces the earlier slice.
			data.put(getResources().getColor(R.color.color_currentYellow), current);
			data.put(getResources().getColor(R.color.color_short), shortInvest);
			data.put(getResources().getColor(R.color.color_middle), middleInvest);
			data.put(getResources().getColor(R.color.color_longger), longInvest);
			data.put(getResources().getColor(R.color.color_available), banlance);
			data.put(getResources().getColor(R.color.color_frozy), freezeAmount);
			
			pieView.setData(data, false);
		}
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.bar_Relative_Left:
			// The back area in the title bar closes this screen.
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		// The page name here must match the one passed to onPageEnd in onPause, so the analytics
		// timing pairs up.
		MobclickAgent.onPageStart("jyep");
		super.onResume();
	}
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("jyep");
		super.onPause();
	}
}
