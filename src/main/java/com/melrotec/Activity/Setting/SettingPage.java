/*
 * Builds the settings page shown inside MainActivity. initView inflates the layout, injects the
 * annotated version field and routes the title and six row clicks to processClick, and initData
 * then writes the version name. processClick dispatches by view id to an update check, a hotline
 * dialog, or the announcement, about, feedback and share screens, logging an analytics event on
 * several of these paths. Sharing needs a logged-in user; otherwise login is started with request
 * code 40001, and onActivityResult opens the share screen once login returns RESULT_OK.
 */
package com.melrotec.Activity.Setting;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melrotec.Activity.Account.login.LoginFragmentActivity;
import com.melrotec.Activity.Guide.MainActivity;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseApplication;
import com.melrotec.Framework.BasePage;
import com.melrotec.R;
import com.melrotec.SpecialView.CustomDialog;
import com.melrotec.Utils.Tools;
import com.umeng.analytics.MobclickAgent;

public class SettingPage extends BasePage{

	/**
	 * Hotline dialog on screen; both buttons dismiss it and set this back to null, so a second
	 * click on an already dismissed dialog does nothing.
	 */
	private CustomDialog myDialog;
	
	
	@ViewInject(R.id.Tv_version)
	private TextView versionTextView;
	/**
	 * Bounds for the title tap counter: count restarts at MIN_COUNT and the channel toast fires
	 * when it reaches MAX_COUNT.
	 */
	public static final int MIN_COUNT = 0;
	public static final int MAX_COUNT= 5;
	/**
	 * Time of the title tap that opened the current 2000 ms window; it starts at 0, so the very
	 * first tap always opens a new window.
	 */
	private long exitTime;
	private int count = 0;
	public SettingPage(Context ct) {
		super(ct);
	}

	@Override
	protected View initView(LayoutInflater inflater) {
		View mView = inflater.inflate(R.layout.fragment_setting, null);
		// Fills versionTextView from the inflated view; initData writes to it through this field.
		ViewUtils.inject(this, mView);

		((TextView) mView.findViewById(R.id.bar_Tv_Title)).setText("更多");
		((TextView) mView.findViewById(R.id.bar_Tv_Title)).setOnClickListener(this);
		((RelativeLayout) mView.findViewById(R.id.Relative_update)).setOnClickListener(this);
		((RelativeLayout) mView.findViewById(R.id.Relative_hotline)).setOnClickListener(this);
		((RelativeLayout) mView.findViewById(R.id.Relative_announcement)).setOnClickListener(this);
		((RelativeLayout) mView.findViewById(R.id.Relative_about)).setOnClickListener(this);
		((RelativeLayout) mView.findViewById(R.id.Relative_feedback)).setOnClickListener(this);
		((RelativeLayout) mView.findViewById(R.id.Relative_share)).setOnClickListener(this);

		return mView;
	}

	@Override
	public void initData() {
		versionTextView.setText(Tools.getAppVersionName(ct));
	}
	
	/**
	 * Reads the UMENG_CHANNEL entry from the application's manifest metadata and returns it as
	 * text; if the package lookup throws, the stack trace is printed and an empty string is
	 * returned.
	 */
	public String addChannelId(){
		ApplicationInfo appInfo = null;
		try {
			appInfo = ct.getPackageManager().getApplicationInfo(ct.getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String msg="";
		if (appInfo!=null){
			msg += appInfo.metaData.get("UMENG_CHANNEL");//渠道名
		}
		return msg;
	}

	/**
	 * The positive button places the call directly with ACTION_CALL, which the platform allows
	 * only with CALL_PHONE granted, so the permission is checked first and a toast is shown
	 * instead when it is missing.
	 */
	private void showServiceDialog() {
		myDialog = new CustomDialog(ct);
		myDialog.setTitle("400-000-0000");
		myDialog.setPositiveTitle("呼叫");
		myDialog.setOnPositiveListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (myDialog != null) {
							((MainActivity) ct).setNoJump(true);
							MobclickAgent.onEvent(ct, "skfhu");
							Intent it = new Intent(Intent.ACTION_CALL,Uri.parse("tel:4000000000"));
							boolean hasPermission = (PackageManager.PERMISSION_GRANTED == ct.getPackageManager()
					                .checkPermission(Manifest.permission.CALL_PHONE, 
					                		"com.melrotec"));
							if (hasPermission)
							   ct.startActivity(it);
							else
							  showToast("无法获取拨号权限");
							myDialog.dismiss();
							myDialog = null;
						}
					}
		});
		
		myDialog.setOnNegativeListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (myDialog != null) {
							myDialog.dismiss();
							myDialog = null;
						}
					}
		});
		myDialog.show();
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.Relative_update:
			((MainActivity) ct).versionCheckRequest(true);
			break;
		case R.id.Relative_hotline:
			MobclickAgent.onEvent(ct, "skfu");
			showServiceDialog();
			break;
		case R.id.Relative_announcement:
			Intent announceIntent = new Intent(ct,AnnounceActivity.class);
			ct.startActivity(announceIntent);
			break;
		case R.id.Relative_about:
			MobclickAgent.onEvent(ct, "tweu");
			Intent aboutIntent = new Intent(ct,AboutActivity.class);
			ct.startActivity(aboutIntent);
			break;
		case R.id.Relative_feedback:
			MobclickAgent.onEvent(ct, "ryjfku");
			Intent feedbackIntent = new Intent(ct,FeedbackActivity.class);
			ct.startActivity(feedbackIntent);
			break;
		case R.id.Relative_share:
			// A user counts as logged in only when user info exists and its uid is not 0;
			// otherwise login is started for result so onActivityResult can continue to the share
			// screen.
			if (BaseApplication.getApp().getUserInfo() != null && BaseApplication.getApp().getUserInfo().getUid() != 0) {
				MobclickAgent.onEvent(ct, "uyqu");
				Intent shareIntent = new Intent(ct,ShareActivity.class);
				ct.startActivity(shareIntent);
			} else {
				MobclickAgent.onEvent(ct, "idlu");
				Intent loginIntent = new Intent(ct,LoginFragmentActivity.class);
				((BaseActivity) ct).startActivityForResult(loginIntent,
						40001);
			}
			break;
		// five taps on the title within 2 seconds show the channel id
		case R.id.bar_Tv_Title:
			// A tap more than 2000 ms after exitTime opens a new window; later taps inside it add
			// 1 without moving exitTime. Example: taps at 0, 200, 400, 600, 800 and 1000 ms bring
			// count to 5 on the sixth tap, which shows the toast and sets count back to 0 while
			// the same window keeps running.
			if (System.currentTimeMillis() - exitTime > 2000) {
				exitTime = System.currentTimeMillis();
				count = MIN_COUNT;
			} else {
				count += 1;
				if(count == MAX_COUNT){
					showToast(addChannelId());
					count = MIN_COUNT;
				}
			}
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 40001 matches the login request from the share row; only a successful login opens the
		// share screen, logging the same event as the direct path.
		if (requestCode == 40001) {
			if (resultCode == Activity.RESULT_OK) {
				MobclickAgent.onEvent(ct, "uyqu");
				Intent shareIntent = new Intent(ct,ShareActivity.class);
				ct.startActivity(shareIntent);
			}
		}
	}

}
