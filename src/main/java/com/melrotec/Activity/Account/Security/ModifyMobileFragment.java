/*
 * Takes a new mobile number and checks only that the trimmed text is exactly 11 characters long. A
 * wrong length opens a single-button dialog that empties the field. A correct length starts a
 * YeepayFragment in the change-mobile mode and passes it the number. Back clears all fragments
 * from the host activity.
 */
package com.melrotec.Activity.Account.Security;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrotec.Activity.Account.FundHistory.YeepayFragment;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseFragment;
import com.melrotec.HttpServer.Service.UserService;
import com.melrotec.R;
import com.melrotec.SpecialView.ClearEditText;
import com.melrotec.SpecialView.CustomDialog;

/**
 * 修改手机号
 */
public class ModifyMobileFragment extends BaseFragment {
	private ClearEditText Edit_mobile;
	private Button Btn_confirm;
	private UserService userService;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		View view = LinearLayout.inflate(ct, R.layout.fragment_modifymobile, null);
		((TextView) view.findViewById(R.id.bar_Tv_Title)).setText("修改手机号");
		RelativeLayout backLayout = (RelativeLayout) view.findViewById(R.id.bar_Relative_Left);
		backLayout.setOnClickListener(this);

		((ImageView) view.findViewById(R.id.bar_Imgv_Left)).setImageResource(R.drawable.button_back);
		Edit_mobile = (ClearEditText) view.findViewById(R.id.Edit_mobile);
		Btn_confirm = (Button) view.findViewById(R.id.Btn_confirm);
		Btn_confirm.setOnClickListener(this);
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {

	}
	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
			case R.id.Btn_confirm:
				String mobile = Edit_mobile.getText().toString().trim();
				// trim only removes spaces at the ends, so "123 4567 8901" is 13 characters and is
				// rejected. The characters themselves are not checked, so any 11-character text
				// passes.
				if (mobile == null || mobile.length() != 11) {
					final CustomDialog dialog = new CustomDialog(ct);
					dialog.setTitle("您输入的手机号码不正确请重新输入");
					dialog.setSingleButton(true);
					dialog.setOnPositiveListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Confirming the dialog empties the input so the user starts over.
							Edit_mobile.setText("");
							dialog.dismiss();
						}
					});
					dialog.setPositiveTitle("确定");
					dialog.getPositiveButton().setTextColor(
							getResources().getColor(R.color.color_orangeRed));
					dialog.show();
					return;
				} else {
					// The number and the mode are set on the new instance before it is added to
					// the host.
					YeepayFragment yeepayFragment = new YeepayFragment();
					yeepayFragment.mobile = mobile;
					yeepayFragment.payType = YeepayFragment.CHANGEMOBILE;
					 ((BaseActivity) ct).addFragment(yeepayFragment, "YeepayFragment", true);
				}
				break;
			case R.id.bar_Relative_Left:
				((BaseActivity) ct).removeAllFragment();
				break;

			default:
				break;
		}

	}


}
