/*
 * Shows the withdraw screen used when no bank card is linked. Back finishes the activity. Tapping
 * the add-card image opens a FundDeclareFragment set to WITHDRAW, added with true as the third
 * argument. The title is also given this activity as its listener, but processClick acts only on
 * the back and add-card ids.
 */
package com.melrotec.Activity.Account.FundHistory;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.R;

/**
 * 
 * @注释 无卡的情况下申请提现
 *
 */
public class WithdrawNoCardActivity extends BaseActivity {

	private ImageView Imgv_addBankcard;

	@Override
	protected View loadView() {
		View view = LinearLayout.inflate(ct,
				R.layout.activity_withdraw_unbindbankcard, null);
		ViewUtils.inject(this, view);

		TextView title = ((TextView) view.findViewById(R.id.bar_Tv_Title));
		title.setOnClickListener(this);
		title.setText("提现");

		RelativeLayout backLayout = (RelativeLayout) view
				.findViewById(R.id.bar_Relative_Left);
		backLayout.setOnClickListener(this);

		ImageView backImg = (ImageView) view.findViewById(R.id.bar_Imgv_Left);
		backImg.setImageResource(R.drawable.button_back);

		Imgv_addBankcard = (ImageView) view.findViewById(R.id.Imgv_addBankcard);
		Imgv_addBankcard.setOnClickListener(this);

		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are only passed to super. No request code is checked here.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void processClick(View v) {
		int id = v.getId();
		if (id == R.id.bar_Relative_Left) {
			finish();
		} else if (id == R.id.Imgv_addBankcard) {
			FundDeclareFragment fragment = new FundDeclareFragment();
			// fundType is set on the new fragment before it is added, using the WITHDRAW constant
			// of FundDeclareFragment.
			fragment.fundType = FundDeclareFragment.WITHDRAW;
			addFragment(fragment, "FundDeclareFragment", true);
		}
	}

}
