/*
 * Runs a forgot-password screen. The user enters an 11-digit phone number, asks for a verification
 * code of one of two types (TEXT = 0, MOBILE = 1), then submits the code with a new password. A
 * TextWatcher enables the send-code button by number length, and a shared 60-second CountDownTimer
 * locks that button after each request; failed replies reset the timer at once. Input is validated
 * before any request: codes go out through CommonService and the MD5-hashed password through
 * UserService. initView must bind the views before initData attaches the watcher and builds the
 * timer.
 */
package com.melrotec.Activity.Account.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melrotec.Bean.JsonResult;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseFragment;
import com.melrotec.HttpServer.Service.CommonService;
import com.melrotec.HttpServer.Service.UserService;
import com.melrotec.R;
import com.melrotec.SpecialView.ClearEditText;
import com.melrotec.Utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * @description:忘记密码界面
 */
public class ForgetPasswordFragment extends BaseFragment
{
	@ViewInject(R.id.Edit_mobile)
	private ClearEditText Edit_mobile;
	@ViewInject(R.id.Edit_verifyCode)
	private ClearEditText verifyCodeEdit;
	@ViewInject(R.id.Edit_newPassword)
	private ClearEditText newPasswordEdit;
	@ViewInject(R.id.Bt_sendVerifyCode)
	private Button bt_sendVerifyCode;
	@ViewInject(R.id.Bt_mobileVerify)
	private Button mobileVerifyButton;
	@ViewInject(R.id.Bt_textVerify)
	private Button textVerifyButton;
	@ViewInject(R.id.Relative_verifyCode_more)
	private RelativeLayout verifyLayout;

	/**
	 * These type codes are passed straight to CommonService.getVerifyCode; the first send-code
	 * click always uses TEXT.
	 */
	public final int MOBILE = 1;
	public final int TEXT = 0;
	private UserService userService;
	private CommonService commonService;
	private myTextWhatch tw;
	private CountDownTimer timer;
	/**
	 * Stays true until the first code request passes validation; after that the send-code button
	 * opens the choice layout instead of requesting directly.
	 */
	private boolean isFirstGetVerify = true;

