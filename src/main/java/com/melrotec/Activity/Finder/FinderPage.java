/*
 * Shows a web page whose address is fetched from the server, and keeps the bar title in step with
 * the pages visited. initData drives it: the first call requests the link through getLinkRequest,
 * whose reply goes to setUrl, which records url and secure and loads the page on the UI thread.
 * Later initData calls reload only a secure link, and only after the access token changes. Each
 * received title is pushed onto titles, and the back key pops one when the web view steps back.
 */
package com.melrotec.Activity.Finder;

import android.content.Context;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.melrotec.Activity.Guide.MainActivity;
import com.melrotec.Bean.Finder;
import com.melrotec.Bean.JsonResult;
import com.melrotec.Framework.BaseApplication;
import com.melrotec.Framework.BasePage;
import com.melrotec.HttpServer.Service.CommonService;
import com.melrotec.R;
import com.melrotec.Utils.GsonUtils;
import com.melrotec.Utils.StringUtil;

import java.util.ArrayList;

/**
 * 发现页
 */
public class FinderPage extends BasePage {
	
	private WebView web_about;
	private TextView titleTv;
	/**
	 * Stack of page titles in load order; an empty title is stored as the default 发现, so every
	 * title event still pushes exactly one entry.
	 */
	private ArrayList<String> titles = new ArrayList<String>();
	/**
	 * Last token seen by initData, compared against the current one to detect a change that calls
	 * for a reload.
	 */
	private String accessToken = null;
	
	private CommonService commonService;
	/**
	 * Null until a successful fetch; initData uses null to decide whether to request the link
	 * again.
	 */
	private String url;
	// Whether url is a secure link with a scheme, the only kind the access token is sent to.
	private boolean secure;

	public FinderPage(Context context) {
		super(context);
	}
	
	@Override
	protected View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.activity_about_us_web, null);
		ViewUtils.inject(this, view);
		
		titleTv = (TextView) view.findViewById(R.id.bar_Tv_Title);
		titleTv.setText("发现");
		
		web_about = (WebView) view.findViewById(R.id.web_about);
		web_about.getSettings().setJavaScriptEnabled(true);  
		web_about.getSettings().setMinimumFontSize(13); 
		web_about.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		web_about.getSettings().setBlockNetworkImage(false);
		web_about.getSettings().setUseWideViewPort(true);
		// Appends a fixed marker to the default user agent, so every page request carries it.
		web_about.getSettings().setUserAgentString(web_about.getSettings().getUserAgentString() + ";Squbank/V1.1.5");
		web_about.setWebViewClient(new WebViewClient() {
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				handler.cancel(); // 证书校验失败时拒绝加载
			}
		});
		web_about.setWebChromeClient(new WebChromeClient() {
			
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if (title != null && title.length() > 0) {					
					titleTv.setText(title);
					titles.add(title);
				} else {					
					titles.add("发现");
				}
			}
		});
		web_about.getSettings().setSupportZoom(true);
		web_about.getSettings().setDisplayZoomControls(true);
		
		accessToken = BaseApplication.getApp().getAccessToken().getAccess_token();
		return view;
	}
	
	/**
	 * 查询连接
	 */
	private void getLinkRequest() {
		// Created lazily on the first request and reused afterwards.
		if (commonService == null) {
			commonService = new CommonService(ct);
		}
		commonService.getFinder(new Response.Listener<JsonResult>() {
			
			@Override
			public void onResponse(JsonResult response) {
				// Only errorCode 0 is parsed; other codes and the empty error listener leave url
				// null, so the next initData call asks again.
				if(response != null && response.getErrorCode() == 0){
					Gson gson = new Gson();
					Finder mFinder = GsonUtils.changeGsonToBean(gson,response.getData(),Finder.class);
					setUrl(mFinder);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		});
	}
	
	/**
	 * 页面赋值
	 * @param mFinder
	 */
	private void setUrl(final Finder mFinder) {
		// ct must be a MainActivity because loading goes through its runOnUiThread; a null Finder
		// is ignored and url stays as it was.
		if (mFinder != null) {
			url = mFinder.getLink();
			// The token goes only to a link flagged secure that also has a scheme; the same test
			// is repeated below when loading.
			secure = mFinder.isSecure() && StringUtil.hasScheme(url);
			((MainActivity) ct).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (mFinder.isSecure() && StringUtil.hasScheme(url)) {
						// For link x the load target is x?access_token=<token>, with the token
						// read again when the runnable runs.
						web_about.loadUrl(url + "?access_token=" + BaseApplication.getApp().getAccessToken().getAccess_token());
					} else {					
						web_about.loadUrl(url);
					}
				}
			});
		}
	}
	
	@Override
	protected void processClick(View v) {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key's down event is handled here; every other key event falls through to
		// BasePage.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN) {
			if (web_about.canGoBack()) {
				web_about.goBack();
				// Pop the current page's title and show the one below it, or 发现 once the stack is
				// empty; e.g. [A, B] becomes [A] and the bar shows A.
				if (titles.size() > 0) {					
					titles.remove(titles.size()-1);
					if (titles.size() > 0) {						
						titleTv.setText(titles.get(titles.size()-1));
					} else {						
						titleTv.setText("发现");
					}
				}
				// Consumes the key so the host does not also act on back.
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else {			
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void initData() {
		// The first call only fetches the link. Later calls reload a secure link with the token only
		// when a non-null token differs from the last one seen, then record it.
		String tempToken = BaseApplication.getApp().getAccessToken().getAccess_token();		
		if (url == null) {			
			getLinkRequest();
		} else {
			if (tempToken != null && secure) {				
				if (!tempToken.equals(accessToken)) {					
					web_about.loadUrl(url + "?access_token=" + BaseApplication.getApp().getAccessToken().getAccess_token());
				}
			}
		}
		// Recorded even on the first call, so a later call with the same token does not reload.
		accessToken = tempToken;
	}
	
}
