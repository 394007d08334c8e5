/*
 * Shows a web page in a WebView under a title bar with a back button. The page is either a fixed
 * about page or, when the launching intent carries a positive TYPE extra, the address from its URL
 * extra with the title changed. loadView configures the WebView before initData loads anything, so
 * the settings and the client below apply from the first page on.
 */
package com.melrotec.Activity.Setting;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.R;

public class AboutUsWebActivity extends BaseActivity {

    /**
     * Read from the intent in initData; it is 0 when the extra is absent, which selects the fixed
     * page.
     */
    private int type;
    private String url;


    /*
     * 内容
     */
    private WebView web_about;

    @Override
    protected View loadView() {
        View view = LayoutInflater.from(ct).inflate(R.layout.activity_about_us_web, null);

        ViewUtils.inject(this, view);

        ((TextView) view.findViewById(R.id.bar_Tv_Title)).setText("了解我们");

        RelativeLayout backLayout = (RelativeLayout) view
                .findViewById(R.id.bar_Relative_Left);
        backLayout.setOnClickListener(this);
        ((ImageView) view.findViewById(R.id.bar_Imgv_Left))
                .setImageResource(R.drawable.button_back);

        web_about = (WebView) view.findViewById(R.id.web_about);

        //支持js
        web_about.getSettings().setJavaScriptEnabled(true);
        //自适应屏幕
        web_about.getSettings().setUseWideViewPort(true);
        web_about.getSettings().setMinimumFontSize(13);
        // Together with the wide viewport and overview mode, these settings fit the page to the
        // screen width; setInitialScale(90) starts at 90 percent zoom.
        web_about.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        web_about.getSettings().setLoadWithOverviewMode(true);
        web_about.setInitialScale(90);

        web_about.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书无效时不继续加载
                handler.cancel();
            }
        });


        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        type = getIntent().getIntExtra("TYPE", 0);
        url = getIntent().getStringExtra("URL");
        // Only a positive TYPE uses the URL extra; zero or a negative value falls back to the
        // built-in page, so a caller passing a URL must also pass a TYPE above 0.
        if(type>0){
            ((TextView) rootView.findViewById(R.id.bar_Tv_Title)).setText("详情");
            web_about.loadUrl(url);
        }else{
            web_about.loadUrl("http://static.bank.example/app/h5/aboutus/aboutus.html");
        }
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.bar_Relative_Left:
                finish();
                break;
        }
    }
}
