/*
 * Waiting screen that sends an unbind request built from realname, idcard and verifycode, which
 * the caller must set on these public fields before they are read. The request goes out when the
 * three-second countdown ends, or at once if the image is tapped, which cancels the countdown. A
 * server answer clears every fragment and adds the success screen for error code 0, or the failure
 * screen for any other code. A network error only shows a toast and leaves this screen in place.
 */
package com.melrotec.Activity.Account.Security;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melrotec.Bean.JsonResult;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseFragment;
import com.melrotec.HttpServer.Service.UserService;
import com.melrotec.R;

public class UnBindBankCardIngFragment extends BaseFragment{
	private ImageView iv_unbinding; 
	/**
	 * Runs 3000 ms; onTick does nothing, so only the submission in onFinish matters.
	 */
	private CountDownTimer timer;
	public String realname,idcard,verifycode;
	private UserService userService ;
	
	@SuppressLint("InflateParams") @Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_unbindcarding, null);
		
		TextView actionBarTitle = (TextView)view.findViewById(R.id.bar_Tv_Title);
		actionBarTitle.setText("解绑银行卡");
		
		RelativeLayout leftbar = (RelativeLayout)view.findViewById(R.id.bar_Relative_Left);
		leftbar.setOnClickListener(this);
		ImageView backImage = (ImageView)view.findViewById(R.id.bar_Imgv_Left);
		backImage.setImageResource(R.drawable.button_back);
		
		iv_unbinding = (ImageView)view.findViewById(R.id.iv_unbinding);
		iv_unbinding.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		
		// 3 秒后自动提交解绑申请
		timer = new CountDownTimer(3000, 1000){ 
			@Override
			public void onTick(long millisUntilFinished) {
			}
			
			@Override
			public void onFinish() {
				unBindBankCard(realname,idcard,verifycode);
			}
		};
		
		timer.start();
	}

	@Override
	protected void processClick(View v) {
		switch(v.getId()){
		// Tapping the image sends the request at once instead of after the countdown; its answer
		// opens the success or failure screen, and the image takes no second tap.
		case R.id.iv_unbinding:
			iv_unbinding.setOnClickListener(null);
			timer.cancel();
			unBindBankCard(realname,idcard,verifycode);
			break;
		// Back removes only this fragment. Because onDestroy cancels the countdown, a fragment
		// destroyed within the three seconds sends no request.
		case R.id.bar_Relative_Left:
			((BaseActivity)ct).removeFragment(UnBindBankCardIngFragment.this);
			break;  
		}
	}
	/****解绑银行卡****/
	protected void unBindBankCard(String realname,String idcard,String verifycode)
	{
		if(userService == null)
		{
			userService = new UserService(ct);
		}
		showToast("正在提交申请，请稍后...");
		userService.unBindBankCard(realname, idcard, verifycode,new Response.Listener<JsonResult>(){

			@Override
			public void onResponse(JsonResult response) {
				// Any non-zero code leads to the failure screen, with or without a message.
				// removeAllFragment runs before the result screen is added.
				if(response.getErrorCode() == 0){
					((BaseActivity)ct).removeAllFragment();
					UnBindCardSuccessFragment successFragment = new UnBindCardSuccessFragment();
					((BaseActivity)ct).addFragment(successFragment, "UnBindCardSuccessFragment", true);
				}else{
					((BaseActivity)ct).removeAllFragment();
					UnBindCardFailedFragment failedFragment = new UnBindCardFailedFragment();
					((BaseActivity)ct).addFragment(failedFragment, "UnBindCardFailedFragment", true);
				}
			}
			
		}, new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError error) {
				// Every error ends in a toast. A 408 status and an error without a message both
				// fall back to the network_error string.
				if(error != null && error.networkResponse != null && error.networkResponse.statusCode == 408){
					showToast(ct.getResources().getString(R.string.network_error));
				}else if(error != null && error.getMessage() != null){
					showToast(error.getMessage());
				}else{
					showToast(ct.getResources().getString(R.string.network_error));
				}
			}
			
		});
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling here stops a pending onFinish from sending the request after destruction.
		timer.cancel();
		timer = null;
	}
	
}
