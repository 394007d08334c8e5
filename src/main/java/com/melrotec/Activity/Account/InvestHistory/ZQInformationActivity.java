/*
 * Shows one of several web pages in a WebView, chosen by the intent's "ACTION" code. Each code
 * sets the bar title and loads either a fixed address or the "URL" extra. loadView builds the bar
 * and the WebView and installs its clients, and initData then uses those views to choose and load
 * the page. Page titles reported while browsing are kept in titles, so the back key can walk web
 * history and restore each earlier title before it finally closes the screen. onResume and onPause
 * send paired analytics start and end events for some actions, named from the action and the
 * "POSITION" extra.
 */
package com.melrotec.Activity.Account.InvestHistory;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.melrotec.Activity.Setting.AnnounceActivity;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.R;
import com.melrotec.Utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ZQInformationActivity extends BaseActivity {
    private WebView web_about;
    private TextView titleTv;
    private RelativeLayout bar_rl_right;
    private TextView bar_tv_right;
    /**
     * Page code read from the "ACTION" extra. It is 0 when the extra is absent, which selects
     * DEBT. onResume and onPause also read it to pick the analytics page.
     */
    private int action = 0;
    /**
     * Read from the "POSITION" extra, with 0 as the default. It is used only to build analytics
     * page names.
     */
    private int position = 0;
    /**
     * Holds one entry per title the WebView reports, in order. An empty title is stored as "" so
     * that each report still adds one entry and the back key removes the right one.
     */
    private ArrayList<String> titles = new ArrayList<String>();

    /**
     * These are the values callers pass as the "ACTION" extra. They are not contiguous (31, 32 and
     * 101 to 104 follow 10), so callers must use the constants rather than count.
     */
    public static final int DEBT = 0;// 债权组成
    public static final int REGISTER_PROTOCOL = 1;// 注册协议
    public static final int PERSONAL = 2;// 隐私政策
    public static final int OFFICIAL_WEB = 3;// 官网
    public static final int SAFETY_CONTROL = 4;// 安全保障
    public static final int PRODUCT_DES = 5;// 产品说明
    public static final int INVEST_PROTOCOL = 6;// 投资协议
    public static final int FLASH_SHARE = 7;// 活动分享页
    public static final int INVEST_CONTRAC = 8;// 投资合同
    public static final int PROFIT_GUARANTEE = 9;// 本息保障方式
    public static final int ACTIVITY = 10;// 活动分享页
    public static final int NOTIFICATION = 31;// 公告详情
    public static final int NOTIFICATION_HOME = 32;// 公告详情带更多
    public static final int CURRENT_DEBT = 101;// 活期债务信息
    public static final int CURRENT_PROFIT_GUARANTEE = 102;// 活期本息保障
    public static final int CURRENT_INVEST_PROTOCOL = 103;// 活期投资协议
    public static final int CURRENT_ASSETS = 104;// 活期资产组成

    @Override
    protected View loadView() {
        View contentView = LayoutInflater.from(ct).inflate(R.layout.activity_about_us_web, null);
        ViewUtils.inject(this, contentView);

        titleTv = (TextView) contentView.findViewById(R.id.bar_Tv_Title);
        RelativeLayout rl_left_bar = (RelativeLayout) contentView.findViewById(R.id.bar_Relative_Left);
        rl_left_bar.setOnClickListener(this);
        // The left bar shows a close icon and text because tapping it finishes the whole screen,
        // while the back key first walks web history.
        TextView close_Tv = (TextView) contentView.findViewById(R.id.bar_Tv_Left);
        close_Tv.setVisibility(View.VISIBLE);
        close_Tv.setText("关闭");
        close_Tv.setTextSize(18);
        ImageView close_img = (ImageView) contentView.findViewById(R.id.bar_Imgv_Left);
        close_img.setImageResource(R.mipmap.icon_close);
        bar_rl_right = (RelativeLayout) contentView.findViewById(R.id.bar_Relative_Right);
        bar_rl_right.setOnClickListener(this);
        // The right "more" button stays disabled except for NOTIFICATION_HOME, which enables it in
        // initData.
        bar_rl_right.setEnabled(false);
        bar_tv_right = (TextView) contentView.findViewById(R.id.bar_Tv_Right);

        web_about = (WebView) contentView.findViewById(R.id.web_about);
        web_about.getSettings().setJavaScriptEnabled(true);
        web_about.getSettings().setMinimumFontSize(13);
        web_about.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 设置网页自动排版
        web_about.getSettings().setBlockNetworkImage(false);// 同时显示文字和图片
        web_about.getSettings().setUseWideViewPort(true);// 加载缩小到屏幕大小
        WebSettings webSetting = web_about.getSettings();
        String userAgent = webSetting.getUserAgentString();
        // Every request from this WebView sends the default agent string with an app suffix
        // appended, so served pages can tell they are opened inside the app.
        String myUserAgent = userAgent + ";ExampleBank/V1.1.5";
        web_about.getSettings().setUserAgentString(myUserAgent);

        web_about.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel(); // 证书无效时不加载页面
            }
        });
        web_about.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A non-empty page title replaces the bar text, so a title set in initData shows
                // only until the loaded page reports its own.
                if (title != null && title.length() > 0) {
                    titleTv.setText(title);
                    titles.add(title);
                } else {
                    titles.add("");
                }
            }
        });
        return contentView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        action = getIntent().getIntExtra("ACTION", 0);
        String title = getIntent().getStringExtra("TITLE");
        position = getIntent().getIntExtra("POSITION", 0);
        // Cases that read the "URL" extra behind StringUtil.hasScheme load nothing when it rejects
        // the value, leaving a blank page. The other extra-driven cases pass the extra straight to
        // loadUrl.
        switch (action) {
            case DEBT:// 债权组成
                titleTv.setText("债权组成");
                String url = getIntent().getStringExtra("URL");
                if (StringUtil.hasScheme(url)) {
                    web_about.loadUrl(url);
                }
                break;
            case OFFICIAL_WEB:// 官网
                // The bar stays blank until the loaded page reports a title.
                titleTv.setText("");
                String intent_Url = getIntent().getStringExtra("URL");
                web_about.getSettings().setSupportZoom(true);
                web_about.getSettings().setDisplayZoomControls(true);
                if (StringUtil.hasScheme(intent_Url)) {
                    web_about.loadUrl(intent_Url);
                }

                break;
            case PRODUCT_DES:// 产品说明
                titleTv.setText("产品说明");
                String productUrl = getIntent().getStringExtra("URL");
                web_about.loadUrl(productUrl);

                break;
            case REGISTER_PROTOCOL:// 注册协议
                titleTv.setText("用户注册服务协议");
                web_about.loadUrl("https://www.fintech.example/app/registration_agreement.html");
                break;
            case PERSONAL:// 隐私政策
                titleTv.setText("隐私政策");
                String per = "https://www.fintech.example/app/privacy_policy.html";
                web_about.loadUrl(per);
                break;
            case FLASH_SHARE:// 活动分享页
                // No bar title is set here, so the bar shows only what the page reports. Zoom and
                // its controls are turned on, as in OFFICIAL_WEB and ACTIVITY.
                String intent_flash = getIntent().getStringExtra("URL");
                web_about.getSettings().setSupportZoom(true);
                web_about.getSettings().setDisplayZoomControls(true);
                if (StringUtil.hasScheme(intent_flash)) {
                    web_about.loadUrl(intent_flash);
                }
                break;
            case SAFETY_CONTROL:// 安全保障
                titleTv.setText("安全保障");
                String safetyUrl = "http://static.fintech.example/app/h5/sMobile/Security.html";
                web_about.loadUrl(safetyUrl);
                break;
            case INVEST_PROTOCOL:// 投资协议
                titleTv.setText("示例平台投资协议");
                String content_Url = getIntent().getStringExtra("URL");
                web_about.loadUrl(content_Url);
                break;
            case INVEST_CONTRAC:// 投资合同
                titleTv.setText("投资合同");
                String content_contract = getIntent().getStringExtra("URL");
                web_about.loadUrl(content_contract);
                break;
            case PROFIT_GUARANTEE:// 保本付息
                titleTv.setText("本息保障方式");
                String content = getIntent().getStringExtra("URL");
                web_about.loadUrl(content);
                break;
            case ACTIVITY:
                // The "TITLE" extra is shown if given, and a page-reported title later replaces
                // it.
                if (title != null)
                    titleTv.setText(title);
                String url_activity = getIntent().getStringExtra("URL");
                web_about.getSettings().setSupportZoom(true);
                web_about.getSettings().setDisplayZoomControls(true);
                if (StringUtil.hasScheme(url_activity)) {
                    web_about.loadUrl(url_activity);
                }
                break;

            case NOTIFICATION:// 公告详情
                titleTv.setText("公告详情");
                String url_nf = getIntent().getStringExtra("URL");
                if (StringUtil.hasScheme(url_nf)) {
                    web_about.loadUrl(url_nf);
                }
                break;
            case NOTIFICATION_HOME:// 公告详情
                titleTv.setText("公告详情");
                // This is the only case that enables the right button, whose click opens
                // AnnounceActivity in processClick.
                bar_rl_right.setEnabled(true);
                bar_tv_right.setVisibility(View.VISIBLE);
                bar_tv_right.setText("更多");
                bar_tv_right.setTextColor(getResources().getColor(R.color.color_silver));
                String url_home = getIntent().getStringExtra("URL");
                if (StringUtil.hasScheme(url_home)) {
                    web_about.loadUrl(url_home);
                }
                break;
            case CURRENT_DEBT:// 债权信息
                titleTv.setText("债权信息");
                String current_url = getIntent().getStringExtra("URL");
                web_about.loadUrl(current_url);
                break;
            case CURRENT_PROFIT_GUARANTEE:// 本息保障方式
                titleTv.setText("担保函");
                String current_assure_url = getIntent().getStringExtra("URL");
                web_about.loadUrl(current_assure_url);
                break;
            case CURRENT_INVEST_PROTOCOL:// 活期投资协议
                titleTv.setText("投资协议");
                String current_protocol_url = getIntent().getStringExtra("URL");
                web_about.loadUrl(current_protocol_url);
                break;
            case CURRENT_ASSETS:// 资产组成
                titleTv.setText("资产组成");
                String current_assets_url = getIntent().getStringExtra("URL");
                web_about.loadUrl(current_assets_url);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        // Only four actions are tracked. Each onPageStart here is matched by an onPageEnd with the
        // same name in onPause, so action and position must not change while the screen is shown.
        // For example, DEBT with position 2 builds a name ending in "21".
        switch (action) {
            case DEBT:// 债权组成
                MobclickAgent.onPageStart("ekzrqzqp" + position + "1");
                break;
            case PRODUCT_DES:// 产品说明
                MobclickAgent.onPageStart("ekzlcsp");
                break;
            case PROFIT_GUARANTEE:// 本息保障方式
                MobclickAgent.onPageStart("ekzrqbxu" + position + "1");
                break;
            case FLASH_SHARE:// 活动分享页
                MobclickAgent.onPageStart("ablp0" + position + "1");
                break;
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Mirrors the cases and names in onResume so each started page is ended with an identical
        // string.
        switch (action) {
            case DEBT:// 债权组成
                MobclickAgent.onPageEnd("ekzrqzqp" + position + "1");
                break;
            case PRODUCT_DES:// 产品说明
                MobclickAgent.onPageEnd("ekzlcsp");
                break;
            case PROFIT_GUARANTEE:// 本息保障方式
                MobclickAgent.onPageEnd("ekzrqbxu" + position + "1");
                break;
            case FLASH_SHARE:// 活动分享页
                MobclickAgent.onPageEnd("ablp0" + position + "1");
                break;
        }
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // The back key first steps back through web history and only finishes
        // the activity when there is nothing to go back to. The event is consumed either way.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (web_about.canGoBack()) {
                web_about.goBack();
                // 回退时恢复上一页的标题
                if (titles.size() > 0) {
                    // Example: after opening page A and following a link to B, titles is [A, B].
                    // Back returns to A, removes B and shows A.
                    titles.remove(titles.size() - 1);
                    // If the removed entry was the only one, the list is now empty and the bar
                    // keeps its current text.
                    if (titles.size() > 0) {
                        titleTv.setText(titles.get(titles.size() - 1));
                    }
                }
            } else {
                finish();
            }
            handled = true;
        } else {
            // Other keys, and back events that are not key-down, go to the base handling.
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.bar_Relative_Left:
                finish();
                break;
            case R.id.bar_Relative_Right:
                // Reachable only under NOTIFICATION_HOME, since the right bar is disabled for
                // every other action.
                Intent intent = new Intent(ct, AnnounceActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

}
