/*
 * Drives the account settings screen: it shows the masked phone number, escrow and auto-invest
 * status and the bound bank card, and sends each row's tap to a real-name, escrow, password,
 * phone, card or auto-transfer screen. User and account data come from the BaseApplication
 * singleton; they are read again in initData, onResume and the observer callback, so the labels
 * follow later changes. The gesture-lock switch is backed by the app's Setting object: turning it
 * on starts a lock setup activity whose result stores the flag, and turning it off first checks
 * the login password with the server. Logging out clears the stored user, broadcasts an intent,
 * and finishes with RESULT_OK.
 */
package com.melrotec.Activity.Account.Security;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melrotec.Activity.Account.Security.gesturelock.LockModifyActivity;
import com.melrotec.Activity.Account.Security.gesturelock.LockSetupActivity;
import com.melrotec.Activity.Products.CurrentProduct.CurrentOpenAutoTransferFragment;
import com.melrotec.Bean.JsonResult;
import com.melrotec.Bean.Setting;
import com.melrotec.Bean.UserAccount;
import com.melrotec.Bean.UserInfo;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseApplication;
import com.melrotec.Framework.Observer;
import com.melrotec.HttpServer.Service.UserService;
import com.melrotec.R;
import com.melrotec.SpecialView.ClearEditText;
import com.melrotec.SpecialView.CustomDialog;
import com.melrotec.SpecialView.SettingSuccessToast;
import com.melrotec.SpecialView.ShSwitchView;
import com.melrotec.Utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

