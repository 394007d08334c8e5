/*
 * Collects the holder's name, ID number and a verification code, checks them locally, and submits
 * a bank card unbind request through UserService. Tapping the get-code link starts a 60-second
 * CountDownTimer before the code request goes out, and the request's failure paths cancel the
 * timer and call onFinish to re-enable the link. initData must run before any click, because the
 * click handler uses the timer and the user info that initData sets. A successful unbind sends two
 * refresh broadcasts and shows a one-button dialog whose confirmation removes this fragment.
 */
package com.melrotec.Activity.Account.Security;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melrotec.Bean.JsonResult;
import com.melrotec.Bean.UserInfo;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseApplication;
import com.melrotec.Framework.BaseFragment;
import com.melrotec.HttpServer.Service.CommonService;
import com.melrotec.HttpServer.Service.UserService;
import com.melrotec.R;
import com.melrotec.SpecialView.CustomDialog;
import com.melrotec.Utils.StringUtil;

public class UnBindBankCardFragment extends BaseFragment{
	private EditText Et_userName,Et_IDCard,Et_verifycode;
	private TextView tv_getverifycode;
	private Button bt_next;
	private CountDownTimer timer;
	/**
	 * Taken from the application in initData; its user name is sent as the login number when a
	 * code is requested.
	 */
	private UserInfo userInfo;
	/**
	 * Created by whichever request runs first, then shared by both request methods.
	 */
	private UserService userService;
	
