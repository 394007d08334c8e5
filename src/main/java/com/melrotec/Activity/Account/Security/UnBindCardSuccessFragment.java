/*
 * Success screen that, when its data is set up, broadcasts FINANCE_ACCOUNT and FINANCE_USER and
 * calls onResh on the host, which must be a SecurityActivity for the cast. It then shows a
 * six-second countdown in Tv_timedown and clears every fragment when it ends. Back clears them at
 * once without waiting.
 */
package com.melrotec.Activity.Account.Security;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseFragment;
import com.melrotec.R;

public class UnBindCardSuccessFragment extends BaseFragment {

	private CountDownTimer timer;
	private TextView Tv_timedown;
	
	@SuppressLint("InflateParams") @Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.activity_unbindsuccess, null);
		
		TextView actionBarTitle = (TextView)view.findViewById(R.id.bar_Tv_Title);
		actionBarTitle.setText("解绑银行卡");
		
		RelativeLayout leftbar = (RelativeLayout)view.findViewById(R.id.bar_Relative_Left);
		leftbar.setOnClickListener(this);
		ImageView backImage = (ImageView)view.findViewById(R.id.bar_Imgv_Left);
		backImage.setImageResource(R.drawable.button_back);
		
		Tv_timedown = (TextView)view.findViewById(R.id.Tv_timedown);
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		Intent mIntent = new Intent();
		mIntent.setAction("FINANCE_ACCOUNT");
		ct.sendBroadcast(mIntent);
		Intent zIntent = new Intent();
		zIntent.setAction("FINANCE_USER");
		ct.sendBroadcast(zIntent);
		((SecurityActivity)ct).onResh();
		
		// Runs 6000 ms with a tick every 1000 ms. The integer division shows whole seconds, so
		// 4300 ms left shows 4.
		timer = new CountDownTimer(6000, 1000){ 
			@Override
			public void onTick(long millisUntilFinished) {
				// Both callbacks check timer, which onDestroy sets to null, so neither touches the
				// label or the fragment stack after destruction.
				if(timer != null)
				Tv_timedown.setText(millisUntilFinished/1000 + "");
			}
			
			@Override
			public void onFinish() {
				if(timer != null)
				{
					((BaseActivity)ct).removeAllFragment();
				}
				
			}
		};
		timer.start();
	}

	@Override
	protected void processClick(View v) {
		switch(v.getId()){
		case R.id.bar_Relative_Left:
			((BaseActivity)ct).removeAllFragment();
			break;  
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		timer.cancel();
		timer = null;
	}
}
