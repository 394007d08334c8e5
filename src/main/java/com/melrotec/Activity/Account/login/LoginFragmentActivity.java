/*
 * Runs the login screen. Two fields feed a TextWatcher that enables the login button, loginLogic
 * validates the input, and loginRequest sends the phone number with an MD5 password hash through
 * UserService. On success the returned user data is stored in BaseApplication, a FINANCE_ACCOUNT
 * broadcast goes out, and the activity finishes with RESULT_OK. The register and forgot-password
 * links open fragments from this activity.
 */
package com.melrotec.Activity.Account.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melrotec.Bean.JsonResult;
import com.melrotec.Bean.UserInfo;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseApplication;
import com.melrotec.HttpServer.Service.UserService;
import com.melrotec.R;
import com.melrotec.SpecialView.ClearEditText;
import com.melrotec.Utils.GsonUtils;
import com.melrotec.Utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * @description:登录
 */
public class LoginFragmentActivity extends BaseActivity implements
		View.OnClickListener
{
	@ViewInject(R.id.Edit_username)
	private ClearEditText userNameEdit;
	@ViewInject(R.id.Edit_password)
	private ClearEditText passwordEdit;
	@ViewInject(R.id.Bt_login)
	private Button bt_Login;
	@ViewInject(R.id.Tv_register)
	private TextView registerTv;
	@ViewInject(R.id.Tv_forgetPassword)
	private TextView forgetPasswordTv;

	private myTextWhatch tw;

	private UserService userService;

	@Override
	protected View loadView()
	{
		View view = LayoutInflater.from(ct).inflate(
				R.layout.fragmentactivity_login, null);
		ViewUtils.inject(this, view);
		setRootViewId(R.id.fl_main);
		TextView Tv_Title = (TextView) view.findViewById(R.id.bar_Tv_Title);
		Tv_Title.setText("登录");
		bt_Login.setOnClickListener(this);
		registerTv.setOnClickListener(this);
		forgetPasswordTv.setOnClickListener(this);
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState)
	{
		// One watcher serves both fields, so editing either one re-checks both.
		tw = new myTextWhatch();
		userNameEdit.addTextChangedListener(tw);
		passwordEdit.addTextChangedListener(tw);
	}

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
			// The button is enabled only when both trimmed fields are non-empty; a password of
			// only spaces keeps it disabled.
			if (userNameEdit.getText().toString().trim().length() > 0
					&& passwordEdit.getText().toString().trim().length() > 0)
			{
				if (userNameEdit.getText().toString().trim().length() > 0
						&& passwordEdit.getText().toString().trim().length() > 0)
				{
					bt_Login.setEnabled(true);
					bt_Login.setBackgroundResource(R.drawable.button_gray_color);
				}
			}
			else
			{
				bt_Login.setEnabled(false);
				bt_Login.setBackgroundResource(R.drawable.button_gray);
			}
		}
	}

	@Override
	protected void onPause()
	{
		// Uses the same key as onResume so the analytics page view is closed.
		MobclickAgent.onPageEnd("idlp");
		super.onPause();
	}

	@Override
	public void onResume()
	{
		MobclickAgent.onPageStart("idlp");
		super.onResume();
	}

	private void loginRequest(String userName, String password)
	{
		if (userService == null)
			userService = new UserService(ct);
		showProgressDialog("");
		userService.login(userName, password,
				new Response.Listener<JsonResult>()
				{
					public void onResponse(JsonResult jsonObj)
					{
						// A null result falls to the else branch, which shows nothing but still
						// closes the dialog.
						if (jsonObj != null && jsonObj.getErrorCode() == 0)
						{
							Gson gson = new Gson();
							// If the conversion yields null, the stored user is left unchanged,
							// but the broadcast, result and finish still happen.
							UserInfo users = GsonUtils.changeGsonToBean(gson,
									jsonObj.getData(), UserInfo.class);
							if (users != null)
								BaseApplication.getApp().setUser(users);

							Intent mIntent = new Intent();
							// The broadcast is sent before setResult and finish, so its receivers
							// learn of the login whether or not a caller reads the result.
							mIntent.setAction("FINANCE_ACCOUNT");
							ct.sendBroadcast(mIntent);

							LoginFragmentActivity.this.setResult(RESULT_OK);
							LoginFragmentActivity.this.finish();
						}
						else
						{
							if (jsonObj != null && jsonObj.getErrorMessage() != null)
								showToast(jsonObj.getErrorMessage());
						}
						closeProgressDialog();
					}
				}, new Response.ErrorListener()
				{
					public void onErrorResponse(VolleyError error)
					{
						// Only 408 and 404 show the network message; other failures just close the
						// dialog.
						if (error != null && error.networkResponse != null)
						{
							if (error.networkResponse.statusCode == 408)
							{
								showToast(ct.getResources().getString(
										R.string.network_error));
							}
							else if (error.networkResponse.statusCode == 404)
							{
								showToast(ct.getResources().getString(
										R.string.network_error));
							}
						}
						closeProgressDialog();
					}
				});
	}

	/**
	 * @description:登录逻辑判断
	 */
	protected void loginLogic()
	{
		String userName = userNameEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString().trim();

		// Checks run in order and only the first failure is shown. "1381234567" with a valid
		// password fails the 11-character rule, and a 5-character password fails the 6 to 18
		// range. Because of trim, surrounding spaces never count toward either length.
		if (userName == null || userName.length() <= 0)
		{
			showToast("请输入您的手机号");
		}
		else if (password == null || password.length() <= 0)
		{
			showToast("请输入登录密码");
		}
		else if (userName.length() != 11)
		{
			showToast("手机号必须为11位数字；（手机号码不足11位,或是输入了其他信息）");
		}
		else if (password.length() < 6 || password.length() > 18)
		{
			showToast("请输入6~18位登录密码");
		}
		else
		{
			// The password is hashed before sending, as the reset flow in ForgetPasswordFragment
			// also sends an MD5 hash.
			loginRequest(userName, StringUtil.md5(password));
		}
	}

	@Override
	protected void processClick(View v)
	{
		int viewId = v.getId();
		// 关闭当前页面
		if (viewId == R.id.bar_Relative_Right)
		{
			finish();
		}
		// 点击登录按钮的时候
		else if (viewId == R.id.Bt_login)
		{
			loginLogic();
		}
		else if (viewId == R.id.Tv_register)
		{
			// Each link logs its own analytics event, then opens its fragment under a tag named
			// after the fragment class.
			MobclickAgent.onEvent(ct, "jzcu");
			RegisterFragment fragment = new RegisterFragment();
			addFragment(fragment, "RegisterFragment", true);
		}
		else if (viewId == R.id.Tv_forgetPassword)
		{
			MobclickAgent.onEvent(ct, "idlwu");
			ForgetPasswordFragment fragment = new ForgetPasswordFragment();
			addFragment(fragment, "ForgetPasswordFragment", true);
		}
	}
}
