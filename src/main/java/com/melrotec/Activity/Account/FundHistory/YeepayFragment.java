/*
 * Runs one account or payment operation in a WebView and reacts to the result the loaded page
 * reports back. Callers set the public fields before the view is built, because initView reads
 * them once to choose the header title and to build the URL and query string for payType. When a
 * page finishes loading, the chrome client calls the page's putResultForClient script. That script
 * is expected to call JavaScriptObject.putResult with a JSON result, which is then handled on the
 * UI thread by opening a success screen, showing a dialog, sending broadcasts or finishing the
 * host. While the fragment lives, the host activity's no-jump flag is set, and onDestroy clears
 * it.
 */
package com.melrotec.Activity.Account.FundHistory;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.util.LogUtils;
import com.melrotec.Activity.Account.Currect.CurrentProductsActivity;
import com.melrotec.Activity.Account.Security.OpenEscrowAccountSuccessFragment;
import com.melrotec.Activity.Guide.MainActivity;
import com.melrotec.Activity.Products.InvestSuccessFragment;
import com.melrotec.Bean.JsonResult;
import com.melrotec.Bean.Setting;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseApplication;
import com.melrotec.Framework.BaseFragment;
import com.melrotec.R;
import com.melrotec.SpecialView.CustomDialog;

import java.util.List;

public class YeepayFragment extends BaseFragment{

    /**
     * Operation codes for payType. Each code selects a URL path in initView, a title in
     * titleWithPayType and a success branch in putResult. BOUND_CARD and BINDBANKCARD load the
     * same bindcard path, but only BOUND_CARD sends the channel id, and their success handling
     * differs.
     */
    public final static int BOUND_CARD = 0;
    public final static int RECHARGE = 1;
    public final static int WITHDRAW = 2;
    public final static int SIGNIN = 3;
    public final static int PURCHASE = 4;
    public final static int MODIFYPW = 5;
    public final static int CHANGEMOBILE = 6;
    public final static int BINDBANKCARD = 7;
    public final static int OPENAUTOTRANSFER = 8;
    public final static int ROLLIN = 9; //富滚富
    public final static int CURRENTRECHARGE = 10;

    /**
     * Must be set before initView runs. A value outside 0 to 10 gives an empty title and loads no
     * URL, because the URL switch has no default case.
     */
    public int payType;
    /**
     * RECHARGE, PURCHASE, ROLLIN and CURRENTRECHARGE send this amount truncated by an int cast, so
     * 100.75 is sent as 100. WITHDRAW appends the double as it is, so 100.75 stays 100.75 and 100
     * is sent as 100.0.
     */
    public double payAmount;
    public long pid;
    /**
     * Read only by PURCHASE and ROLLIN. When it is non-null, it and discountType are appended as
     * redpacketId and redpackettype; when it is null, both parameters are left out.
     */
    public String discountId;
    public int discountType;
    /**
     * realName and holdCard are appended only for SIGNIN, and mobile only for CHANGEMOBILE. Each
     * is concatenated into the query as given.
     */
    public String realName;
    public String holdCard;
    public String mobile;
    /**
     * Read only in the ROLLIN success branch, where it decides whether to return to the main
     * screen and open CurrentProductsActivity before finishing.
     */
    public boolean entrance;

    /**
     * Filled from the parsed result on success, on the bridge thread, before the UI work is
     * posted. Only SIGNIN reads it.
     */
    private List<String> bonus;

    /**
     * Set to this in initView so that the error-path Runnable inside JavaScriptObject can remove
     * this fragment.
     */
    private BaseFragment fragment;

