/*
 * Collects a real name and an 18-digit ID card number, checks both, then opens a YeepayFragment in
 * SIGNIN mode. loadView inflates the layout, injects the two inputs and routes the bar and
 * open-button clicks to processClick. It also adds a watcher that upper-cases a trailing x in the
 * ID field as the user types. processClick stops at the first failed check and shows a toast. Only
 * when every check passes does it log an analytics event and add the fragment with the entered
 * values.
 */
package com.melrotec.Activity.Account.Security;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melrotec.Activity.Account.FundHistory.YeepayFragment;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.R;
import com.melrotec.Utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

public class OpenRealNameAccountActivity extends BaseActivity {

	/**
	 * Both inputs are filled by ViewUtils.inject, so they are null until loadView reaches that
	 * call.
	 */
	@ViewInject(R.id.Et_userName)
	private EditText userNameEdit;
	@ViewInject(R.id.Et_IDCard)
	private EditText holdcardEdit;
	private Button Bt_open;
	private RelativeLayout bar_Relative_Right;

	@Override
	protected View loadView() {
		View view = LinearLayout.inflate(ct,
				R.layout.activity_open_realnameaccount, null);
		ViewUtils.inject(this, view);
		setRootViewId(R.id.fl_main);
		TextView titleText = (TextView) view.findViewById(R.id.bar_Tv_Title);
		titleText.setText("资金托管账户");

		RelativeLayout backLayout = (RelativeLayout) view
				.findViewById(R.id.bar_Relative_Left);
		backLayout.setOnClickListener(this);

		ImageView imageV = (ImageView) view.findViewById(R.id.bar_Imgv_Left);
		imageV.setImageResource(R.drawable.button_back);

		
		bar_Relative_Right = (RelativeLayout) view
				.findViewById(R.id.bar_Relative_Right);
		bar_Relative_Right.setOnClickListener(this);
		
		Bt_open = (Button) view.findViewById(R.id.Bt_open);
		Bt_open.setOnClickListener(this);
		
		// Upper-case a trailing "x" in the ID card number
		holdcardEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Guards the empty case, where there is no last character to take.
				if (s != null && s.length() > 0) {
					String str = s.subSequence(s.length() - 1, s.length()).toString();
					// Only a lower-case x at the end triggers this, e.g. "12345x" becomes
					// "12345X". setText re-enters this method, but the last character is then "X",
					// so it does not fire a second time.
					if (str.equals("x")) {
						holdcardEdit.setText(s.toString().toUpperCase());
						// Moves the cursor back to the end after the text is replaced.
						Selection.setSelection(holdcardEdit.getText(), holdcardEdit.length());
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {

	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.bar_Relative_Left:
			finish();
			break;
		case R.id.Bt_open:
			String userName = userNameEdit.getText().toString();
			String holdcard = holdcardEdit.getText().toString();
			// An empty name is rejected before the format check, so the user gets the more
			// specific prompt.
			if (userName != null && userName.length() > 0) {
				
			} else {
				showToast("请输入您的姓名");
				return;
			}
			if (!StringUtil.isValidName(userName)) {
				showToast("您输入的姓名不正确，\n请重新输入");
				return;
			}
			// Checks an upper-cased copy, so a lower-case final x would still pass here. The
			// fragment receives holdcard exactly as it stands in the field.
			if (!StringUtil.validId18(holdcard.toUpperCase())) {
				showToast("您输入的身份证号不正确，\n请重新输入");
				return;
			} else {
				MobclickAgent.onEvent(ct, "jkttju");
				YeepayFragment fragment = new YeepayFragment();
				// The fragment gets its mode and data through public fields, which are set before
				// addFragment hands it over.
				fragment.payType = YeepayFragment.SIGNIN;
				fragment.realName = userName;
				fragment.holdCard = holdcard;
				addFragment(fragment, "YeepayFragment", true);
			}
			break;

		default:
			break;
		}
	}
}
