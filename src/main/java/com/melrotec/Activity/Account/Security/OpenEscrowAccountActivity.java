/*
 * Collects a real name and an 18-digit ID card number to open a fund escrow account, then starts a
 * YeepayFragment in the SIGNIN mode with both values. When the stored user info already has both a
 * real name and an ID, the fields are filled and locked, and the submit item is hidden and
 * disabled. The activity registers as an observer under keys 1 and 0 in loadView and removes both
 * in onDestroy. Umeng page timing starts in onResume and ends in onPause.
 */
package com.melrotec.Activity.Account.Security;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melrotec.Activity.Account.FundHistory.YeepayFragment;
import com.melrotec.Bean.UserAccount;
import com.melrotec.Bean.UserInfo;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseApplication;
import com.melrotec.Framework.Observer;
import com.melrotec.R;
import com.melrotec.Utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 开通资金托管账户
 */
public class OpenEscrowAccountActivity extends BaseActivity implements Observer {

	@ViewInject(R.id.Et_userName)
	private EditText userNameEdit;// 姓名
	@ViewInject(R.id.Et_IDCard)
	private EditText holdcardEdit; // 身份证号码
	private RelativeLayout bar_Relative_Right; // 提交
	private TextView commitTextView;
	private UserInfo userInfo;

	@Override
	protected View loadView() {
		View view = LinearLayout.inflate(ct, R.layout.fragment_open_escrowaccount, null);
		ViewUtils.inject(this, view);
		setRootViewId(R.id.fl_main);
		((TextView) view.findViewById(R.id.bar_Tv_Title)).setText("资金托管账户");
		RelativeLayout backLayout = (RelativeLayout) view.findViewById(R.id.bar_Relative_Left);
		backLayout.setOnClickListener(this);
		((ImageView) view.findViewById(R.id.bar_Imgv_Left)).setImageResource(R.drawable.button_back);
		bar_Relative_Right = (RelativeLayout) view.findViewById(R.id.bar_Relative_Right);
		bar_Relative_Right.setOnClickListener(this);

		commitTextView = (TextView) view.findViewById(R.id.bar_Tv_Right);
		commitTextView.setVisibility(View.VISIBLE);
		commitTextView.setTextSize(18f);
		commitTextView.setTextColor(getResources().getColor(R.color.color_text_description_03));
		commitTextView.setText("提交");

		// 添加监听
		BaseApplication.getApp().addObserver(this, 1);
		// These registrations are paired with removeObserver calls that use the same keys in
		// onDestroy.
		BaseApplication.getApp().addObserver(this, 0);
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		userInfo = BaseApplication.getApp().getUserInfo();
		// Both the ID and the real name must be non-null. If either one is missing, both fields
		// stay editable and submit stays available.
		if (userInfo != null && userInfo.getIdentify() != null && userInfo.getRealName() != null) {
			userNameEdit.setText(userInfo.getRealName());
			// Both focus flags are cleared so the field cannot be edited by key or by touch.
			userNameEdit.setFocusable(false);
			userNameEdit.setFocusableInTouchMode(false);
			holdcardEdit.setText(userInfo.getIdentify());
			holdcardEdit.setFocusable(false);
			holdcardEdit.setFocusableInTouchMode(false);
			commitTextView.setVisibility(View.GONE);
			// Disabling the bar item stops its clicks from reaching the submit branch of
			// processClick.
			bar_Relative_Right.setEnabled(false);
		}
	}

	@Override
	protected void processClick(View v) {
		String userName, holdcard;
		switch (v.getId()) {
			case R.id.bar_Relative_Left:
				finish();
				break;
			case R.id.bar_Relative_Right:
				// The text is not trimmed, so leading or trailing spaces are passed on to
				// StringUtil.isValidName and validId18.
				userName = userNameEdit.getText().toString();
				holdcard = holdcardEdit.getText().toString();
				// The checks run in a fixed order: empty name, then invalid name, then invalid ID.
				// Only the first failure is toasted.
				if (userName == null || userName.length() <= 0) {
					showToast("请输入您的姓名");
				} else if (!StringUtil.isValidName(userName)) {
					showToast("请输入真实姓名");
				} else if (!StringUtil.validId18(holdcard)) {
					showToast("身份证号格式错误");
				} else {
					// The analytics event is logged only after every check passes and before the
					// fragment is added.
					MobclickAgent.onEvent(ct, "jkttju");
					YeepayFragment yeepayFragment = new YeepayFragment();
					yeepayFragment.payType = YeepayFragment.SIGNIN;
					yeepayFragment.realName = userName;
					yeepayFragment.holdCard = holdcard;
					addFragment(yeepayFragment, "YeepayFragment", true);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onResume() {
		// Paired with onPageEnd for the same page name in onPause.
		MobclickAgent.onPageStart("jktzjtgp");
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("jktzjtgp");
		super.onPause();
	}

	@Override
	public void observeValueChanged(Object changedObj) {
		if (changedObj != null && changedObj instanceof UserAccount) {

		} else if (changedObj != null && changedObj instanceof UserInfo) {

		} else {

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This removes both observers registered in loadView, so the application no longer calls
		// this destroyed activity.
		BaseApplication.getApp().removeObserver(this, 1);
		BaseApplication.getApp().removeObserver(this, 0);

	}

}
