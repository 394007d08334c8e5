/*
 * Shows the description of a current (demand) product. initData reads a serialized
 * CurrentDescription from the launching Intent and hands it to setDescriptionView, which writes
 * into the rows and labels that loadView looked up, so it relies on loadView having run first.
 * Three rows (debt info, guarantee, agreement) react to taps. Each opens ZQInformationActivity
 * with a link taken from the same description and an ACTION constant naming the document. The
 * title bar's back area finishes the activity.
 */
package com.melrotec.Activity.Products.CurrentProduct;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.melrotec.Activity.Account.InvestHistory.ZQInformationActivity;
import com.melrotec.Bean.CurrentDescription;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.R;

public class CurrentProductDescriptionActivity extends BaseActivity {
	/**
	 * Row containers, one per description item. setDescriptionView can collapse any of them, and
	 * only the debt, guarantee and agreement rows get click listeners.
	 */
	private RelativeLayout rl_invert_date, rl_expect_day_interest,
			rl_earnings_way, rl_investment_threshold, rl_debtInfo,
			rl_guarantee_way, rl_quit_date, rl_withdraw_day, rl_expense,
			rl_invert_deal;
	/**
	 * Value labels that sit inside the rows above. The debt, guarantee and agreement labels
	 * receive fixed text, not values from the description.
	 */
	private TextView tv_invert_date, tv_expect_day_interest, tv_earnings_way,
			tv_investment_threshold, tv_debtInfo, tv_guarantee_way,
			tv_quit_date, tv_withdraw_day, tv_expense, tv_invert_deal;

	/**
	 * Kept after initData so processClick can read the document links on tap. It is null when the
	 * Intent carries no "CurrentDescription" extra.
	 */
	private CurrentDescription mCurrentDescription;

