/*
 * Shows either the registration agreement or the privacy policy in a WebView, with a title to
 * match. Both choices are read from the public type field, so callers set type before the view is
 * created.
 */
package com.melrotec.Activity.Account.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melrotec.Framework.BaseFragment;
import com.melrotec.R;

public class ServiceProtocolFragment extends BaseFragment
{
	public static final int PERSONAL = 0;
	public static final int REGISTER = 1;
	@ViewInject(R.id.WebView)
	private WebView webView;
	
	/**
	 * Defaults to PERSONAL, so the privacy page and its title are shown unless type is set to
	 * REGISTER.
	 */
	public int type = PERSONAL;
	
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container)
	{
		View view = inflater.inflate(R.layout.fragment_service, null);
		ViewUtils.inject(this, view);
		TextView titleTv = (TextView) view.findViewById(R.id.bar_Tv_Title);
		titleTv.setText(stringTitleWithType(type));
		webView.getSettings().setJavaScriptEnabled(true);
		return view;
	}
	
	@Override
	public void initData(Bundle savedInstanceState)
	{
		// With a plain WebViewClient attached, links in the page open inside this WebView rather
		// than being handed to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(type == REGISTER ? "https://www.fintech.example/app/registration_agreement.html"
				: "https://www.fintech.example/app/privacy_policy.html");
	}
	
	private String stringTitleWithType(int t)
	{
		// Returns an empty title for any value other than PERSONAL or REGISTER.
		String s = "";
		switch(t)
		{
			case PERSONAL:
				s = "隐私协议";
				break;
			case REGISTER:
				s = "注册服务协议";
			default:
				break;
		}
		return s;
	}
	
	@Override
	protected void processClick(View v)
	{
		// The back bar is removed through the host, which is cast to LoginFragmentActivity, so
		// this fragment expects that host.
		if(v.getId() == R.id.bar_Relative_Left)
		{
			((LoginFragmentActivity) ct).removeFragment(this);
		}
	}
	
}