public class SecurityActivity extends BaseActivity implements Observer{
	private TextView Tv_phone_attestation,autoInvestStatusText,Tv_open_escrowaccount_status;
	private RelativeLayout Rl_open_escrowaccount,Rl_change_loginpassword,Rl_boundBankcard;
	@ViewInject(R.id.Bt_loginout)	private Button loginoutButton;
	/**
	 * Holds whatever Setting the app last returned; each handler fetches it again before reading
	 * or writing, then writes it back through setSetting.
	 */
	private Setting setting;
	private ShSwitchView Switch_gestrue;
	private TextView tv_card_number,tv_unbind;
	/**
	 * Cached by onResh and read by the bank card row click, which does nothing while this is null.
	 */
	private UserAccount userAccount;
	private UserInfo userInfo;
	/**
	 * Shared between the switch-off handler that builds it and loginCheck, whose success path
	 * dismisses it.
	 */
	private CustomDialog customDialog;
	private ClearEditText editText;
	private UserService userService;
	@Override
	protected View loadView() {
		View view = LinearLayout.inflate(ct, R.layout.fragmentactivity_security, null);
		setRootViewId(R.id.fl_main);
		ViewUtils.inject(this, view);
		((TextView)view.findViewById(R.id.bar_Tv_Title)).setText("账户设置");
		loginoutButton.setOnClickListener(this);	//退出按钮
		RelativeLayout backLayout= (RelativeLayout)view.findViewById(R.id.bar_Relative_Left);
		backLayout.setOnClickListener(this);
		((ImageView)view.findViewById(R.id.bar_Imgv_Left)).setImageResource(R.drawable.button_back);
		view.findViewById(R.id.Rl_phone_authentication).setOnClickListener(this);
		Rl_open_escrowaccount = (RelativeLayout) view.findViewById(R.id.Rl_open_escrowaccount);
		Rl_open_escrowaccount.setOnClickListener(this);
		Rl_change_loginpassword  = (RelativeLayout) view.findViewById(R.id.Rl_change_loginpassword);
		Rl_change_loginpassword.setOnClickListener(this);
		view.findViewById(R.id.Relative_gesture).setOnClickListener(this);
		Rl_boundBankcard  = (RelativeLayout) view.findViewById(R.id.Rl_boundBankcard);
		Rl_boundBankcard.setOnClickListener(this);
		Tv_phone_attestation = (TextView) view.findViewById(R.id.Tv_phone_attestation);
		Tv_open_escrowaccount_status = (TextView) view.findViewById(R.id.Tv_open_escrowaccount_status);
		Switch_gestrue = (ShSwitchView) view.findViewById(R.id.Switch_gestrue);
		// Sets the switch's starting state from the stored flag; the listener is attached only on
		// the next statement, so it is not yet there when this runs.
		setting = BaseApplication.getApp().getSetting();
		Switch_gestrue.setOnWithNoneCallback(setting.isGestrueSwitch(), false);
		Switch_gestrue.setOnSwitchStateChangeListener(
		new com.melrotec.SpecialView.ShSwitchView.OnSwitchStateChangeListener() {
			
			@Override
			public void onSwitchStateChange(boolean on) {				
				if(on){
					//开
					MobclickAgent.onEvent(ct, "pshu");
					Intent intent = new  Intent(ct,com.melrotec.Activity.Account.Security.gesturelock.LockSetupActivity.class);
					// Request code 1001 is matched in onActivityResult, which stores the switch as
					// on only for RESULT_OK and as off for any other result.
					startActivityForResult(intent, 1001);
				}else if (!on) {
					//关					
					customDialog = new CustomDialog(ct);
					customDialog.customLayout.setVisibility(View.VISIBLE);
					customDialog.customLayout.removeAllViews();
					customDialog.customLayout.setPadding(36, 0, 36, 0);
					customDialog.setLockDialog(true);
					editText= new ClearEditText(ct);
					editText.setSingleLine();
	        		editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
	        		editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
	        		editText.setPadding(12, 0, 12, 0);
	        		editText.setBackgroundResource(R.drawable.layout_corner_white);
	        		editText.setHint("请输入用户登录密码");
	        		editText.setHintTextColor(getResources().getColor(R.color.color_bar));
	        		editText.setTextSize(14);
	        		customDialog.customLayout.addView(editText);
	        		// Masks the phone number by keeping its first three characters and everything
	        		// from index 7, so "13812345678" shows as "138****5678".
	        		customDialog.setTitle("用户名:"+userInfo.getMobile().substring(0, 3)+"****"+userInfo.getMobile().substring(7));
	        		customDialog.getTitleView().setTextColor(getResources().getColor(R.color.black));
	        		customDialog.setOnNegativeListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Cancelling sets the switch back to the stored value, which is still
							// on, because nothing was saved.
							setting = BaseApplication.getApp().getSetting();
							Switch_gestrue.setOn(setting.isGestrueSwitch());
							customDialog.dismiss();
							
						}
					});
	        		customDialog.setOnPositiveListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
						String passWord = editText.getText().toString().trim();
						if(passWord.length()<=0) {showToast("请输入用户登录密码");return;}
						// The trimmed password is sent as an MD5 hash together with the user name;
						// the flag is only cleared when the server accepts it.
						loginCheck(userInfo.getUserName(), StringUtil.md5(passWord));
						
					}});	        		
	        		customDialog.show();
				}
			}
		  });
		tv_card_number = (TextView) view.findViewById(R.id.tv_card_number);
		tv_unbind = (TextView) view.findViewById(R.id.tv_unbind);
		autoInvestStatusText = (TextView) view.findViewById(R.id.Tv_autoInvest);
		autoInvestStatusText.setOnClickListener(this);
		BaseApplication.getApp().addObserver(this, 0);
		BaseApplication.getApp().addObserver(this, 1);
		return view;
	}

	/**
	 * Checks the credentials through UserService, created on first use and kept for later calls.
	 * An error code of 0 counts as success: a success toast is shown, the gesture flag is saved as
	 * false, and the dialog closes. Any other reply only shows its error message, leaving the
	 * stored flag unchanged so that onResume puts the switch back.
	 */
	protected void loginCheck(String mobilePhone, String loginPwd) {
		if(userService==null) userService= new UserService(ct);
		userService.loginCheck(mobilePhone, loginPwd, new Response.Listener<JsonResult>() {
			
			@Override
			public void onResponse(JsonResult response) {
				if(response!=null&&response.getErrorCode()==0){
					SettingSuccessToast ss = new SettingSuccessToast(ct, "设置成功", Toast.LENGTH_SHORT);
					ss.show();
			        setting = BaseApplication.getApp().getSetting();
					setting.setGestrueSwitch(false);                  
					BaseApplication.getApp().setSetting(setting);	
					customDialog.dismiss();
				}else {if(response!=null&&response.getErrorMessage()!=null)showToast(response.getErrorMessage());}
			}
			
			
		}, new Response.ErrorListener() {			
			@Override
			public void onErrorResponse(VolleyError error) {
				// An HTTP 408 status gets the app's network error text; other failures show the
				// Volley message when there is one, and stay silent otherwise.
				if (error != null && error.networkResponse != null
						&& error.networkResponse.statusCode == 408)
					showToast(ct.getResources().getString(com.melrotec.R.string.network_error));
				else if (error != null && error.getMessage() != null)
					showToast(error.getMessage());
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the same two observer keys, 0 and 1, that loadView registered, so the app does
		// not keep calling back into this finished activity.
		BaseApplication.getApp().removeObserver(this, 0);
		BaseApplication.getApp().removeObserver(this, 1);
	}
	
	@Override
	public void initData(Bundle savedInstanceState) {	
		userInfo = BaseApplication.getApp().getUserInfo();
		// A uid above 0 counts as a logged-in user; a null Identify value is shown as "未开通" (not
		// opened) and any other value as "已开通".
		if (userInfo != null && userInfo.getUid() > 0) {
			Tv_phone_attestation.setText(userInfo.getMobile().substring(0, 3) + "****"+userInfo.getMobile().substring(7));
			if (userInfo.getIdentify() == null) Tv_open_escrowaccount_status.setText("未开通");else Tv_open_escrowaccount_status.setText("已开通");
		}
		setAutoStatus();
		onResh();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1001 && resultCode == Activity.RESULT_OK) {
			setting = BaseApplication.getApp().getSetting();    
			setting.setGestrueSwitch(true);                  
			BaseApplication.getApp().setSetting(setting);
		} else if(requestCode == 1001 && resultCode != Activity.RESULT_OK){
			setting = BaseApplication.getApp().getSetting();   
			setting.setGestrueSwitch(false);                  
			BaseApplication.getApp().setSetting(setting);
		}
		
	}
	@Override
	public void onResume() {
		MobclickAgent.onPageStart("paqzxp");
		super.onResume();
		// Each resume sends a "FINANCE_USER" broadcast and then syncs the switch and the bank card
		// row with the stored state, since other screens may have changed them.
		Intent mIntent = new Intent();
		mIntent.setAction("FINANCE_USER");
		ct.sendBroadcast(mIntent);
		setting = BaseApplication.getApp().getSetting();
		Switch_gestrue.setOn(setting.isGestrueSwitch());
		onResh();
	}
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("paqzxp");
		super.onPause();
	}
	/**
	 * 退出系统
	 */
	private void loginOutSystem(){
		final CustomDialog dialog =new CustomDialog(ct);
		dialog.setTitle("退出");
		dialog.setContent("确定退出系统？");
		dialog.setSingleButton(false);
		dialog.setNegativeTitle("取消");
		dialog.setPositiveTitle("残忍退出");
		dialog.setOnNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        dialog.setOnPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				MobclickAgent.onEvent(ct, "pqdtu");
				// The user is cleared and "HTTP_AUTHENTICATE" is broadcast only when a logged-in
				// user exists; the RESULT_OK result and finish happen in every case.
				UserInfo userInfo = BaseApplication.getApp().getUserInfo();
				if(userInfo != null && userInfo.getUid() > 0){
					BaseApplication.getApp().setUser(null);
					Intent mIntent = new Intent();
					mIntent.setAction("HTTP_AUTHENTICATE");
					ct.sendBroadcast(mIntent);
				}
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
       dialog.show();
	}
	
	@Override
	protected void processClick(View v) {
		final int viewId = v.getId();
		if (viewId == R.id.Bt_loginout) {
			MobclickAgent.onEvent(ct, "ptcu");
			loginOutSystem();
        }else if(viewId == R.id.bar_Relative_Left){
        	finish();
        }else if(viewId == R.id.Rl_open_escrowaccount){
        	//开通托管账户
    		MobclickAgent.onEvent(ct, "pkttgu");
      	  // A non-null Identify value opens the escrow account screen; without it the user is sent
      	  // to real-name verification first.
      	  if(userInfo.getIdentify() != null){
      		  Intent yeepaySignIntent = new Intent(ct, OpenEscrowAccountActivity.class);
      		  startActivity(yeepaySignIntent);
      	  }else {
      		  //去实名认证                                     		
      		  Intent intent = new Intent(ct, OpenRealNameAccountActivity.class);
      		  startActivity(intent);
      	  }
        }else if(viewId == R.id.Rl_change_loginpassword){
        	//重置登录密码
    		MobclickAgent.onEvent(ct, "pdlmau");
    		ChangeLoginPasswordFragment fragment = new ChangeLoginPasswordFragment();
    		addFragment(fragment, "ChangeLoginPasswordFragment", true);
        }else if(viewId == R.id.Relative_gesture){
        	//重置手势密码-需要打开手势密码开关 
        	setting = BaseApplication.getApp().getSetting();               
            // The gesture password can only be changed while the stored switch is on; otherwise a
            // single-button dialog asks the user to turn it on first.
            if(setting.isGestrueSwitch()){
        		Intent intent = new Intent(ct, LockModifyActivity.class);
        		startActivity(intent);
            }else {
            	final CustomDialog dialog =new CustomDialog(ct);
        		dialog.setTitle("请打开手势密码开关后进行修改");
        		dialog.setSingleButton(true);
                dialog.setOnPositiveListener(new View.OnClickListener() {
        			@Override
        			public void onClick(View v) {
        				dialog.dismiss();
        			}
        		});
               dialog.setPositiveTitle("确定");
               dialog.getPositiveButton().setTextColor(getResources().getColor(R.color.color_orangeRed));
               dialog.show();               
            }
        		
        }else if(viewId == R.id.Rl_phone_authentication){//手机认证
        	// The phone row opens real-name verification until Identify is set, and only after
        	// that allows changing the mobile number.
        	if(userInfo.getIdentify() == null){
          		//开通托管
          		MobclickAgent.onEvent(ct, "pkttgu");
          		Intent yeepaySignIntent = new Intent(ct, OpenRealNameAccountActivity.class);
          		startActivity(yeepaySignIntent);
            }else {
          	  ModifyMobileFragment fragment = new ModifyMobileFragment();
          	  addFragment(fragment, "ModifyMobileFragment", true);
            }
        }else if(viewId == R.id.Rl_boundBankcard){
            // Card status -1 leads to the bind screen and any other status to the unbind screen;
            // with no account loaded the tap does nothing.
            if(userInfo.getIdentify()== null){
            	 //开通托管账户
        		Intent intent = new Intent(ct, OpenRealNameAccountActivity.class);
        		startActivity(intent);
            } else if(userAccount != null && userAccount.getCardStatus()==-1){
           	  BindBankCardFragment fragment = new BindBankCardFragment();
           	  addFragment(fragment, "BindBankCardFragment", true);
            }else if(userAccount != null){
           	  UnBindBankCardFragment fragment = new UnBindBankCardFragment();
           	  addFragment(fragment, "UnBindBankCardFragment", true);
            }
        }else if(viewId == R.id.Tv_autoInvest){
        	// The auto-transfer label follows the same real-name rule; once it is disabled by
        	// setAutoStatus it does not open the fragment.
        	if(userInfo.getIdentify()== null){
           	 //开通托管账户
       		Intent intent = new Intent(ct, OpenRealNameAccountActivity.class);
       		startActivity(intent);
        	}else {
        		CurrentOpenAutoTransferFragment mFragment = new CurrentOpenAutoTransferFragment();
        		addFragment(mFragment, "CurrentOpenAutoTransferFragment", true);
			}           
        }
	}
	@Override
	public void observeValueChanged(Object changedObj) {
		// A UserInfo change replaces the cached user and updates the escrow label straight away;
		// setAutoStatus then reads the user again from the app instead of using the object that
		// was passed in.
		if (changedObj != null && changedObj instanceof UserInfo) {
			userInfo = (UserInfo) changedObj;
			if(((UserInfo) changedObj).getIdentify() == null) Tv_open_escrowaccount_status.setText("未开通");else Tv_open_escrowaccount_status.setText("已开通");
		}
	 
		// Only UserAccount and UserInfo objects are handled; any other type, or null, is ignored.
		if (changedObj != null && changedObj instanceof UserAccount){
			onResh();
		}else if (changedObj != null && changedObj instanceof UserInfo){
			setAutoStatus();
		}
		
	}
	protected void setAutoStatus() {
		userInfo = BaseApplication.getApp().getUserInfo();
		// When auto-transfer is already on, the label turns gray and is disabled so tapping it
		// does nothing; otherwise it reads "开通" in blue and can be tapped. A null user leaves the
		// label as it is.
		if(userInfo != null && userInfo.isAutoTransfer()){
			autoInvestStatusText.setText("已开通");
			autoInvestStatusText.setTextColor(getResources().getColor(R.color.color_darkGray));
			autoInvestStatusText.setEnabled(false);
		}else if (userInfo != null && !userInfo.isAutoTransfer()) {
			autoInvestStatusText.setText("开通");
			autoInvestStatusText.setTextColor(getResources().getColor(R.color.color_dodgerBlue));
			autoInvestStatusText.setEnabled(true);
		}
	}
	public void onResh(){
		 userAccount = BaseApplication.getApp().getAccount();
		 // Status 1 means a card is bound: it shows the bank name from its code plus the last four
		 // digits, so card number "6222001234" shows "  尾号1234". Any other status shows the "绑定"
		 // prompt and no number; a null account leaves both labels unchanged.
		 if (userAccount!=null && userAccount.getCardStatus()==1){
		 	 tv_unbind.setText("");
			 tv_card_number.setText(StringUtil.stringBanknameWithCode(userAccount.getBankCode())+"  尾号"+userAccount.getCardNo().subSequence(userAccount.getCardNo().length()-4, userAccount.getCardNo().length()));//银行名称
		 }else if (userAccount!=null && userAccount.getCardStatus()!=1) {
		 		tv_unbind.setText("绑定");
		 		tv_card_number.setText("");
		}

	}	

}