	@Override
	protected View loadView() {
		View view = LinearLayout.inflate(ct,
				R.layout.activity_current_product_description, null);
		ViewUtils.inject(this, view);
		setRootViewId(R.id.fl_main);

		((TextView) view.findViewById(R.id.bar_Tv_Title)).setText("产品说明");
		// This activity is the listener for the back area and the three link rows. processClick
		// tells them apart by view id.
		view.findViewById(R.id.bar_Relative_Left).setOnClickListener(this);
		((ImageView) view.findViewById(R.id.bar_Imgv_Left))
				.setImageResource(R.drawable.button_back);

		rl_invert_date = (RelativeLayout) view
				.findViewById(R.id.rl_invert_date);
		rl_expect_day_interest = (RelativeLayout) view
				.findViewById(R.id.rl_expect_day_interest);
		rl_earnings_way = (RelativeLayout) view
				.findViewById(R.id.rl_earnings_way);
		rl_investment_threshold = (RelativeLayout) view
				.findViewById(R.id.rl_investment_threshold);
		rl_quit_date = (RelativeLayout) view.findViewById(R.id.rl_quit_date);
		rl_withdraw_day = (RelativeLayout) view
				.findViewById(R.id.rl_withdraw_day);
		rl_expense = (RelativeLayout) view.findViewById(R.id.rl_expense);
		rl_debtInfo = (RelativeLayout) view.findViewById(R.id.rl_debtInfo);
		// Only this row and the next two are clickable; the other seven rows only display text.
		rl_debtInfo.setOnClickListener(this);
		rl_guarantee_way = (RelativeLayout) view
				.findViewById(R.id.rl_guarantee_way);
		rl_guarantee_way.setOnClickListener(this);
		rl_invert_deal = (RelativeLayout) view
				.findViewById(R.id.rl_invert_deal);
		rl_invert_deal.setOnClickListener(this);

		tv_invert_date = (TextView) view.findViewById(R.id.tv_invert_date);
		tv_expect_day_interest = (TextView) view
				.findViewById(R.id.tv_expect_day_interest);
		tv_earnings_way = (TextView) view.findViewById(R.id.tv_earnings_way);
		tv_investment_threshold = (TextView) view
				.findViewById(R.id.tv_investment_threshold);
		tv_debtInfo = (TextView) view.findViewById(R.id.tv_debtInfo);
		tv_guarantee_way = (TextView) view.findViewById(R.id.tv_guarantee_way);
		tv_quit_date = (TextView) view.findViewById(R.id.tv_quit_date);
		tv_withdraw_day = (TextView) view.findViewById(R.id.tv_withdraw_day);
		tv_expense = (TextView) view.findViewById(R.id.tv_expense);
		tv_invert_deal = (TextView) view.findViewById(R.id.tv_invert_deal);

		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// The sender must put a Serializable CurrentDescription under exactly this key. Otherwise
		// this is null, setDescriptionView does nothing, and every row keeps its inflated state.
		mCurrentDescription = (CurrentDescription) getIntent()
				.getSerializableExtra("CurrentDescription");
		setDescriptionView(mCurrentDescription);
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.bar_Relative_Left:
			finish();
			break;
		case R.id.rl_debtInfo:
			// A missing description or a null link makes the tap do nothing, so no page opens
			// without a URL.
			if (mCurrentDescription != null && mCurrentDescription.getDebtDescription() != null) {
				Intent intent = new Intent(ct, ZQInformationActivity.class);
				intent.putExtra("URL",
						mCurrentDescription.getDebtDescription());
				// Each row sends a different ACTION constant (debt, guarantee, protocol) so
				// ZQInformationActivity can tell which document the URL belongs to.
				intent.putExtra("ACTION", ZQInformationActivity.CURRENT_DEBT);
				startActivity(intent);
			}
			break;
		case R.id.rl_guarantee_way:
			// Same pattern as the debt row: a null description or link leaves the tap without
			// effect. Otherwise the guarantee link goes out with its own ACTION.
			if (mCurrentDescription != null && mCurrentDescription.getGuaranteeDescription() != null) {
				Intent intent = new Intent(ct, ZQInformationActivity.class);
				intent.putExtra("URL",
						mCurrentDescription.getGuaranteeDescription());
				intent.putExtra("ACTION", ZQInformationActivity.CURRENT_PROFIT_GUARANTEE);
				startActivity(intent);
			}
			break;
		case R.id.rl_invert_deal:
			if (mCurrentDescription != null && mCurrentDescription.getAgreement() != null) {
				Intent intent = new Intent(ct, ZQInformationActivity.class);
				intent.putExtra("URL",
						mCurrentDescription.getAgreement());
				intent.putExtra("ACTION", ZQInformationActivity.CURRENT_INVEST_PROTOCOL);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Fills each row from desObj or hides it. Every row's visibility is decided by
	 * desObj.getTerm(): when it is null all ten rows go GONE. Otherwise each label gets its text,
	 * and a null getter result such as getFee() shows as empty text.
	 */
	protected void setDescriptionView(CurrentDescription desObj) {
		if (desObj != null) {
			if (desObj.getTerm() == null) {
				// GONE takes the row out of the layout, so the list closes up instead of leaving a
				// blank gap.
				rl_invert_date.setVisibility(View.GONE);
			} else {
				tv_invert_date.setText(desObj.getTerm());
			}
			if (desObj.getTerm() == null) {
				rl_expect_day_interest.setVisibility(View.GONE);
			} else {
				tv_expect_day_interest.setText(desObj.getDayRate());
			}
			if (desObj.getTerm() == null) {
				rl_earnings_way.setVisibility(View.GONE);
			} else {
				tv_earnings_way.setText(desObj.getProfitWay());
			}
			if (desObj.getTerm() == null) {
				rl_investment_threshold.setVisibility(View.GONE);
			} else {
				tv_investment_threshold.setText(desObj.getMinAmount());
			}
			if (desObj.getTerm() == null) {
				rl_debtInfo.setVisibility(View.GONE);
			} else {
				// Fixed text rather than data from desObj; the actual link is read only when the
				// row is tapped in processClick.
				tv_debtInfo.setText("由个人信用借款项目，中小企业借款项目，供应链融资项目等组成");
			}
			if (desObj.getTerm() == null) {
				rl_guarantee_way.setVisibility(View.GONE);
			} else {
				tv_guarantee_way.setText("第三方本息保障，点击打开《本息担保函》");
			}
			if (desObj.getTerm() == null) {
				rl_quit_date.setVisibility(View.GONE);
			} else {
				tv_quit_date.setText(desObj.getExitWay());
			}
			if (desObj.getTerm() == null) {
				rl_withdraw_day.setVisibility(View.GONE);
			} else {
				tv_withdraw_day.setText(desObj.getTrunback());
			}
			if (desObj.getTerm() == null) {
				rl_expense.setVisibility(View.GONE);
			} else {
				tv_expense.setText(desObj.getFee());
			}
			if (desObj.getTerm() == null) {
				rl_invert_deal.setVisibility(View.GONE);
			} else {
				tv_invert_deal.setText("请参考示例平台活期（理财）产品说明及投资服务条款");
			}

		}
	}

}
