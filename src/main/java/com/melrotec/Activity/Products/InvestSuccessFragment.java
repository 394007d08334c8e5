/*
 * Shows the investment success screen and broadcasts the "FINANCE_ACCOUNT" action once its data
 * loads. The confirm button switches MainActivity to its account page and then opens the invest
 * history screen on top of it.
 */
package com.melrotec.Activity.Products;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.melrotec.Activity.Account.InvestHistory.InvestHistoryActivity;
import com.melrotec.Activity.Guide.MainActivity;
import com.melrotec.Framework.BaseFragment;
import com.melrotec.R;
import com.umeng.analytics.MobclickAgent;

public class InvestSuccessFragment extends BaseFragment {

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater
				.inflate(R.layout.fragment_invest_success, null);
		ViewUtils.inject(this, view);
		TextView barTitle = (TextView) view.findViewById(R.id.bar_Tv_Title);
		barTitle.setText("投资成功");
		view.findViewById(R.id.Bt_submit).setOnClickListener(this);
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// The broadcast is sent as soon as the fragment initialises, before any tap, to whatever
		// receivers are registered for that action.
		Intent mIntent = new Intent();
		mIntent.setAction("FINANCE_ACCOUNT");
		ct.sendBroadcast(mIntent);
	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart("ekztzcgp"); // 统计页面
		super.onResume();
	}
	
	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("ekztzcgp");
		super.onPause();
	}

	@Override
	protected void processClick(View v) {
		if (v.getId() == R.id.Bt_submit) {
			// The "PAGER_SELECTOR" broadcast carries MainActivity.ACCOUNT as its ACTION extra.
			// CLEAR_TOP then finishes any activities above an existing MainActivity in the task,
			// and InvestHistoryActivity is started last so that it lands above MainActivity.
			Intent mIntent = new Intent();
			mIntent.putExtra("ACTION", MainActivity.ACCOUNT);
			mIntent.setAction("PAGER_SELECTOR");
			ct.sendBroadcast(mIntent);
			Intent intent = new Intent(ct, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			MobclickAgent.onEvent(ct, "ekztzcku");
			Intent investIntent = new Intent(ct, InvestHistoryActivity.class);
			startActivity(investIntent);
		}
	}
}
