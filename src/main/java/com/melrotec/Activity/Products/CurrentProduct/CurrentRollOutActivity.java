/*
 * Screen for moving money out of the current-product account. The user types a whole amount, and a
 * text watcher turns the submit button on only when that amount is a multiple of 100 and no larger
 * than the account total. A confirmation dialog then sends the amount through ProductService. The
 * watcher depends on the views looked up in loadView and on mAccount, which initData reads from
 * the intent. A successful response sets RESULT_OK and closes the screen.
 */
package com.melrotec.Activity.Products.CurrentProduct;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melrotec.Bean.CurrentProductAccount;
import com.melrotec.Bean.JsonResult;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.HttpServer.Service.ProductService;
import com.melrotec.R;
import com.melrotec.SpecialView.CustomDialog;
import com.melrotec.Utils.StringUtil;

/**
 * 日日盈转出界面
 */

public class CurrentRollOutActivity extends BaseActivity {

	private Button bt_RollOut;

	private TextView amountText;

	private EditText Et_current_amount;

	private MyCurrentOutTextWhatch tw;

	/**
	 * Comes from the extra "CurrentProductAccount". If it is missing, no balance is shown and the
	 * watcher can never enable the button.
	 */
	private CurrentProductAccount mAccount;

	private ProductService mProductService;
	
	@Override
	protected View loadView() {
		View view = LinearLayout.inflate(ct, R.layout.activity_current_roll_out, null);
		((TextView) view.findViewById(R.id.bar_Tv_Title)).setText("转出");
		setRootViewId(R.id.fl_main);
		view.findViewById(R.id.bar_Relative_Left).setOnClickListener(this);
		RelativeLayout backLayout = (RelativeLayout) view.findViewById(R.id.bar_Relative_Left);
		backLayout.setOnClickListener(this);
		((ImageView) view.findViewById(R.id.bar_Imgv_Left)).setImageResource(R.drawable.button_back);

		Et_current_amount = (EditText) view
				.findViewById(R.id.Et_current_amount);
		amountText = (TextView) view
				.findViewById(R.id.tv_current_amount);

		bt_RollOut = (Button) view.findViewById(R.id.bt_RollOut);
		bt_RollOut.setOnClickListener(this);
		// The button starts disabled, and only the text watcher turns it on once a valid amount is
		// typed.
		bt_RollOut.setEnabled(false);

		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		tw = new MyCurrentOutTextWhatch();
		Et_current_amount.addTextChangedListener(tw);		
		mAccount = (CurrentProductAccount)getIntent().getSerializableExtra("CurrentProductAccount");
		if(mAccount != null){
			amountText.setText(StringUtil
					.formatNumber(mAccount.getTotalAmount(), "#############0.00"));
		}
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.bar_Relative_Left:
			finish();
			break;
		case R.id.bt_RollOut:
			configTransferOut();
			break;
		}
	}

	/**
	 * Asks for confirmation before anything is sent. Both dialog buttons dismiss the dialog, but
	 * only the positive one reads the field and starts the request.
	 */
	protected void configTransferOut() {
		final CustomDialog dialog = new CustomDialog(ct);
		dialog.setTitle("是否确认转出日日盈本金？");
		dialog.getTitleView().setTextColor(getResources().getColor(R.color.color_dimGray));
		dialog.setContent("");
		dialog.setNegativeTitle("取消");
		dialog.setPositiveTitle("确认转出");
		dialog.getPositiveButton().setTextColor(getResources().getColor(R.color.color_darkOrange));
		dialog.setOnNegativeListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOnPositiveListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String amountString = Et_current_amount.getText().toString();
				// An empty field sends nothing and just closes the dialog.
				if (amountString.length() > 0) {
					requestCurrentRedemption(Integer.parseInt(amountString));
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Creates the service on first use and reuses it afterwards. The progress dialog opened here
	 * is closed in both callbacks, whatever the outcome.
	 */
	protected void requestCurrentRedemption(int amount) {
		if(mProductService == null){
			mProductService = new ProductService(ct);
		}
		showProgressDialog("");
		mProductService.redemptionCurrent(amount, new Response.Listener<JsonResult>() {
			@Override
			public void onResponse(JsonResult response) {
				if(response != null && response.getErrorCode() == 0){
					// Error code 0 counts as success, and RESULT_OK tells the launching screen to
					// refresh.
					setResult(RESULT_OK);
				    finish();
				}else if(response != null && response.getErrorCode() != 0 && response.getErrorMessage() != null){
					showToast(response.getErrorMessage());
				}
				closeProgressDialog();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Only a 408 network response that carries a message is shown. Every other failure
				// just closes the progress dialog.
				if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 408
					&& error.getMessage() != null) {
					showToast(error.getMessage());
				}
				closeProgressDialog();
			}
		});
	}

	/**
	 * Keeps leading zeros out of the amount and switches the roll-out button on or off after each
	 * edit.
	 */
	public class MyCurrentOutTextWhatch implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			String text = s.toString();
			int len = s.toString().length();

			if (len > 0) {
				// Drops a leading '0', e.g. "0500" becomes "500". Because setText fires the
				// watcher again, "00500" loses one zero per pass until it reaches "500".
				if ("0".equals(text.toString().substring(0, 1))) {
					Et_current_amount.setText(text.substring(1));
				}
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			if (Et_current_amount.getText().toString().trim().length() <= 0) {
				bt_RollOut.setEnabled(false);
				bt_RollOut.setBackgroundResource(R.drawable.button_gray);
			} else if (Et_current_amount.getText().toString().trim().length() > 0){
				String str = Et_current_amount.getText().toString().trim();
				long i = Long.parseLong(str);
				// With a total of 1500, typing 1200 enables the button, while 1250 (not a multiple
				// of 100) or 1600 (above the total) keeps it disabled with the gray background.
				if (i % 100 == 0 && mAccount != null && i <= mAccount.getTotalAmount()) {
					bt_RollOut.setEnabled(true);
					bt_RollOut.setBackgroundResource(R.drawable.button_gray_color);
				}else{
					bt_RollOut.setEnabled(false);
					bt_RollOut.setBackgroundResource(R.drawable.button_gray);
				}
			}

		}

	}
}
