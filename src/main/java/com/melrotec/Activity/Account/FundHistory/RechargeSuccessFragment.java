/*
 * Shows the recharge result page with back, continue-recharge and invest controls. After setup it
 * broadcasts FINANCE_ACCOUNT with a 1200 ms delay. Continue and back both finish the host
 * activity. Invest broadcasts a PAGER_SELECTOR request for MainActivity.PRODUCT and then brings
 * MainActivity forward. Page-view tracking starts in onResume and ends in onPause under the same
 * page name.
 */
package com.melrotec.Activity.Account.FundHistory;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.melrotec.Activity.Guide.MainActivity;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseFragment;
import com.melrotec.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * @注释 充值结果页面
 * 
 */

public class RechargeSuccessFragment extends BaseFragment {

	private Button Bt_continue_recharge;
	private Button Bt_invest;

	/**
	 * 初始化布局
	 */
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		View view = LinearLayout.inflate(ct,
				R.layout.activity_recharge_success, null);
		ViewUtils.inject(this, view);

		((TextView) view.findViewById(R.id.bar_Tv_Title)).setText("充值成功");

		RelativeLayout backLayout = (RelativeLayout) view
				.findViewById(R.id.bar_Relative_Left);
		backLayout.setOnClickListener(this);

		ImageView backImg = (ImageView) view.findViewById(R.id.bar_Imgv_Left);
		backImg.setImageResource(R.drawable.button_back);

		Bt_continue_recharge = (Button) view
				.findViewById(R.id.Bt_continue_recharge);
		Bt_continue_recharge.setOnClickListener(this);

		Bt_invest = (Button) view.findViewById(R.id.Bt_invest);
		Bt_invest.setOnClickListener(this);

		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// A Handler created with no arguments posts to the looper of the thread that calls
		// initData, so the broadcast runs there 1200 ms later.
		Handler hand = new Handler();
		hand.postDelayed(new Runnable() {
			public void run() {

				Intent mIntent = new Intent();
				mIntent.setAction("FINANCE_ACCOUNT");
				ct.sendBroadcast(mIntent);

			}
		}, 1200);

	}

	@Override
	protected void processClick(View v) {

		int id = v.getId();
		// 当前对象销毁
		if (id == R.id.bar_Relative_Left) {
			((BaseActivity) ct).finish();
		} else if (id == R.id.Bt_continue_recharge) // 继续充值按钮
		{
			// Continue-recharge only adds an analytics event before doing the same finish as back.
			MobclickAgent.onEvent(ct, "oczjxu");
			((BaseActivity) ct).finish();
		} else if (id == R.id.Bt_invest) // 前往投资
		{
			// The PAGER_SELECTOR broadcast carries the page to show. The start below uses
			// FLAG_ACTIVITY_CLEAR_TOP, so if MainActivity is already in the task, the activities
			// above it are closed.
			Intent mIntent = new Intent();
			mIntent.putExtra("ACTION", MainActivity.PRODUCT);
			mIntent.setAction("PAGER_SELECTOR");
			ct.sendBroadcast(mIntent);
			MobclickAgent.onEvent(ct, "oljtzu");
			Intent mainIntent = new Intent(ct, MainActivity.class);
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mainIntent);
		}
	}

	/**
	 * 统计 Fragment界面（页面）
	 */
	@Override
	public void onResume() {
		// onPageStart and onPageEnd use the same name, so each visit is counted as one start and
		// end pair.
		MobclickAgent.onPageStart("oczcgp");
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("oczcgp");
		super.onPause();
	}

}
