/*
 * Shows a recharge or withdraw screen whose title depends on fundType. Its button opens
 * YeepayFragment with the matching payType and an amount parsed from rechargeAmount or
 * withdrawAmount. The creator must set fundType and the matching amount string before the fragment
 * is shown. A null or non-numeric string makes Double.parseDouble throw when the button is tapped.
 */
package com.melrotec.Activity.Account.FundHistory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseFragment;
import com.melrotec.R;

public class FundDeclareFragment  extends BaseFragment{
	public static final int RECHARGE = 0;
	public static final int WITHDRAW = 1;
	private Button boundButton;
	private TextView titleText;
	/**
	 * Public fields are set by whoever creates the fragment; initData reads fundType and the click
	 * handler reads the amount strings.
	 */
	public int fundType = RECHARGE;
	public String rechargeAmount;
	public String withdrawAmount;
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.activity_addbankkcard, null);
        ViewUtils.inject(this, view);
        boundButton = (Button)view.findViewById(R.id.Bt_addbankcard);
        // The fragment is passed as the click listener; processClick below handles these view ids.
        boundButton.setOnClickListener(this);
        titleText = (TextView)view.findViewById(R.id.bar_Tv_Title);
        RelativeLayout backLayout = (RelativeLayout) view.findViewById(R.id.bar_Relative_Left);
        backLayout.setOnClickListener(this);
        ImageView imageView = (ImageView)view.findViewById(R.id.bar_Imgv_Left);
        imageView.setImageResource(R.drawable.button_back);
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Any fundType other than RECHARGE or WITHDRAW leaves the title untouched.
		if( fundType == RECHARGE ){
			titleText.setText("充值");
		}else if(fundType == WITHDRAW){
			titleText.setText("提现");
		}
	}

	@Override
	protected void processClick(View v) {
		int id = v.getId();
        switch (id){
	        case R.id.bar_Relative_Left:
	        	((BaseActivity)ct).finish();
	        	break;
	        case R.id.Bt_addbankcard:
	        	if( fundType == RECHARGE ){
		        	YeepayFragment fragment = new YeepayFragment();
		        	fragment.payType = YeepayFragment.RECHARGE;
		        	// Parsing only happens on tap; "12.5" becomes 12.5, while an empty or null
		        	// string throws.
		        	fragment.payAmount = Double.parseDouble(rechargeAmount);
		        	((BaseActivity)ct).addFragment(fragment, "YeepayFragment", true);
	        	}else if( fundType == WITHDRAW ){
	        		YeepayFragment fragment = new YeepayFragment();
	        		fragment.payAmount = Double.parseDouble(withdrawAmount);
	        		fragment.payType = YeepayFragment.WITHDRAW;
	        		((BaseActivity)ct).addFragment(fragment, "YeepayFragment", true);
	        	}
	            break;
	        default:
	            break;
        }
	}

}