    /**
     * Builds the header, configures the WebView and loads the operation URL, so every input field
     * has to be ready before this is called.
     */
    @SuppressLint("JavascriptInterface")
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_yeepay, null);
        WebView webView = (WebView) view.findViewById(R.id.yeepayWebview);
        TextView titleText = (TextView) view.findViewById(R.id.bar_Tv_Title);
        titleText.setText(titleWithPayType(payType));
        RelativeLayout backLayout = (RelativeLayout) view.findViewById(R.id.bar_Relative_Left);
        // Back-arrow clicks come to processClick through this fragment as the listener. The
        // statement after this one sets the host's no-jump flag, which stays on until onDestroy.
        backLayout.setOnClickListener(this);
        ((BaseActivity)ct).setNoJump(true);
        fragment = this;
        ImageView imageView = (ImageView) view.findViewById(R.id.bar_Imgv_Left);
        imageView.setImageResource(R.drawable.button_back);
        // JavaScript has to be on for both the injected putResultForClient call and the page's
        // calls into the bridge object.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setUseWideViewPort(true);
        // The page reaches putResult through the name appwebviewobj. Only methods annotated with
        // JavascriptInterface are exposed to it.
        webView.addJavascriptInterface(new JavaScriptObject(), "appwebviewobj");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, so the page is not shown and nothing
                // retries it.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtils.v("errorCode = " + errorCode + " description = " + description);
                // Only a failed host lookup shows a toast and closes the host activity. Every
                // other load error is only logged.
                if(errorCode == ERROR_HOST_LOOKUP){
                    showToast("网络异常，请重新操作");
                    ((BaseActivity)ct).finish();
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Fires for every page that reaches full progress in this WebView, so a result
                // page reached after a form submit gets the same call.
                if(newProgress == 100){
                    view.loadUrl("javascript:putResultForClient()");
                }
            }
        });
        // Each case appends a path and an access_token query taken from the application's current
        // token. Most cases also add x-channelId from addChannelId.
        String urlString = "https://www.pay.example/app/yeepay/";
        switch (payType){
            case BOUND_CARD:
                urlString += "bindcard";
                urlString += "?access_token=" + BaseApplication.getApp().getAccessToken().getAccess_token();
                urlString += "&x-channelId=" + addChannelId();
                webView.loadUrl(urlString);
                break;
            case RECHARGE:
                urlString += "recharge";
                urlString += "?access_token=" + BaseApplication.getApp().getAccessToken().getAccess_token();
                // The int cast drops the fraction, so a payAmount of 50.9 is sent as 50.
                urlString += "&amount=" + (int)payAmount;
                urlString += "&x-channelId=" + addChannelId();
                webView.loadUrl(urlString);
                break;
            case WITHDRAW:
                urlString += "withdraw";
                urlString += "?access_token=" + BaseApplication.getApp().getAccessToken().getAccess_token();
                // WITHDRAW keeps the double, so the fraction is sent as it is.
                urlString += "&amount=" + payAmount;
                urlString += "&x-channelId=" + addChannelId();
                webView.loadUrl(urlString);
                break;
            case SIGNIN:
                urlString += "register";
                urlString += "?access_token=" + BaseApplication.getApp().getAccessToken().getAccess_token();
                urlString += "&realname=" + realName;
                urlString += "&idcardno=" + holdCard;
                urlString += "&x-channelId=" + addChannelId();
                webView.loadUrl(urlString);
                break;
            case PURCHASE:
                urlString += "tender";
                urlString += "?access_token=" + BaseApplication.getApp().getAccessToken().getAccess_token();
                urlString += "&amount=" + (int)payAmount;
                urlString += "&pid=" + pid;
                // A discount is sent only when discountId is non-null. discountType is sent with
                // it and is never sent alone.
                if(discountId != null){
                    urlString += "&redpacketId=" + discountId;
                    urlString += "&redpackettype=" + discountType;
                }
                urlString += "&x-channelId=" + addChannelId();
                webView.loadUrl(urlString);
                break;
            case MODIFYPW:
                // MODIFYPW uses the tender path with only the token and pid. It sends no amount
                // and no channel id, and titleWithPayType gives it an empty title.
                urlString += "tender";
                urlString += "?access_token=" + BaseApplication.getApp().getAccessToken().getAccess_token();
                urlString += "&pid=" + pid;
                webView.loadUrl(urlString);
                break;
            case CHANGEMOBILE:
                urlString = "https://www.pay.example/app/yeepay/";
                urlString += "resetMobile";
                urlString += "?access_token=" + BaseApplication.getApp().getAccessToken().getAccess_token();
                urlString += "&mobile=" + mobile;
                webView.loadUrl(urlString);
                break;
            // Same path as BOUND_CARD, but without the channel id.
            case BINDBANKCARD:
                urlString += "bindcard";
                urlString += "?access_token=" + BaseApplication.getApp().getAccessToken().getAccess_token();
                webView.loadUrl(urlString);
                break;
            case OPENAUTOTRANSFER:
                urlString += "authorizeAutoTransfer";
                urlString += "?access_token=" + BaseApplication.getApp().getAccessToken().getAccess_token();
                webView.loadUrl(urlString);
                break;
            // Builds the same query as PURCHASE. The two differ only in their success handling in
            // putResult.
            case ROLLIN://富滚富
                urlString += "tender";
                urlString += "?access_token=" + BaseApplication.getApp().getAccessToken().getAccess_token();
                urlString += "&amount=" + (int)payAmount;
                urlString += "&pid=" + pid;
                if(discountId != null){
                    urlString += "&redpacketId=" + discountId;
                    urlString += "&redpackettype=" + discountType;
                }
                urlString += "&x-channelId=" + addChannelId();
                webView.loadUrl(urlString);
                break;
            // Builds the same query as RECHARGE. On success it removes all fragments and sends a
            // delayed refresh broadcast instead of opening a success screen.
            case CURRENTRECHARGE://活转定充值
                urlString += "recharge";
                urlString += "?access_token=" + BaseApplication.getApp().getAccessToken().getAccess_token();
                urlString += "&amount=" + (int)payAmount;
                urlString += "&x-channelId=" + addChannelId();
                webView.loadUrl(urlString);
                break;

        }
        return view;
    }

    /**
     * Maps a pay code to the header title. MODIFYPW and unknown codes return the empty string.
     */
    private String titleWithPayType(int pType){
        String res = "";
        switch (pType) {
            case BOUND_CARD:
                res = "绑卡";
                break;
            case RECHARGE:
                res = "充值";
                break;
            case WITHDRAW:
                res = "提现";
                break;
            case SIGNIN:
                res = "开通资金托管账户";
                break;
            case PURCHASE:
                res = "支付";
                break;
            case MODIFYPW:
                break;
            case CHANGEMOBILE:
                res = "修改手机号";
                break;
            case BINDBANKCARD:
                res = "绑定银行卡";
                break;
            case OPENAUTOTRANSFER:
                res = "开通自动投标授权";
                break;
            case ROLLIN:
                res = "支付";
                break;
            case CURRENTRECHARGE:
                res = "充值";
                break;
            default:
                break;
        }
        return res;
    }

    /**
     * Nothing to restore here, because all setup happens in initView.
     */
    @Override
    public void initData(Bundle savedInstanceState) {

    }

    /**
     * An inner class, so it reads the outer payType, entrance and ct. Bridge calls arrive on a
     * WebView background thread, which is why every UI change is posted with runOnUiThread.
     */
    final class JavaScriptObject {

        public JavaScriptObject(){
        }

        @JavascriptInterface
        public void putResult(String string){
            // A null string is ignored. Only errorCode 0 and 1 are handled, so a null result or
            // any other code leaves the page as it is.
            if(string != null){
                LogUtils.v(string);
                Gson gson = new Gson();
                final JsonResult result = gson.fromJson(string, JsonResult.class);
                if(result != null && result.getErrorCode() == 0){
                    bonus = result.getBonus();
                    ((BaseActivity) ct).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            switch (payType) {
                                // The host returns RESULT_OK to the activity that started it and
                                // then closes.
                                case BOUND_CARD:
                                    ((BaseActivity)ct).setResult(BaseActivity.RESULT_OK);
                                    ((BaseActivity)ct).finish();
                                    break;
                                case RECHARGE:
                                    RechargeSuccessFragment rFragment = new RechargeSuccessFragment();
                                    ((BaseActivity)ct).addFragment(rFragment, "RechargeSuccessFragment",true);
                                    break;
                                case WITHDRAW:
                                    WithdrawSuccessFragment wFragment = new WithdrawSuccessFragment();
                                    ((BaseActivity)ct).addFragment(wFragment, "WithdrawSuccessFragment",true);
                                    break;
                                case SIGNIN:
                                    OpenEscrowAccountSuccessFragment eFragment = new OpenEscrowAccountSuccessFragment();
                                    // Only the first bonus entry is passed on. A null or empty
                                    // list leaves the success fragment's bouns unset.
                                    if(bonus!=null&&bonus.size()>0){
                                        eFragment.bouns = bonus.get(0);
                                    }
                                    ((BaseActivity)ct).addFragment(eFragment, "OpenEscrowAccountSuccessFragment",true);
                                    break;
                                case PURCHASE:
                                    // This local fragment shadows the field of the same name
                                    // within this case only.
                                    InvestSuccessFragment fragment = new InvestSuccessFragment();
                                    ((BaseActivity)ct).addFragment(fragment, "InvestSuccessFragment",true);
                                    break;
                                case MODIFYPW:
                                    break;
                                case CHANGEMOBILE:
                                    // A single-button dialog. Its button logs the user out through
                                    // reloginCallback and then dismisses the dialog.
                                    final CustomDialog cDialog = new CustomDialog(ct);
                                    cDialog.setTitle("手机号码修改成功");
                                    cDialog.setSingleButton(true);
                                    cDialog.setOnPositiveListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            reloginCallback();
                                            cDialog.dismiss();
                                        }
                                    });
                                    cDialog.setPositiveTitle("确定");
                                    cDialog.getPositiveButton().setTextColor(getResources().getColor(R.color.color_orangeRed));
                                    cDialog.show();
                                    break;
                                case BINDBANKCARD:
                                    //发送广播更新页面
                                    Intent mIntent = new Intent();
                                    // FINANCE_ACCOUNT and FINANCE_USER are broadcast before the
                                    // dialog appears, so their receivers can refresh while it is
                                    // showing. The dialog's button then clears every fragment.
                                    mIntent.setAction("FINANCE_ACCOUNT");
                                    ct.sendBroadcast(mIntent);
                                    Intent zIntent = new Intent();
                                    zIntent.setAction("FINANCE_USER");
                                    ct.sendBroadcast(zIntent);
                                    final CustomDialog dialog = new CustomDialog(ct);
                                    dialog.setTitle("恭喜您，银行卡绑定成功");
                                    dialog.setSingleButton(true);
                                    dialog.setOnPositiveListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ((BaseActivity) ct).removeAllFragment();
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.setPositiveTitle("确定");
                                    dialog.getPositiveButton().setTextColor(getResources().getColor(R.color.color_orangeRed));
                                    dialog.show();
                                    break;
                                case OPENAUTOTRANSFER:
                                    ((BaseActivity)ct).removeAllFragment();
                                    // The fragments are removed first, then a 5000 toast is shown,
                                    // then the same two refresh broadcasts as BINDBANKCARD are
                                    // sent.
                                    showToast("自动投标授权开通成功",5000);
                                    //发送广播更新页面
                                    Intent tIntent = new Intent();
                                    tIntent.setAction("FINANCE_ACCOUNT");
                                    ct.sendBroadcast(tIntent);
                                    Intent xIntent = new Intent();
                                    xIntent.setAction("FINANCE_USER");
                                    ct.sendBroadcast(xIntent);
                                    break;
                                case ROLLIN://富滚富
                                    // When entrance is true, a PAGER_SELECTOR broadcast selects
                                    // ACCOUNT, MainActivity is brought forward with CLEAR_TOP, and
                                    // CurrentProductsActivity is started with CTYPE 1. In both
                                    // cases the host then returns RESULT_OK and finishes.
                                    if(entrance){
                                        Intent nIntent = new Intent();
                                        nIntent.putExtra("ACTION", MainActivity.ACCOUNT);
                                        nIntent.setAction("PAGER_SELECTOR");//标定要发出去的广播
                                        ct.sendBroadcast(nIntent);
                                        Intent intent2 = new Intent(ct, MainActivity.class);
                                        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent2);
                                        Intent intent = new Intent(ct, CurrentProductsActivity.class);
                                        intent.putExtra("CTYPE", 1);
                                        startActivity(intent);
                                    }
                                    ((BaseActivity)ct).setResult(BaseActivity.RESULT_OK);
                                    ((BaseActivity)ct).finish();
                                    break;
                                case CURRENTRECHARGE://活转定充值
                                    // This Handler is created inside the UI-thread Runnable, so it
                                    // posts to the main looper. Its 100 ms delay sends
                                    // FINANCE_ACCOUNT only after removeAllFragment below has run.
                                    Handler hand = new Handler();
                                    hand.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            //发送广播更新活转定
                                            Intent mIntent = new Intent();
                                            mIntent.setAction("FINANCE_ACCOUNT");
                                            ct.sendBroadcast(mIntent);
                                        }
                                    }, 100);
                                    ((BaseActivity)ct).removeAllFragment();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }else if(result != null && result.getErrorCode() == 1){
                    ((BaseActivity) ct).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(result.getErrorMessage());
                            ((BaseActivity)ct).removeFragment(fragment);
                        }
                    });
                }
            }
        }

        /**
         * Also exposed to the page, and returns the bridge name.
         */
        @Override
        @JavascriptInterface
        public String toString() {
            return "appwebviewobj";
        }
    }

    /**
     * Reads the UMENG_CHANNEL application meta-data as a string. If the package lookup fails, it
     * returns the empty string. If the key is absent, get returns null and the concatenation gives
     * the text null.
     */
    private String addChannelId(){
        String channel = "";
        ApplicationInfo appInfo = null;
        try {
            appInfo = ((BaseActivity) ct).getPackageManager()
                    .getApplicationInfo(((BaseActivity) ct).getPackageName(),
                            PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(appInfo != null){
            System.out.println("channel=" + appInfo.metaData.get("UMENG_CHANNEL"));
            channel +=  appInfo.metaData.get("UMENG_CHANNEL");
        }
        return channel;
    }

    /**
     * The bar's back button removes only this fragment and leaves the host activity running.
     */
    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.bar_Relative_Left:
                ((BaseActivity) ct).removeFragment(this);
                break;
            default:
                break;
        }
    }

    /**
     * Clears the no-jump flag that initView set on the host.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ((BaseActivity)ct).setNoJump(false);
    }

    /**
     * Turns off the gesture lock, clears its password, saves the setting and clears the current
     * user. It then broadcasts PAGER_SELECTOR twice, HOME first and ACCOUNT second, and finishes
     * the host activity.
     */
    protected void reloginCallback(){
        //修改手机号成功后的重新登录
        BaseApplication app = BaseApplication.getApp();
        Setting setting = app.getSetting();
        setting.setGestrueSwitch(false);
        setting.setGestruePWD(null);
        app.setSetting(setting);
        app.setUser(null);

        Intent bIntent1 = new Intent();
        bIntent1.putExtra("ACTION", MainActivity.HOME);
        bIntent1.setAction("PAGER_SELECTOR");//标定要发出去的广播
        ct.sendBroadcast(bIntent1);
        Intent bIntent = new Intent();
        bIntent.putExtra("ACTION", MainActivity.ACCOUNT);
        bIntent.setAction("PAGER_SELECTOR");//标定要发出去的广播
        ct.sendBroadcast(bIntent);
        ((BaseActivity)ct).finish();
    }
}
