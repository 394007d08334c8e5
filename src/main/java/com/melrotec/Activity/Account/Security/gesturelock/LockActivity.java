/*
 * Gates entry to MainActivity behind the gesture pattern saved in the application's Setting.
 * onCreate decodes the stored string into lockPattern, or goes straight to MainActivity when none
 * is stored. LockPatternView then reports each finished drawing to onPatternDetected, which either
 * opens MainActivity or counts a miss. The fifth miss, or confirming the forget-pattern dialog,
 * runs reloginCallback, which clears the gesture setting and the user before returning to
 * MainActivity. A double back press within two seconds exits the app instead of leaving this
 * screen.
 */
package com.melrotec.Activity.Account.Security.gesturelock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.melrotec.Activity.Guide.MainActivity;
import com.melrotec.Bean.Setting;
import com.melrotec.Bean.UserInfo;
import com.melrotec.Framework.BaseApplication;
import com.melrotec.R;
import com.melrotec.SpecialView.MyDialog;
import com.melrotec.Utils.AppManager;

import java.util.List;

/**  
 * <p>Title: LockActivity.java</p>  
 * <p>Description:手势密码解锁 </p>    
 */
public class LockActivity extends Activity implements LockPatternView.OnPatternListener, View.OnClickListener {
	private UserInfo userInfo;
	private BitmapUtils bitmapUtils;
	private static final String TAG = "LockActivity";
	private LockPatternView lockPatternView;
	private TextView promptView;
	private TextView statusPromptView;
	private List<LockPatternView.Cell> lockPattern ;
	private BaseApplication app;
	/**
	 * Misses since onCreate; values 1 to 4 pick a prompt and 5 triggers reloginCallback.
	 */
	private int inputErrorNum = 0;
	private Handler handler=new Handler();
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always shows the toast.
	 */
	private long exitTime;
	/**
	 * Posted 500 ms after a wrong drawing, so the Wrong display stays visible briefly before the
	 * grid is cleared.
	 */
	private Runnable runnable=new Runnable() {
		@Override
		public void run() {
			lockPatternView.clearPattern();
		}
	};
	
	/**
	 * 监听返回键退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
	        // Example: a press at 10000 ms shows the toast and stores 10000. A second press at
	        // 11500 ms is 1500 ms later, not over 2000, so the app exits and the home screen is
	        // launched. A second press at 12500 ms would show the toast again.
	        if ((System.currentTimeMillis() - exitTime) > 2000) {
	            Toast.makeText(getApplicationContext(), "再按一次 退出程序", Toast.LENGTH_SHORT).show();
	            exitTime = System.currentTimeMillis();
	        } else {
	            AppManager.getAppManager().AppExit(this);
	            Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
	        }
	        // Back is consumed in both branches, so it never simply pops this activity.
	        return true;
	    } 
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onPatternStart() {
		Log.d(TAG, "onPatternStart");
		
	}

	@Override
	public void onPatternCleared() {
		Log.d(TAG, "onPatternCleared");
	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		Log.d(TAG, "onPatternCellAdded");
		Log.e(TAG, "pattern size = " + pattern.size());
	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		Log.d(TAG, "onPatternDetected");
		// List.equals compares element by element in drawing order, so the same cells drawn in
		// another order count as a miss.
		if (pattern.equals(lockPattern)) {
			Intent it = new Intent(this, MainActivity.class);
			startActivity(it);
			finish();
		} else {
			inputErrorNum++;
			lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			handler.postDelayed(runnable,500);
			// Each of the first four misses shows its own prompt resource.
			if (inputErrorNum == 1) {
				promptView.setText(R.string.lockpattern_recording_incorrect_4);
			}else if (inputErrorNum==2) {
				promptView.setText(R.string.lockpattern_recording_incorrect_3);
			}else if (inputErrorNum==3) {
				promptView.setText(R.string.lockpattern_recording_incorrect_2);
			}else if (inputErrorNum==4) {
				promptView.setText(R.string.lockpattern_recording_incorrect_1);
			}else if (inputErrorNum==5) {
				//强制重新登录
				reloginCallback();
			}
		}
	}
	
	/**dialog*/
	protected void dialogCallback() {
		// Reuses a two-button dialog layout, overwriting its message and button labels; cancel
		// only dismisses, and confirm dismisses and then relogs.
		View layout=getLayoutInflater().inflate(R.layout.dialog_selectbank_passwordmistake, null);
		TextView txvContent=(TextView) layout.findViewById(R.id.txv_phonenumber);
		txvContent.setText("忘记手势密码,需要重新登录");
		Button btnGiveUp=(Button) layout.findViewById(R.id.password_mistake_no);
		btnGiveUp.setText("取消");
		Button btnIgnore=(Button) layout.findViewById(R.id.password_mistake_yes);
		btnIgnore.setText("确定");
		final MyDialog dialogVision=new MyDialog(this, 0, 0, layout, R.style.CustomDialog);

		btnGiveUp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogVision.dismiss();
			}
		});
		btnIgnore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogVision.dismiss();
				reloginCallback();
			}
		});
		dialogVision.show();
		// 点击外面不让dialog消失
		dialogVision.setCanceledOnTouchOutside(false);
	}

	/** 重新登录 */
	protected void reloginCallback() {
		// Sends HTTP_AUTHENTICATE first. It then turns the gesture switch off and clears both the
		// stored pattern, the value onCreate tests for null, and the user.
		Intent aIntent1 = new Intent();
		aIntent1.setAction("HTTP_AUTHENTICATE");
		sendBroadcast(aIntent1);
		final Setting st = app.getSetting();
		st.setGestrueSwitch(false);
		st.setGestruePWD(null);
		app.setSetting(st);
		app.setUser(null);
		// CLEAR_TOP reuses an existing MainActivity in the task and drops the activities above it.
		// The PAGER_SELECTOR broadcast that follows carries MainActivity.ACCOUNT as its ACTION
		// extra.
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		
		Intent nIntent1 = new Intent();
		nIntent1.putExtra("ACTION", MainActivity.ACCOUNT);
		nIntent1.setAction("PAGER_SELECTOR");
		sendBroadcast(nIntent1);
		
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		app=(BaseApplication) getApplication();
		String strLockPattern = app.getSetting().getGestruePWD();
		// With no stored pattern the activity finishes before setContentView, so the view fields
		// stay null and no pattern listener is registered.
		if (strLockPattern==null) {
			Intent it = new Intent(this, MainActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(it);
	        finish();
		} else {
			bitmapUtils=new BitmapUtils(this);
			lockPattern = LockPatternView.stringToPattern(strLockPattern);
			setContentView(R.layout.activity_lock);
			lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
			lockPatternView.setOnPatternListener(this);
			promptView = (TextView) findViewById(R.id.lock_prompt);
			statusPromptView = (TextView) findViewById(R.id.lock_forget);
			statusPromptView.setOnClickListener(this);
			// Reset here so each new instance starts its count of misses from zero.
			inputErrorNum =0 ;
			userInfo=app.getUserInfo();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lock_forget:
			dialogCallback();
			break;
		}
	}
}
