/*
 * Shows the withdrawal success page and broadcasts FINANCE_ACCOUNT as soon as initData runs, with
 * no delay, unlike the recharge result page. The back area and the complete button both finish the
 * host activity, and complete logs an analytics event first. Page-view tracking starts in onResume
 * and ends in onPause under one page name.
 */
package com.melrotec.Activity.Account.FundHistory;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseFragment;
import com.melrotec.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * @注释 提现成功页面
 *
 */
public class WithdrawSuccessFragment extends BaseFragment {

	@ViewInject(R.id.Bt_complete)
	private Button withdrawButton;

	/**
	 * 初始化布局
	 */
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		View view = LinearLayout.inflate(ct,
				R.layout.activity_withdraw_success, null);
		// withdrawButton is an @ViewInject field, so it stays null until this call; setting its
		// listener below depends on this order.
		ViewUtils.inject(this, view);

		((TextView) view.findViewById(R.id.bar_Tv_Title)).setText("提现成功");

		RelativeLayout backLayout = (RelativeLayout) view
				.findViewById(R.id.bar_Relative_Left);
		backLayout.setOnClickListener(this);

		ImageView backImg = (ImageView) view.findViewById(R.id.bar_Imgv_Left);
		backImg.setImageResource(R.drawable.button_back);

		withdrawButton.setOnClickListener(this);

		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// The broadcast carries only the action, with no extras.
		Intent mIntent = new Intent();
		mIntent.setAction("FINANCE_ACCOUNT");
		ct.sendBroadcast(mIntent);

	}

	@Override
	protected void processClick(View v) {

		int id = v.getId();

		// 当前对象销毁
		if (id == R.id.bar_Relative_Left) {
			((BaseActivity) ct).finish();
		}
		// 完成
		else if (id == R.id.Bt_complete) {
			// Only the complete button logs this event; back finishes without it.
			MobclickAgent.onEvent(ct,"otxoverp");
			((BaseActivity) ct).finish();
		}
	}

	/**
	 * 统计 Fragment界面（页面）
	 */
	@Override
	public void onResume() {
		MobclickAgent.onPageStart("otxcgp");
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("otxcgp");
		super.onPause();
	}

}
