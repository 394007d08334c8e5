/*
 * Runs a phone-number sign-up screen. Text watchers enable the register button, and a 60-second
 * countdown throttles requests for a verification code. Input that passes validation goes to the
 * user service with the password MD5-hashed. Code and registration requests use Volley listeners
 * that report outcomes by toast. A successful registration stores the returned user, sets the
 * first-register flag and shows the congratulation view. That view calls back into this fragment,
 * which either forwards to the guide delegate or finishes the host activity.
 */
package com.melrotec.Activity.Account.login;

import android.content.Intent;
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
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melrotec.Activity.Account.InvestHistory.ZQInformationActivity;
import com.melrotec.Activity.Account.Security.OpenRealNameAccountActivity;
import com.melrotec.Activity.Guide.GuideActivity;
import com.melrotec.Bean.JsonResult;
import com.melrotec.Bean.UserInfo;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseApplication;
import com.melrotec.Framework.BaseFragment;
import com.melrotec.HttpServer.Service.CommonService;
import com.melrotec.HttpServer.Service.UserService;
import com.melrotec.R;
import com.melrotec.SpecialView.ClearEditText;
import com.melrotec.Utils.GsonUtils;
import com.melrotec.Utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class RegisterFragment extends BaseFragment implements RegisterCongratulateView.RegisterCongratulateDelegate
{
	@ViewInject(R.id.Edit_mobile)
	private ClearEditText Edit_mobile;							// 手机号
	
	@ViewInject(R.id.Edit_verifycode)
	private ClearEditText Edit_verifycode;						// 验证码
	
	@ViewInject(R.id.Edit_registerPassword)
	private ClearEditText Edit_registerPassword;				// 密码
	
	@ViewInject(R.id.Bt_getVeriCode)
	private Button getCodeButton;								// 获取验证码
	
	@ViewInject(R.id.Edit_inviterMobile)
	private ClearEditText inviterMobileEdit;					// 推荐人手机号
	
	@ViewInject(R.id.Relative_verifyCode_more)
	private RelativeLayout verifyLayout;						// 获取验证码的更多选项
	
	@ViewInject(R.id.Bt_mobileVerify)
	private Button mobileVerifyButton;							// 手机验证
	
	@ViewInject(R.id.Bt_textVerify)
	private Button textVerifyButton;							// 短信验证
	
	@ViewInject(R.id.Bt_register)
	private Button registerButton;								// 注册
	
	@ViewInject(R.id.Tv_register)
	private TextView registerTextView;
	
	@ViewInject(R.id.Tv_personal)
	private TextView personalTextView;
	private TextView Tv_achieveExperience;
	private TextView Tv_yeepayExperience;
	
	/**
	 * Strips all digits and, separately, all ASCII letters, then requires both remainders to be
	 * non-empty. For example, "abc123" leaves "abc" and "123" and passes. "123456" leaves an empty
	 * first remainder and fails, and "abcdef" fails the second. "!!!!!!" passes, because neither
	 * strip removes anything.
	 */
	protected static boolean isPassWord(String password)
	{
		String reg1 = "\\d+";
		String reg2 = "[a-zA-Z]";
		String sub1 = password.replaceAll(reg1, "");
		String sub2 = password.replaceAll(reg2, "");
		return sub1.length() > 0 && sub2.length() > 0;
	}
	
	private ImageView YesORno;
	private CountDownTimer timer;
	private RegisterCongratulateView dialog_register_success;
	
	private CommonService commonService;
	private UserService userService;
	public GuideActivity guideDelegate;
	/**
	 * These two values are passed straight to the verification-code request as its type argument.
	 */
	public final int MOBILE = 1;
	public final int TEXT = 0;
	private myTextWhatch tw;
	/**
	 * Stays true until the first code request actually starts; after that, the code button opens
	 * the choice layout instead of sending directly.
	 */
	private boolean isFirstGetVerify = true;
	
	
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container)
	{
		View view = inflater.inflate(R.layout.fragment_register, null);
		// Fills every @ViewInject field from this view, so it must run before any of those fields
		// are used below.
		ViewUtils.inject(this, view);
		TextView titleTv = (TextView) view.findViewById(R.id.bar_Tv_Title);
		titleTv.setText("注册");
		registerButton.setOnClickListener(this);
		registerButton.setEnabled(false);
		YesORno = (ImageView) view.findViewById(R.id.YesORno);
		YesORno.setOnClickListener(this);
		// The tag holds whether the agreement is accepted; it starts false, so registerLogic
		// rejects registration until the image is tapped.
		YesORno.setTag(false);
		
		getCodeButton.setOnClickListener(this);
		mobileVerifyButton.setOnClickListener(this);
		textVerifyButton.setOnClickListener(this);
		RelativeLayout backLayout = (RelativeLayout) view.findViewById(R.id.bar_Relative_Left);
		backLayout.setOnClickListener(this);
		ImageView backImageView = (ImageView) view.findViewById(R.id.bar_Imgv_Left);
		backImageView.setImageResource(R.drawable.button_back);
		dialog_register_success = (RegisterCongratulateView) view.findViewById(R.id.dialog_register_success);
		
		
		registerTextView.setOnClickListener(this);
		personalTextView.setOnClickListener(this);
		dialog_register_success = (RegisterCongratulateView) view.findViewById(R.id.dialog_register_success);
		dialog_register_success.delegate = this;
		
		Tv_achieveExperience = (TextView) view.findViewById(R.id.Tv_achieveExperience);
		Tv_yeepayExperience = (TextView) view.findViewById(R.id.Tv_yeepayExperience);
		return view;
	}
	
	@Override
	public void initData(Bundle savedInstanceState)
	{
		tw = new myTextWhatch();
		Edit_mobile.addTextChangedListener(tw);
		Edit_verifycode.addTextChangedListener(tw);
		Edit_registerPassword.addTextChangedListener(tw);
		
		// Counts 60 seconds in 1-second ticks. While it runs, the code button stays disabled;
		// onFinish restores it with a "get again" label.
		timer = new CountDownTimer(1000 * 60, 1000) {
			@Override
			public void onTick(long millisUntilFinished)
			{
				// For example, with 59000 ms left, the button reads "59秒".
				getCodeButton.setText(millisUntilFinished / 1000 + "秒");
				getCodeButton.setEnabled(false);
				getCodeButton.setBackgroundResource(R.drawable.button_gray);
				
			}
			
			@Override
			public void onFinish()
			{
				getCodeButton.setText("重新获取");
				getCodeButton.setEnabled(true);
				getCodeButton.setBackgroundResource(R.drawable.button_gray_color);
			}
		};
	}
	
	/**
	 * Sends a code request only when the trimmed mobile number is exactly 11 characters long, and
	 * returns whether it did; callers use that result to update their own state.
	 */
	protected boolean getVerifyCodeLogic(int type)
	{
		boolean res = false;
		String mobile = Edit_mobile.getText().toString().trim();
		if(mobile.length() != 11)
		{
			myToast("手机号必须为11位数字");
		}
		else
		{
			// Starts the countdown before the network call so the button is disabled at once, not
			// after the reply arrives.
			timer.start();
			getVerifyCodeRequest(mobile, type);
			res = true;
		}
		return res;
	}
	
	private void getVerifyCodeRequest(String mobile, int type)
	{
		if(commonService == null)
		{
			commonService = new CommonService(ct);
		}
		commonService.getVerifyCode(type, "onLineRegister", mobile, new Response.Listener<JsonResult>() {
			@Override
			public void onResponse(JsonResult response)
			{
				if(response.getErrorCode() == 0)
				{
					showToast("验证码已发送");
				}
				else
				{
					// On a server-side failure, cancels the countdown and calls onFinish directly
					// so the button becomes usable again right away.
					if(timer != null)
					{
						timer.cancel();
						timer.onFinish();
					}
					if(response.getErrorMessage() != null)
					{
						showToast(response.getErrorMessage());
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error)
			{
				// Only a 408 status resets the countdown. Other errors show their message, if
				// there is one, and leave the timer running.
				if(error != null && error.networkResponse != null && error.networkResponse.statusCode == 408)
				{
					if(timer != null)
					{
						timer.cancel();
						timer.onFinish();
					}
					showToast(ct.getResources().getString(R.string.network_error));
				}
				else if(error != null && error.getMessage() != null)
				{
					showToast(error.getMessage());
				}
			}
		});
	}
	
	/**
	 * Shows a progress dialog that both listeners close, whether the server replies or Volley
	 * reports an error.
	 */
	private void registerRequest(final String userName, String password, String inviter, String veriCode)
	{
		showProgressDialog("");
		if(userService == null)
		{
			userService = new UserService(ct);
		}
		userService.register(userName, password, veriCode, inviter, new Response.Listener<JsonResult>() {
			@Override
			public void onResponse(JsonResult response)
			{
				closeProgressDialog();
				if(response != null && response.getErrorCode() == 0)
				{
					Gson gson = new Gson();
					// The response data is converted to a UserInfo; if that conversion yields
					// null, the success dialog is still shown.
					UserInfo users = GsonUtils.changeGsonToBean(gson, response.getData(), UserInfo.class);
					List<String> bonus = response.getBonus();

					// Copies the first two bonus entries into the two reward labels on the
					// congratulation view.
					if(bonus != null){
						Tv_achieveExperience.setText(bonus.get(0));
						Tv_yeepayExperience.setText(bonus.get(1));
					}
					if(users != null)
					{
						BaseApplication.getApp().setUser(users);
						// Sets the first-register flag and then writes the settings object back
						// through setSetting, presumably so the change is saved.
						BaseApplication.getApp().getSetting().setFirstRegister(true);
						BaseApplication.getApp().setSetting(BaseApplication.getApp().getSetting());
					}
					showSuccessDialog();
				}
				else
				{
					if(response != null && response.getErrorMessage() != null)
					{
						showToast(response.getErrorMessage());
					}
				}
			}
			
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error)
			{
				if(error != null && error.networkResponse != null && error.networkResponse.statusCode == 408)
				{
					showToast(ct.getResources().getString(R.string.network_error));
				}
				else if(error != null && error.getMessage() != null)
				{
					showToast(error.getMessage());
				}
				closeProgressDialog();
			}
		});
		
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Cancelling stops ticks that would otherwise touch the button after destruction; the
		// response handlers check for null before resetting.
		if(timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}
	
	protected void showSuccessDialog()
	{
		dialog_register_success.setVisibility(View.VISIBLE);
	}
	
	protected void registerLogic()
	{
		// Collects all inputs first. The checks below run in order, and only the first failing one
		// shows its toast.
		boolean imageFlag = (Boolean) YesORno.getTag();
		String mobile = Edit_mobile.getText().toString().trim();
		String verifyCode = Edit_verifycode.getText().toString().trim();
		String password = Edit_registerPassword.getText().toString().trim();
		String inviterString = inviterMobileEdit.getText().toString().trim();
		closeKeyBoard();
		// Every field was trimmed above, so the space check further down only catches spaces
		// inside the mobile number or password.
		if(mobile == null || mobile.length() != 11)
		{
			showToast("手机号必须为11位数字");
		}
		else if(verifyCode.length() <= 0)
		{
			showToast("请输入验证码");
		}
		else if(password.length() < 6 || password.length() > 18)
		{
			showToast("密码应为6-18位字符，包括英文字母、数字或符号");
		}
		else if(!isPassWord(password))
		{
			showToast("密码应为6-18位字符，包括英文字母、数字或符号");
		}
		else if(!imageFlag)
		{
			showToast("请同意用户注册服务协议和隐私政策");
		}
		else if(mobile.indexOf(" ") > -1 || password.indexOf(" ") > -1)
		{
			showToast("用户名或密码不能包含空格");
		}
		else
		{
			
			// An empty inviter field is sent as null rather than an empty string.
			if(inviterString.length() <= 0)
			{
				inviterString = null;
			}
			// Only the MD5 hash of the password is passed to the request, never the plain text.
			registerRequest(mobile, StringUtil.md5(password), inviterString, verifyCode);
		}
	}
	
	@Override
	protected void processClick(View v)
	{
		int vId = v.getId();
		if(vId == R.id.YesORno)
		{
			// Flips the agreement state and shows the matching image; the image is chosen from the
			// old value, so true switches to image_no.
			boolean flag = (Boolean) YesORno.getTag();
			YesORno.setImageResource(flag ? R.mipmap.image_no : R.mipmap.image_yes);
			YesORno.setTag(!flag);
		}
		else if(vId == R.id.Bt_getVeriCode)
		{
			// The first tap requests a TEXT code directly. If the mobile number is invalid, the
			// flag stays true and the next tap tries again.
			if(isFirstGetVerify && getVerifyCodeLogic(TEXT))
			{
				isFirstGetVerify = false;
			}
			else if(!isFirstGetVerify)
			{
				verifyLayout.setVisibility(View.VISIBLE);
			}
		}
		else if(vId == R.id.Bt_mobileVerify || vId == R.id.Bt_textVerify)
		{
			int type = TEXT;
			if(vId == R.id.Bt_mobileVerify)
			{
				type = MOBILE;
			}
			// The choice layout is hidden only if the request actually started.
			if(getVerifyCodeLogic(type))
			{
				verifyLayout.setVisibility(View.GONE);
			}
		}
		else if(vId == R.id.Bt_register)
		{
			registerLogic();
		}
		else if(vId == R.id.bar_Relative_Left)
		{
			((BaseActivity) ct).removeFragment(this);
		}else if(vId == R.id.Tv_register)
		{
			 Intent intent = new Intent(ct,ZQInformationActivity.class);
			 intent.putExtra("ACTION",ZQInformationActivity.REGISTER_PROTOCOL);
			 startActivity(intent);
		}else if(vId == R.id.Tv_personal)
		{
			 Intent intent = new Intent(ct,ZQInformationActivity.class);
			 intent.putExtra("ACTION",ZQInformationActivity.PERSONAL);
			 startActivity(intent);
		}
		
	}
	
	@Override
	public void signUpInvoke()
	{
		// With a guide delegate, the result is forwarded as action 3. Without one, the real-name
		// account screen opens and the host activity finishes with RESULT_OK.
		if(guideDelegate != null)
		{
			guideDelegate.guideSelectAction(3);
		}
		else
		{
			Intent i = new Intent(ct, OpenRealNameAccountActivity.class);
			startActivity(i);
			((BaseActivity) ct).setResult(BaseActivity.RESULT_OK);
			((BaseActivity) ct).finish();
		}
	}
	
	@Override
	public void releaseView()
	{
		// Mirrors signUpInvoke: without a guide delegate, the host finishes with RESULT_OK; with
		// one, action 0 is forwarded instead.
		if(guideDelegate == null)
		{
			((BaseActivity) ct).setResult(BaseActivity.RESULT_OK);
			((BaseActivity) ct).finish();
		}
		else
		{
			guideDelegate.guideSelectAction(0);
		}
	}
	
	/**
	 * Re-runs this check on every change to the mobile, code or password field; the inviter field
	 * has no watcher and does not affect the button.
	 */
	public class myTextWhatch implements TextWatcher
	{
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
		{
			
			// The button is enabled only when all three watched fields are non-empty after
			// trimming; emptying any one of them disables it and turns it gray again.
			if(!(Edit_mobile.getText().toString().trim().length() > 0) || !(Edit_verifycode.getText().toString().trim().length() > 0) || !(Edit_registerPassword.getText().toString().trim().length()
					> 0))
			{
				registerButton.setEnabled(false);
				registerButton.setBackgroundResource(R.drawable.button_gray);
				
			}
			else
			{
				if(Edit_mobile.getText().toString().trim().length() > 0 && Edit_verifycode.getText().toString().trim().length() > 0 && Edit_registerPassword.getText().toString().trim().length() > 0)
				{
					registerButton.setEnabled(true);
					registerButton.setBackgroundResource(R.drawable.button_login_gray);
				}
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
		{
			
		}
		
		@Override
		public void afterTextChanged(Editable arg0)
		{
		
		}
		
	}
	/*** Umeng统计代码
	 * @see com.melrotec.Framework.BaseFragment#onResume()
	 */
	@Override
	public void onResume()
	{
		// This page-start call pairs with the page-end call in onPause under the same page name.
		MobclickAgent.onPageStart("jzcp");
		super.onResume();
	}

	@Override
	public void onPause()
	{
		MobclickAgent.onPageEnd("jzcp");
		super.onPause();
	}
	
}
