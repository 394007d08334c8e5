/*
 * Shows the result screen after an escrow account is opened or, when type is MODIFY, after a
 * phone-number change request. The host sets type and bouns before initData runs. initView builds
 * the title bar and buttons, and initData fills the texts for the chosen mode. In the opening
 * mode, initData also broadcasts "FINANCE_USER" straight away. processClick sends a
 * "PAGER_SELECTOR" broadcast naming a main pager tab, then leaves the screen, while onResume and
 * onPause bracket page analytics.
 */
package com.melrotec.Activity.Account.Security;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melrotec.Activity.Guide.MainActivity;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseFragment;
import com.melrotec.R;
import com.umeng.analytics.MobclickAgent;

public class OpenEscrowAccountSuccessFragment extends BaseFragment {

	private TextView titleText;
	private Button Bt_financial;
	/**
	 * Set by ViewUtils.inject in initView rather than by findViewById, so it stays null until that
	 * call.
	 */
	@ViewInject(R.id.Tv_content)
	private TextView contentText;
	private TextView Tv_bouns;
	/**
	 * Read by both initData and processClick. Any value other than MODIFY, including the default
	 * 0, selects the escrow-opening flow.
	 */
	public int type;
	public static final int MODIFY = 1;
	/**
	 * Optional text for Tv_bouns; null shows an empty label.
	 */
	public String bouns;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_open_escrowaccount_success, null);
		// Must run before initData, which writes to contentText.
		ViewUtils.inject(this, view);
		titleText = (TextView) view.findViewById(R.id.bar_Tv_Title);
		titleText.setText("开通资金托管账户");

		RelativeLayout backLayout = (RelativeLayout) view
				.findViewById(R.id.bar_Relative_Left);
		backLayout.setOnClickListener(this);

		ImageView imageV = (ImageView) view.findViewById(R.id.bar_Imgv_Left);
		imageV.setImageResource(R.drawable.button_back);

		Bt_financial = (Button) view.findViewById(R.id.Bt_financial);
		Bt_financial.setOnClickListener(this);

		Tv_bouns = (TextView) view.findViewById(R.id.Tv_bouns);
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Uses titleText, contentText and Bt_financial, so it depends on initView having run
		// first.
		if (type == MODIFY) {
			titleText.setText("修改手机号");
			contentText.setText("修改申请成功");
			Bt_financial.setText("登录");
		} else {
			if (bouns != null) {
				Tv_bouns.setText(bouns);
			} else {
				Tv_bouns.setText("");
			}
			
			Intent mIntent = new Intent();
			mIntent.setAction("FINANCE_USER");// 存管开通成功发送广播
			ct.sendBroadcast(mIntent);
		}
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.bar_Relative_Left:
			((BaseActivity) ct).finish();
			break;
		case R.id.Bt_financial:
			// Both branches broadcast "PAGER_SELECTOR" with an ACTION extra. MODIFY picks the
			// ACCOUNT tab and finishes the host; the other branch picks PRODUCT and returns to
			// MainActivity.
			if (type == MODIFY) {
				Intent bIntent = new Intent();
				bIntent.putExtra("ACTION", MainActivity.ACCOUNT);
				bIntent.setAction("PAGER_SELECTOR");
				ct.sendBroadcast(bIntent);
				((BaseActivity) ct).finish();
			} else {
				Intent mIntent = new Intent();
				mIntent.putExtra("ACTION", MainActivity.PRODUCT);
				mIntent.setAction("PAGER_SELECTOR");
				ct.sendBroadcast(mIntent);
				MobclickAgent.onEvent(ct, "jlju");
				Intent intent =new Intent(ct,MainActivity.class);
				// CLEAR_TOP closes the activities above an existing MainActivity in the task
				// instead of stacking a new copy on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		// The page name matches the one in onPageEnd, so each start pairs with an end.
		MobclickAgent.onPageStart("jktcgp");
		super.onResume();
	}
	
	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("jktcgp");
		super.onPause();
	}

}
