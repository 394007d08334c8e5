/*
 * Builds a full-screen FrameLayout in code as the root container, then adds RechargeFragment into
 * it during initData.
 */
package com.melrotec.Activity.Account.FundHistory;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.melrotec.Framework.BaseActivity;
import com.melrotec.R;

public class RechargeActivity extends BaseActivity{


	@Override
	protected View loadView() {
		FrameLayout layout = new FrameLayout(ct);
		// The id given here must match the one passed to setRootViewId, since addFragment places
		// fragments into that container.
		layout.setId(R.id.fl_main);
		layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		setRootViewId(R.id.fl_main);
		return layout;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		RechargeFragment fragment = new RechargeFragment();
		addFragment(fragment, "RechargeFragment", false);
	}

	@Override
	protected void processClick(View v) {
		
	}

}
