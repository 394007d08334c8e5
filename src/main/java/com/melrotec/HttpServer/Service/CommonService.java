/*
 * Builds each public endpoint's URL from HOST, adds the access token saved by BaseApplication and
 * the source android, and hands the request to send. GET calls carry their values in the query
 * string that query builds. POST calls pass a parameter map, which GsonRequest sends as a form.
 */
package com.melrotec.HttpServer.Service;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melrotec.Bean.JsonResult;
import com.melrotec.HttpServer.HttpEngine.RestHttpClient;
import com.melrotec.HttpServer.ServiceRequest.GsonRequest;
import com.melrotec.Utils.NetUtil;

import java.util.HashMap;

/**
 * Wraps the endpoints that need no login: access token, version check, finder, feedback, notices,
 * carousel and verify codes. Like UserService it queues a GsonRequest when there is a network and
 * otherwise reports a synthetic 408 to the error listener, if one is given.
 */
public class CommonService extends BaseService {
    public static final String UNBINDBANKCARD = "unBindBankcard";
    /**
     * Base of every endpoint; with the melrotec.api property set, RestHttpClient keeps the path
     * after the host, so checkVersion goes to that base plus
     * /app/common/checkVersion?access_token=…&source=android.
     */
    private static final String HOST = "https://www.p2p-lender.example/app/";

    public CommonService(Context context) {
        this.context = context;
    }

    /**
     * 获取accessToken
     */
    public void accessToken(String source, String version, String deviceId, String system,
                            String width, String height, Response.Listener<JsonResult> listener,
                            Response.ErrorListener errorListener) {
        // No access_token here: this call obtains one, and sends device facts such as screen width
        // and height as strings.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("source", source);
        params.put("version", version);
        params.put("deviceId", deviceId);
        params.put("system", system);
        params.put("width", width);
        params.put("height", height);
        send(Request.Method.POST, HOST + "common/accessToken", params, listener, errorListener);
    }

    /**
     * 版本检查
     */
    public void checkVersion(Response.Listener<JsonResult> listener, Response.ErrorListener errorListener) {
        send(Request.Method.GET, query("common/checkVersion"), null, listener, errorListener);
    }

    /**
     * 发现
     */
    public void getFinder(Response.Listener<JsonResult> listener, Response.ErrorListener errorListener) {
        send(Request.Method.GET, query("common/finder"), null, listener, errorListener);
    }

    /**
     * 意见反馈
     */
    public void feedBack(String content, String contact, Response.Listener<JsonResult> listener,
                         Response.ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<String, String>();
        // When no token was ever saved this value is null, and GsonRequest drops the entry from
        // the form.
        params.put("access_token", savedAccessToken());
        params.put("source", "android");
        params.put("content", content);
        params.put("contact", contact);
        send(Request.Method.POST, HOST + "common/feedback", params, listener, errorListener);
    }

    /**
     * 公司公告
     */
    public void getCompanyMessage(Response.Listener<JsonResult> listener, Response.ErrorListener errorListener) {
        send(Request.Method.GET, query("common/companyMessage"), null, listener, errorListener);
    }

    /**
     * 首页轮播图
     */
    public void getCarousel(Response.Listener<JsonResult> listener, Response.ErrorListener errorListener) {
        send(Request.Method.GET, query("common/carousel"), null, listener, errorListener);
    }

    /**
     * 获取验证码
     */
    public void getVerifyCode(int type, String business, String mobile, Response.Listener<JsonResult> listener,
                              Response.ErrorListener errorListener) {
        String url = query("msg/getVerifyCode");
        // query already ends with &source=android, so more pairs join with &; the values are
        // appended as given, without URL encoding.
        url += "&type=" + type;
        url += "&mobile=" + mobile;
        url += "&business=" + business;
        send(Request.Method.GET, url, null, listener, errorListener);
    }

    /**
     * Shared prefix of the GET calls; the token is read on each call, so a token set later is used
     * by later requests.
     */
    private String query(String path) {
        return HOST + path + "?access_token=" + savedAccessToken() + "&source=android";
    }

    private void send(int method, String url, HashMap<String, String> params,
                      Response.Listener<JsonResult> listener, Response.ErrorListener errorListener) {
        // Offline, no request is queued. Instead the error listener gets, at once and on the
        // calling thread, a VolleyError whose NetworkResponse has status 408 and null data; with a
        // null listener there is no callback at all.
        if (NetUtil.hasNetwork(context)) {
            RestHttpClient.getRequestQueue(context).add(new GsonRequest<JsonResult>(
                    method, url, params, JsonResult.class, listener, errorListener));
        } else if (errorListener != null) {
            errorListener.onErrorResponse(new VolleyError(new NetworkResponse(408, null, null, false)));
        }
    }
}