	@SuppressLint("InflateParams") @Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_unbindcard, null);
		
		TextView actionBarTitle = (TextView)view.findViewById(R.id.bar_Tv_Title);
		actionBarTitle.setText("解绑银行卡");
		
		RelativeLayout leftbar = (RelativeLayout)view.findViewById(R.id.bar_Relative_Left);
		leftbar.setOnClickListener(this);
		ImageView backImage = (ImageView)view.findViewById(R.id.bar_Imgv_Left);
		backImage.setImageResource(R.drawable.button_back);
		
		Et_userName = (EditText)view.findViewById(R.id.Et_userName);
		Et_IDCard = (EditText)view.findViewById(R.id.Et_IDCard);
		// 身份证号末尾的小写 x 自动转为大写
		Et_IDCard.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only a trailing lowercase x triggers the rewrite, which uppercases the whole
				// text. setText fires this watcher again, but the text then ends in X, so it stops
				// after one pass: 12345x becomes 12345X, and the cursor is moved back to the end.
				if(s != null && s.length()>0 && s.subSequence(s.length()-1, s.length()).toString().equals("x")){
					Et_IDCard.setText(s.toString().toUpperCase());
					Selection.setSelection(Et_IDCard.getText(), Et_IDCard.length());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		Et_verifycode = (EditText)view.findViewById(R.id.Et_verifycode);
		
		tv_getverifycode = (TextView)view.findViewById(R.id.tv_getverifycode);
		tv_getverifycode.setOnClickListener(this);
		
		bt_next = (Button)view.findViewById(R.id.bt_next);
		bt_next.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		userInfo = BaseApplication.getApp().getUserInfo();
		// Runs 60000 ms with a tick every 1000 ms. The integer division shows whole seconds, so
		// 42700 ms left reads as 42. Each tick keeps the link disabled, and onFinish restores its
		// label and enables it.
		timer = new CountDownTimer(60000, 1000){ 
			@Override
			public void onTick(long millisUntilFinished) {
				tv_getverifycode.setText(millisUntilFinished/1000 + "秒后重试");
				tv_getverifycode.setEnabled(false);
			}
			
			@Override
			public void onFinish() {
				tv_getverifycode.setText("获取验证码");
				tv_getverifycode.setEnabled(true);
			}
		};
		
	}

	@Override
	protected void processClick(View v) {
		switch(v.getId()){
		case R.id.bt_next:
			// The checks run in order and only the first failure is shown. First the name must be
			// non-empty and pass isValidName, then the ID must be non-empty and pass validId18
			// after uppercasing, and then the code must be non-empty. Only if every check passes
			// is the request sent, with the trimmed values.
			if(Et_userName.getText().toString().trim().equals("")){
				showToast("您输入的姓名不正确，\n请重新输入");
			}else if(!StringUtil.isValidName(Et_userName.getText().toString().trim())){
				showToast("您输入的姓名不正确，\n请重新输入");
			}else if(Et_IDCard.getText().toString().trim().equals("")){
				showToast("您输入的身份证号不正确，\n请重新输入");
			}else if(!StringUtil.validId18(Et_IDCard.getText().toString().trim().toUpperCase())){
				showToast("您输入的身份证号不正确，\n请重新输入");
			}else if(Et_verifycode.getText().toString().trim().equals("")){
				showToast("请输入验证码");
			}
			else 
				unBindBankCard(Et_userName.getText().toString().trim(), Et_IDCard.getText().toString().trim(), Et_verifycode.getText().toString().trim());
			break;
		case R.id.tv_getverifycode:
			// The countdown starts before the request, whatever its result; the response handlers
			// undo it on failure.
			timer.start();
			getVerifyCode(0,CommonService.UNBINDBANKCARD,userInfo.getUserName());
			break;
		// Back clears every fragment from the host activity, not just this one.
		case R.id.bar_Relative_Left:
			((BaseActivity)ct).removeAllFragment();
			break;  
		}
	}
	/****获取验证码****/
	protected void getVerifyCode(int type, String businessType,
			String loginNo) {
		// Asks for a code with type 0 and the unbind business type, showing a progress dialog
		// until either listener closes it. Error code 0 means the code was sent. Any other code,
		// or a 408 status, cancels the timer and calls onFinish directly, so the link is enabled
		// at once. Other network errors only show their message and leave the countdown running.
		if(userService == null)
		{
			userService = new UserService(ct);
		}
		showProgressDialog("");
		userService.unBindBankCardVerifyCode(type, businessType, loginNo, new Response.Listener<JsonResult>(){

			@Override
			public void onResponse(JsonResult response) {
				closeProgressDialog();
				if(response.getErrorCode() == 0){
					showToast("验证码已发送");
				}else{
					timer.cancel();
					timer.onFinish();
					if(response.getErrorMessage() != null){
						showToast(response.getErrorMessage());
					}
				}
			}
			
		}, new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError error) {
				closeProgressDialog();
				if(error != null && error.networkResponse != null && error.networkResponse.statusCode == 408){
					timer.cancel();
					timer.onFinish();
					showToast(ct.getResources().getString(R.string.network_error));
				}else if(error != null && error.getMessage() != null){
					showToast(error.getMessage());
				}
			}
			
		});
	}
	/****解绑银行卡****/
	protected void unBindBankCard(String realname,String idcard,String verifycode)
	{
		// Shows a toast rather than a progress dialog. A non-zero code with no message, and an
		// error with neither a 408 status nor a message, both end with nothing shown.
		if(userService == null)
		{
			userService = new UserService(ct);
		}
		showToast("正在提交申请，请稍后...");
		userService.unBindBankCard(realname, idcard, verifycode,new Response.Listener<JsonResult>(){

			@Override
			public void onResponse(JsonResult response) {
				if(response.getErrorCode() == 0){
					
					// The broadcasts go out as soon as the server accepts, before the user
					// confirms the dialog.
					Intent mIntent = new Intent();
					mIntent.setAction("FINANCE_ACCOUNT");
					ct.sendBroadcast(mIntent);
					Intent zIntent = new Intent();
					zIntent.setAction("FINANCE_USER");
					ct.sendBroadcast(zIntent);
					
					final CustomDialog dialog = new CustomDialog(ct);
					dialog.setTitle("银行卡解绑申请成功，\n解绑卡需要人工审核2个自然日，\n请您耐心等待");
					dialog.setSingleButton(true);
					dialog.setOnPositiveListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							removeCurrentFragment();
							dialog.dismiss();
						}});
					dialog.setPositiveTitle("确定");
					dialog.getPositiveButton().setTextColor(getResources().getColor(R.color.color_orangeRed));
					dialog.show();
				}else if(response.getErrorMessage() != null){
					showToast(response.getErrorMessage());
				}
			}
			
		}, new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError error) {
				if(error != null && error.networkResponse != null && error.networkResponse.statusCode == 408){
					showToast(ct.getResources().getString(R.string.network_error));
				}else if(error != null && error.getMessage() != null){
					showToast(error.getMessage());
				}
			}
			
		});
	}
	/****移除当前的Fragment****/
	protected void removeCurrentFragment()
	{
		((BaseActivity)ct).removeFragment(UnBindBankCardFragment.this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops pending ticks so they no longer write to the link after destruction.
		timer.cancel();
	}	
}
