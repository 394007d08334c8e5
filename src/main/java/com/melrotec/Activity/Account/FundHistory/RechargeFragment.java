/*
 * Runs the recharge screen: it shows the available balance and fetches the user's bound bank card.
 * If no card is bound, it fetches a list of banks instead, which the user picks from a dialog
 * before typing a card number. On the recharge button the amount and card data are checked and a
 * trade code is requested from the server. That code launches the payment SDK's activity, whose
 * result comes back under request code 100. The bank code and card number chosen on either path
 * live in two shared fields that the trade request reads.
 */
package com.melrotec.Activity.Account.FundHistory;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baofoo.sdk.vip.BaofooPayActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melrotec.Activity.Account.Security.BindBankCardFragment;
import com.melrotec.Bean.BankCard;
import com.melrotec.Bean.JsonResult;
import com.melrotec.Bean.UserAccount;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseApplication;
import com.melrotec.Framework.BaseFragment;
import com.melrotec.HttpServer.Service.UserService;
import com.melrotec.R;
import com.melrotec.SpecialView.CustomDialog;
import com.melrotec.SpecialView.ESTableView;
import com.melrotec.Utils.GsonUtils;
import com.melrotec.Utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * RechargeFragment
 * 充值
 */
public class RechargeFragment extends BaseFragment implements
		ESTableView.ESTableViewDelegate {
	
	/**
	 * Every view field below is bound by ViewUtils.inject in initView; each later use depends on
	 * that call having run first.
	 */
	@ViewInject(R.id.txt_bank)
	private TextView bankText;
	@ViewInject(R.id.txt_myBankcard)
	private TextView myBankcardText;
	@ViewInject(R.id.Tv_availableAmount)
	private TextView availableAmountText;
	@ViewInject(R.id.Edit_recharge)
	private EditText rechargeAmountEdit;
	@ViewInject(R.id.Edit_bankcard)
	private EditText Edit_bankcard;
	@ViewInject(R.id.Bt_recharge)
	private Button rechargeButton;
	
	@ViewInject(R.id.layout_choiceBank)
	private RelativeLayout choiceBankLayout;
	/**
	 * Which of these two layouts is visible decides, in processClick, whether the bound card or a
	 * typed card number is used; getBankCardInfo sets their visibility.
	 */
	@ViewInject(R.id.layout_didBound)
	private LinearLayout didBoundLayout;
	@ViewInject(R.id.layout_willBound)
	private LinearLayout willBoundLayout;

	private myRechargeTextWhatch tw;

	/**
	 * Created lazily with the host context by whichever request method runs first, then reused by
	 * the others.
	 */
	private UserService userService;

	/**
	 * Filled only by getBankList and only from a non-empty result; it backs both the picker dialog
	 * and its rows, so while it is empty the dialog will not open.
	 */
	private ArrayList<BankCard> bankCardInfoList = new ArrayList<BankCard>();;
	/**
	 * Set by selectedBankCard or selectedBank; null means no bank is chosen yet, which stops the
	 * recharge in processClick.
	 */
	private String selectedBankcode = null;
	/**
	 * Set from the bound card in selectedBankCard, or overwritten from the typed card field on
	 * each recharge tap in the unbound path.
	 */
	private String selectedBankNu = null;

	/**
	 * Non-null only while the picker is showing; its dismiss listener nulls it, so OnclickedItem
	 * skips dismissing a dialog that is already closed.
	 */
	private Dialog mDialog = null;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {

		// Inflated without a parent, so layout params from container are not applied to the root.
		View view = inflater.inflate(R.layout.activity_recharge, null);
		ViewUtils.inject(this, view);

		TextView title = (TextView) view.findViewById(R.id.bar_Tv_Title);
		title.setOnClickListener(this);
		title.setText("充值");

		RelativeLayout backLayout = (RelativeLayout) view
				.findViewById(R.id.bar_Relative_Left);
		backLayout.setOnClickListener(this);
		ImageView backImage = (ImageView) view
				.findViewById(R.id.bar_Imgv_Left);
		backImage.setImageResource(R.drawable.button_back);
      
		rechargeButton.setOnClickListener(this);
		choiceBankLayout.setOnClickListener(this);
		
		// Shows the bank limit page loaded in initData, with JavaScript enabled for that page.
		mWebView = (WebView) view.findViewById(R.id.webView_banklist);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.setWebViewClient(new WebViewClient() {

		    @Override
		    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		       // Any SSL certificate error cancels the load instead of proceeding, so the page
		       // stays blank in that case.
		       handler.cancel();
		    }

		});

		return view;
	}

	// 银行限额说明页
    private WebView mWebView;
	
	@Override
	public void initData(Bundle savedInstanceState) {
		
		// If no account is cached, the balance text is left as laid out; onResume repeats this
		// read each time the fragment resumes.
		UserAccount account = BaseApplication.getApp().getAccount();
		if (account != null) {
			availableAmountText.setText(StringUtil.formatLocalCurrency(account
					.getAvailableAmount()));
		}
		// The watcher trims leading zeros and toggles the recharge button as the amount changes.
		tw = new myRechargeTextWhatch();
		rechargeAmountEdit.addTextChangedListener(tw);

		getBankCardInfo();
		
		mWebView.loadUrl("http://static.finance.example/app/banklimit/baofoo.html");
	}

	/**
	 * 获取用户绑定的银行卡信息
	 */
	protected void getBankCardInfo() {

		// Closed on every response and error path below, including error codes other than 0 and 1.
		showProgressDialog("");

		if (userService == null) {
			userService = new UserService(ct);
		}

		userService.getYeePayBankcard(new Response.Listener<JsonResult>() {

			@Override
			public void onResponse(JsonResult response) {

				closeProgressDialog();

				// Code 0 shows the bound layout and makes the card's bank code and number the
				// selection. Code 1 switches to the unbound layout and loads the bank list for the
				// picker. Any other code leaves both layouts as they were.
				if (response != null && response.getErrorCode() == 0) { // 有可用的银行卡
					Gson gson = new Gson();
					BankCard obj = GsonUtils.changeGsonToBean(gson,
							response.getData(), BankCard.class);

					didBoundLayout.setVisibility(View.VISIBLE);
					willBoundLayout.setVisibility(View.GONE);
					selectedBankCard(obj);

				} else if (response != null && response.getErrorCode() == 1) {
					didBoundLayout.setVisibility(View.GONE);
					willBoundLayout.setVisibility(View.VISIBLE);
					getBankList();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				closeProgressDialog();
			}
		});

	}

	/**
	 * 获取银行列表
	 */
	protected void getBankList() {

		showProgressDialog("");

		if (userService == null) {
			userService = new UserService(ct);
		}

		userService.getYeePayBankList(new Response.Listener<JsonResult>() {

			@Override
			public void onResponse(JsonResult response) {

				if (response != null && response.getErrorCode() == 0) {
					Gson gson = new Gson();
					List<BankCard> objs = GsonUtils.changeGsonBeanList(gson,
							response.getData(), BankCard.class);

					// A failed or empty result keeps the previous list, so showBankListDialog
					// still toasts if nothing was ever loaded.
					if (objs != null && objs.size() > 0) {
						bankCardInfoList.clear();
						bankCardInfoList.addAll(objs);
					}
				}

				closeProgressDialog();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				closeProgressDialog();
			}
		});

	}

	/**
	 * 请求宝付交易码
	 * 
	 * @param amount
	 * @param bankcardNo
	 * @param bankcode
	 */
	protected void getBaofooTradeCode(final String amount,
			String bankcardNo, String bankcode) {

		showProgressDialog("");

		if (userService == null) {
			userService = new UserService(ct);
		}

		userService.getBaofooTradeNumber(amount, bankcardNo, bankcode,
				new Response.Listener<JsonResult>() {

					@Override
					public void onResponse(JsonResult response) {

						closeProgressDialog();

						if (response != null && response.getErrorCode() == 0) {

							// The data is the trade code as a string; a success without data does
							// nothing beyond closing the progress dialog.
							if (response.getData() != null) {

								involkYeePayFragment(amount,
										(String) response.getData());
							}

						} else if (response != null
								&& response.getErrorCode() == 1) { // 其他错误
							// Clearing the amount also fires the watcher, which disables the
							// recharge button.
							clearEdit();

							final CustomDialog dialog = new CustomDialog(ct);
							dialog.setTitle("提示");
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dialog) {
								}
							});
							dialog.setSingleButton(true);
							dialog.setContent(response.getErrorMessage());
							dialog.setPositiveTitle("我知道了");
							dialog.setOnPositiveListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (dialog != null) {
										dialog.dismiss();
									}
								}
							});
							dialog.show();

						} else if (response != null
								&& response.getErrorCode() == 2) {// 错误码2：需要用户先绑卡

							// Two buttons: the negative one only closes the dialog; the positive
							// one closes it and pushes BindBankCardFragment on the host, which
							// must be a BaseActivity.
							final CustomDialog dialog = new CustomDialog(ct);
							dialog.setTitle("提示");
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dialog) {
								}
							});
							dialog.setContent(response.getErrorMessage());
							dialog.setOnNegativeListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (dialog != null) {
										dialog.dismiss();
									}
								}
							});
							dialog.setNegativeTitle("我知道了");
							dialog.setPositiveTitle("去绑卡");
							dialog.setOnPositiveListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (dialog != null) {
										dialog.dismiss();
										BindBankCardFragment fragment = new BindBankCardFragment();
										((BaseActivity) ct).addFragment(
												fragment,
												"BindBankCardFragment", true);
									}
								}
							});
							dialog.show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeProgressDialog();
					}
				});

	}

	@Override
	public void onResume() {
		// Page tracking starts before super.onResume and ends in onPause with the same page key.
		MobclickAgent.onPageStart("oczp"); // 统计页面
		super.onResume();

		UserAccount account = BaseApplication.getApp().getAccount();
		if (account != null) {
			availableAmountText.setText(StringUtil.formatLocalCurrency(account.getAvailableAmount()));
		}
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("oczp");
		super.onPause();
	}

	@Override
	protected void processClick(View v) {

		switch (v.getId()) {
		// Finishes the whole host activity, not just this fragment.
		case R.id.bar_Relative_Left:
			((BaseActivity) ct).finish();
			break;
		case R.id.layout_choiceBank:
			showBankListDialog();
			break;
		case R.id.Bt_recharge:
			BaseApplication.getApp().getAccount();

			// An empty field does nothing here, although the watcher normally keeps the button
			// disabled in that case.
			String amountString = rechargeAmountEdit.getText().toString().trim();

			if (amountString.length() > 0) {
				// Text that is no number counts as 0. The upper bound is 10000000, which is the
				// 10 million in the toast.
				double amount;
				try {
					amount = Double.parseDouble(amountString);
				} catch (NumberFormatException e) {
					amount = 0;
				}
				// For example "20000000" gets the first toast, "0" or "-5" the second, and "500"
				// goes on to the card checks.
				if (amount > 10000000) {
					showToast("最大充值金额是1000万");
				} else if (amount <= 0) {
					showToast("充值金额必须是大于1的正数");
				} else {
					// 判断是选择的哪种快捷充值
					if (didBoundLayout.getVisibility() == View.VISIBLE) { // 已绑定的银行卡
						// Both values come from the bound card set in getBankCardInfo; they stay
						// null if that response carried no card.
						if (selectedBankNu == null || selectedBankcode == null) {
							showToast("未获取用户银行卡信息");
							return;
						}
						
					} else { // 未绑定银行卡，即选择银行卡
						// The typed number replaces any earlier value on each tap, so a previously
						// stored number is not reused on this path.
						selectedBankNu = Edit_bankcard.getText().toString().trim();
						
						if (selectedBankNu == null || selectedBankNu.length() == 0) {
							showToast("请输入银行卡号");
							return;
						} else if (selectedBankNu.length() < 16 || selectedBankNu.length() > 19) {
							showToast("请输入正确的银行卡号");
							return;
						}
						
						// Set only by choosing a row in the picker dialog.
						if (selectedBankcode == null) {
							showToast("请选择银行");
							return;
						}

					}
					
					// Sends the amount text as typed, not the parsed double.
					getBaofooTradeCode(amountString,selectedBankNu,selectedBankcode);
					System.out.println("setting ignoreLimit true");
				}
			}
			break;

		}
	}

	/**
	 * 调用宝付支付页面
	 */
	private void involkYeePayFragment(String amount, String tradeCode) {
		// The trade code is handed to the SDK activity; request code 100 must match the case in
		// onActivityResult.
		Intent mIntent = new Intent(ct, BaofooPayActivity.class);
		mIntent.putExtra("PAY_TOKEN", tradeCode);
		mIntent.putExtra("PAY_BUSINESS", true);
		startActivityForResult(mIntent, 100);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results with extras are handled. Status "-1" shows the SDK message and "0" does
		// nothing. "1" broadcasts FINANCE_ACCOUNT and closes the host activity, while "10"
		// broadcasts and shows the message but stays open. Any other status is ignored.
		switch (requestCode) {
		case 100:
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					String status = extras.getString("PAY_RESULT");
					String msg = extras.getString("PAY_MESSAGE");
					if ("-1".equals(status)) {
						AlertDialog alertDialog = new AlertDialog(ct) {
						};
						alertDialog.setMessage(msg);
						alertDialog.show();
					} else if ("0".equals(status)) {
					} else if ("1".equals(status)) {
						((BaseActivity) ct).sendBroadcast(new Intent("FINANCE_ACCOUNT"));
						((BaseActivity) ct).finish();
					} else if ("10".equals(status)) {
						((BaseActivity) ct).sendBroadcast(new Intent("FINANCE_ACCOUNT"));
						AlertDialog alertDialog = new AlertDialog(ct) {
						};
						alertDialog.setMessage(msg);
						alertDialog.show();
					}
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Called after an error reply; only the amount is cleared, and the card and bank selection
	 * stay.
	 */
	protected void clearEdit() {
		rechargeAmountEdit.setText("");
	}

	/**
	 * Used for the bound card: sets both selection fields and shows the bank name with the card
	 * number. A null card leaves everything unchanged.
	 */
	private void selectedBankCard(BankCard obj) {

		if (obj != null) {

			myBankcardText.setText(obj.getBankName() + "|尾号"
					+ obj.getBankCardNo());
			selectedBankcode = obj.getBankCode();
			selectedBankNu = obj.getBankCardNo();
		}
	}

	/**
	 * Used from the picker: only the bank code changes; the card number is still read from the
	 * typed field at recharge time.
	 */
	private void selectedBank(BankCard obj) {
		
		if (obj != null) {
			bankText.setText(obj.getBankName());
			selectedBankcode = obj.getBankCode();
		}
	}

	protected void showBankListDialog() {
		// The picker opens only after getBankList has stored a non-empty list.
		if (bankCardInfoList.size() <= 0) {
			showToast("暂未获取银行列表");
		} else {
			mDialog = new Dialog(ct, R.style.CustomDialog);
			View view = LayoutInflater.from(ct).inflate(
					R.layout.dialog_choice_bank, null);
			mDialog.setContentView(view);
			ESTableView tableView = (ESTableView) view
					.findViewById(R.id.ES_tableView);
			// The table draws its rows through this fragment's delegate methods, which read
			// bankCardInfoList.
			tableView.delegate = this;
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					mDialog = null;
				}
			});
			mDialog.show();
		}
	}

	@Override
	public int getESTableViewItemCount(ESTableView tableView, int sectionPosition) {
		return bankCardInfoList.size();
	}

	@Override
	public View getESTableViewItemView(ESTableView tableView,
			View convertView, int sectionPosition, int position,
			ViewGroup parent) {
		// Rows are recycled; only the bank name is rebound for each position.
		if (convertView == null) {
			convertView = LinearLayout
					.inflate(ct, R.layout.item_choice_bank, null);
		}

		TextView bankName = (TextView) convertView.findViewById(R.id.Tv_name);
		BankCard bankCardInfo = bankCardInfoList.get(position);
		bankName.setText(bankCardInfo.getBankName());
		return convertView;

	}

	@Override
	public int getESTableViewSectionCount(ESTableView tableView) {
		return 1;
	}

	@Override
	public View getESTableViewSectionView(ESTableView tableView,
			View convertView, int sectionPosition, ViewGroup parent) {

		if (convertView == null) {
			// An empty View is returned the first time, so the single section shows no header.
			return new View(ct);
		}
		return convertView;
	}

	@Override
	public void OnclickedSection(ESTableView tableView, int sectionPosition) {
	}

	@Override
	public void OnclickedItem(ESTableView tableView, int sectionPosition,
			int position) {

		// The tapped row's bank becomes the selection once the dialog is closed.
		BankCard bankCardInfo = bankCardInfoList.get(position);
		if (mDialog != null) {
			mDialog.dismiss();
		}
		selectedBank(bankCardInfo);
	}

	/**
	 * Keeps the amount field from starting with 0 and enables the recharge button only while the
	 * field holds non-blank text.
	 */
	public class myRechargeTextWhatch implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			// 确保输入的第一个字符不为0，否则去掉
			String text = s.toString();
			int len = s.toString().length();
			if (len > 0) {
				// Setting the text re-enters this method, so leading zeros are removed one at a
				// time: "0012" becomes "012", then "12".
				if ("0".equals(text.toString().substring(0, 1))) {
					rechargeAmountEdit.setText(text.substring(1));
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

			// Reads the field's current text rather than s and trims it, so spaces alone keep the
			// button disabled.
			if (rechargeAmountEdit.getText().toString().trim().length() <= 0) {
				rechargeButton.setEnabled(false);
				rechargeButton
						.setBackgroundResource(R.drawable.button_gray);
			} else if (rechargeAmountEdit.getText().toString().trim().length() > 0) {
				rechargeButton.setEnabled(true);
				rechargeButton
						.setBackgroundResource(R.drawable.button_gray_color);
			}
		}
	}
}
