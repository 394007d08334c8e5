/*
 * Hosts the withdraw flow. It builds a full-size FrameLayout with the id fl_main, registers that
 * id as the root view id, and in initData adds a WithdrawFragment tagged "WithdrawFragment".
 */
package com.melrotec.Activity.Account.FundHistory;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.melrotec.Framework.BaseActivity;
import com.melrotec.R;

public class WithdrawActivity extends BaseActivity {

	@Override
	protected View loadView() {
		FrameLayout frameLayout = new FrameLayout(ct);
		// The id is set on the layout that is returned, so setRootViewId and the view refer to the
		// same id.
		frameLayout.setId(R.id.fl_main);
		frameLayout.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		setRootViewId(R.id.fl_main);
		return frameLayout;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		WithdrawFragment withdrawFragment = new WithdrawFragment();
		addFragment(withdrawFragment, "WithdrawFragment", false);
	}

	@Override
	protected void processClick(View v) {

	}

}