	public class myTextWhatch implements TextWatcher
	{
		@Override
		public void afterTextChanged(Editable s)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
			// Only an exact 11-character trimmed number enables sending, so both 10 and 12 digits
			// disable the button. The check reads Edit_mobile rather than s; that works because
			// the watcher is attached only to that field.
			if (Edit_mobile.getText().toString().trim().length() != 11)
			{
				bt_sendVerifyCode.setEnabled(false);
				bt_sendVerifyCode
						.setBackgroundResource(R.drawable.button_forget_verify);
			}
			else if (Edit_mobile.getText().toString().trim().length() == 11)
			{
				bt_sendVerifyCode.setEnabled(true);
				bt_sendVerifyCode
						.setBackgroundResource(R.drawable.button_login_gray);
			}
		}
	}

	@Override
	protected View initView(LayoutInflater layoutInflater, ViewGroup container)
	{
		View view = layoutInflater.inflate(R.layout.fragment_forgetpassword,
				null);
		// Binds the @ViewInject fields; mobileVerifyButton, textVerifyButton and verifyLayout are
		// set only here, so injection must come before their listeners are attached below.
		ViewUtils.inject(this, view);

		TextView titleTv = (TextView) view.findViewById(R.id.bar_Tv_Title);
		titleTv.setText("忘记密码");

		RelativeLayout backLayout = (RelativeLayout) view
				.findViewById(R.id.bar_Relative_Left);
		backLayout.setOnClickListener(this);
		ImageView backImageView = (ImageView) view
				.findViewById(R.id.bar_Imgv_Left);
		backImageView.setImageResource(R.drawable.button_back);

		RelativeLayout submitLayout = (RelativeLayout) view
				.findViewById(R.id.bar_Relative_Right);
		submitLayout.setOnClickListener(this);
		TextView submitTextView = (TextView) view
				.findViewById(R.id.bar_Tv_Right);
		submitTextView.setVisibility(View.VISIBLE);
		submitTextView.setText("提交");

		bt_sendVerifyCode = (Button) view.findViewById(R.id.Bt_sendVerifyCode);
		bt_sendVerifyCode.setOnClickListener(this);
		// Starts disabled until the watcher sees an 11-character number.
		bt_sendVerifyCode.setEnabled(false);

		Edit_mobile = (ClearEditText) view.findViewById(R.id.Edit_mobile);
		mobileVerifyButton.setOnClickListener(this);
		textVerifyButton.setOnClickListener(this);
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState)
	{
		tw = new myTextWhatch();
		Edit_mobile.addTextChangedListener(tw);
		// 60000 ms in total with 1000 ms ticks, so the label counts down in whole seconds; onTick
		// disables the button again on every tick, keeping it locked for the full count.
		timer = new CountDownTimer(60000, 1000)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
				bt_sendVerifyCode.setText((millisUntilFinished / 1000)
						+ "秒后重发");
				bt_sendVerifyCode.setEnabled(false);
			}

			@Override
			public void onFinish()
			{
				bt_sendVerifyCode.setText("重新获取");
				bt_sendVerifyCode.setEnabled(true);
			}
		};
	}

	/**
	 * @description:忘记密码逻辑判断
	 */
	protected void forgetPasswordLogic()
	{
		String mobile = Edit_mobile.getText().toString().trim();
		String verifyCode = verifyCodeEdit.getText().toString().trim();
		String newPassword = newPasswordEdit.getText().toString().trim();

		// Checks run in order and only the first failure is shown; for example, a valid number
		// with an empty code reports only the missing code.
		if (mobile.length() != 11)
		{
			showToast("手机号码必须为11位数字");
		}
		else if (verifyCode == null || verifyCode.length() <= 0)
		{
			showToast("请输入验证码");
		}
		else if (newPassword == null || newPassword.length() <= 0)
		{
			showToast("请输入新的登录密码");
		}
		else if (newPassword.length() < 6 || newPassword.length() > 18)
		{
			showToast("登录密码应为6-18位字符，包括英文字母、数字或符号");
		}
		else if (!isPassWord(newPassword))
		{
			showToast("登录密码应为6-18位字符，包括英文字母、数字或符号");
		}
		else if (newPassword.indexOf(" ") != -1)
		{
			// trim has already removed leading and trailing spaces, so this only catches spaces
			// inside the password.
			showToast("密码不能包含空格");
		}
		else
		{
			((BaseActivity) ct).setNoJump(true);
			// Only the MD5 hash of the new password is sent, never the typed text.
			forgetPasswordRequest(mobile, StringUtil.md5(newPassword),
					verifyCode);
		}
	}

	/**
	 * Returns true only when the password has at least one non-digit and at least one non-letter
	 * character. For "abc123", stripping digits leaves "abc" and stripping letters leaves "123",
	 * so it passes; "123456" and "abcdef" each fail one of the two strips.
	 */
	protected static boolean isPassWord(String pass)
	{
		String tmp = pass.replaceAll("\\d+", "");
		if (tmp.length() > 0)
		{
			tmp = pass.replaceAll("[a-zA-Z]", "");
			if (tmp.length() > 0)
			{
				return true;
			}
		}
		return false;
	}

	private void forgetPasswordRequest(String mobile, String newPassword,
			String verifyCode)
	{
		// The dialog is closed in both listeners, on success and on failure.
		showProgressDialog(null);
		if (userService == null)
			userService = new UserService(ct);
		userService.resetPassword(mobile, newPassword, verifyCode,
				new Response.Listener<JsonResult>()
				{
					public void onResponse(JsonResult jsonObj)
					{
						if (jsonObj.getErrorCode() == 0)
						{
							showToast("密码重置完成");
							closeFragment();
						}
						else
						{
							// cancel alone does not fire onFinish, so it is called directly to
							// restore the "重新获取" label and enable the button right away.
							timer.cancel();
							timer.onFinish();
							if (jsonObj.getErrorMessage() != null)
								showToast(jsonObj.getErrorMessage());
						}
						closeProgressDialog();
					}
				}, new Response.ErrorListener()
				{
					public void onErrorResponse(VolleyError error)
					{
						closeProgressDialog();
						timer.cancel();
						timer.onFinish();
						// Only a 408 status shows a message; other network errors close the dialog
						// and reset the timer silently.
						if (error != null && error.networkResponse != null
								&& error.networkResponse.statusCode == 408)
						{
							showToast(ct.getResources().getString(
									R.string.network_error));
						}
					}
				});
	}

	/**
	 * @description:获取验证码
	 */
	protected boolean getVerifyCodeLogic(int type)
	{
		boolean res = false;
		// Unlike forgetPasswordLogic, this reads the number untrimmed before StringUtil validates
		// it.
		String mobile = Edit_mobile.getText().toString();
		if (mobile == null || mobile.length() <= 0)
		{
			showToast("请输入手机号");
		}
		else if (!StringUtil.isTelephoneNumber(mobile))
		{
			showToast("请输入正确的手机号");
		}
		else
		{
			// The countdown starts before the request, so the button locks at once and a failed
			// reply unlocks it. Returns true only when a request was sent, and processClick uses
			// that to move its state forward.
			timer.start();
			getVerifyCodeRequest(mobile, type);
			res = true;
		}
		return res;
	}

	private void getVerifyCodeRequest(String mobile, int type)
	{
		if (commonService == null)
			commonService = new CommonService(ct);
		commonService.getVerifyCode(type, "forgotPassword", mobile,
				new Response.Listener<JsonResult>()
				{
					public void onResponse(JsonResult jsonObj)
					{
						if (jsonObj.getErrorCode() == 0)
						{
							showToast("验证码已发送");
						}
						else
						{
							timer.cancel();
							timer.onFinish();
							if (jsonObj.getErrorMessage() != null)
								showToast(jsonObj.getErrorMessage());
						}
					}
				}, new Response.ErrorListener()
				{
					public void onErrorResponse(VolleyError error)
					{
						// Unlike the reset request, only a 408 resets the countdown here; any
						// other network error leaves the button locked until the timer runs out.
						if (error != null && error.networkResponse != null
								&& error.networkResponse.statusCode == 408)
						{
							timer.cancel();
							timer.onFinish();
							showToast(ct.getResources().getString(
									R.string.network_error));
						}
					}
				});
	}

	private void closeFragment()
	{
		// Cancelling stops onTick from writing to the button after the fragments are removed.
		if (timer != null)
			timer.cancel();
		((Activity) ct).runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				((BaseActivity) ct).removeAllFragment();
			}
		});
	}

	@Override
	protected void processClick(View v)
	{
		int viewId = v.getId();

		if (viewId == R.id.bar_Relative_Left)
		{
			closeFragment();
		}
		else if (viewId == R.id.bar_Relative_Right)
		{
			forgetPasswordLogic();
		}
		else if (viewId == R.id.Bt_sendVerifyCode)
		{
			// If validation fails, the flag stays true and the next click tries a TEXT request
			// again. Once one succeeds, later clicks show the layout that offers both code types.
			if (isFirstGetVerify && getVerifyCodeLogic(TEXT))
			{
				isFirstGetVerify = false;
			}
			else if (!isFirstGetVerify)
			{
				verifyLayout.setVisibility(View.VISIBLE);
			}
		}
		else if (viewId == R.id.Bt_mobileVerify
				|| viewId == R.id.Bt_textVerify)
		{
			// Defaults to TEXT and switches to MOBILE only for Bt_mobileVerify; the choice layout
			// hides only when a request is actually sent.
			int type = TEXT;
			if (viewId == R.id.Bt_mobileVerify)
				type = MOBILE;

			if (getVerifyCodeLogic(type))
				verifyLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume()
	{
		// Start and end use the same key, so the analytics page view pairs up with onPause.
		MobclickAgent.onPageStart("idlwp");
		super.onResume();
	}

	@Override
	public void onPause()
	{
		MobclickAgent.onPageEnd("idlwp");
		super.onPause();
	}
}
