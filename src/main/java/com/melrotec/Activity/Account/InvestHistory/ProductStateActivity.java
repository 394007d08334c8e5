/*
 * Shows the web page named by the intent's "URL" extra in a WebView under a fixed title bar, and
 * the bar's left button closes the screen. loadView builds and configures the views, then initData
 * loads the page into the WebView that loadView stored in web_about.
 */
package com.melrotec.Activity.Account.InvestHistory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.R;

public class ProductStateActivity extends BaseActivity {

	private WebView web_about;

	@Override
	protected View loadView() {
		View contentView = LayoutInflater.from(ct).inflate(
				R.layout.activity_about_us_web, null);
		ViewUtils.inject(this, contentView);

		((TextView) contentView.findViewById(R.id.bar_Tv_Title))
				.setText("产品说明");
		RelativeLayout rl_left_bar = (RelativeLayout) contentView
				.findViewById(R.id.bar_Relative_Left);
		rl_left_bar.setOnClickListener(this);
		((ImageView) contentView.findViewById(R.id.bar_Imgv_Left))
				.setImageResource(R.drawable.button_back);

		web_about = (WebView) contentView.findViewById(R.id.web_about);

		// Pages are laid out as a single column with text no smaller than size 13, and they open
		// at 90 percent scale.
		web_about.getSettings().setJavaScriptEnabled(true);
		web_about.getSettings().setMinimumFontSize(13);
		web_about.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 设置网页自动排版
		web_about.getSettings().setLoadWithOverviewMode(true);
		web_about.setInitialScale(90);

		return contentView;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		String url = getIntent().getStringExtra("URL");
		// With no "URL" extra nothing is loaded and the WebView stays blank.
		if (url != null) {
			web_about.loadUrl(url);
		}
		// A plain WebViewClient keeps pages the user follows inside this WebView rather than
		// handing them to an outside browser. It is set after loadUrl but still covers later
		// navigation.
		web_about.setWebViewClient(new WebViewClient());
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {

		// The left bar button finishes at once and does not step back through web history.
		case R.id.bar_Relative_Left:
			finish();
			break;
		default:
			break;
		}
	}

}
