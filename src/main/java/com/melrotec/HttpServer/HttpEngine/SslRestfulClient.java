/*
 * Wraps an AsyncHttpClient so that GET and POST requests report back through a caller's
 * TextHttpResponseHandler, with the target optionally redirected to a base taken from the
 * melrotec.api system property. The instance itself is the handler given to the client. Each
 * request method stores the caller's handler, and the inherited onSuccess and onFailure callbacks
 * forward to it. Failures with status 401 and 410 are also sent as app-wide broadcasts. When no
 * network is found, nothing is sent and a 408 failure is delivered at once on the calling thread.
 */
package com.melrotec.HttpServer.HttpEngine;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.melrotec.SpecialView.CustomToast;
import com.melrotec.Utils.NetUtil;

import java.io.UnsupportedEncodingException;
import java.security.KeyStore;

import org.apache.http.Header;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpProtocolParams;

public class SslRestfulClient extends TextHttpResponseHandler {
    private Context context;
    private AsyncHttpClient client;

    /**
     * Holds the caller's handler for the latest request. Because the client always calls back into
     * this object, every response is forwarded to whichever handler was stored last.
     */
    private TextHttpResponseHandler cachedHandler;
    private String cachedUrl;
    private String cachedBody;
    private RequestParams cachedParams;
    private int cachedAct;

    private int localAct;
    private String oldToken;

    public SslRestfulClient(Context context, boolean isSSL) {
        this.context = context;
        if(isSSL) {
            client = getSslClient();
        } else {
            client = getClient();
        }
        cachedHandler = null;
        cachedUrl = null;
        cachedBody = null;
        cachedParams = null;
        cachedAct = -1;
        localAct = 0;
    }

    public static SSLSocketFactory createSSLSocketFactory() {
        SSLSocketFactory sf = null;

        try {
            sf = new SSLSocketFactory((KeyStore) null);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return sf;
    }

    public AsyncHttpClient getClient() {
        return new AsyncHttpClient();
    }

    public AsyncHttpClient getSslClient() {

        AsyncHttpClient client = new AsyncHttpClient();
        SSLSocketFactory sf = createSSLSocketFactory();

        // The 28-second timeout is applied only together with the custom factory; if the factory
        // is null, the client keeps its default socket factory and timeout.
        if(sf != null) {
            client.setSSLSocketFactory(sf);
            client.setTimeout(28000);
        }

        // Expect: 100-continue is switched off for every client built here, so POST bodies go out
        // without waiting for an interim server reply.
        HttpProtocolParams.setUseExpectContinue(client.getHttpClient().getParams(),false);
        return client;
    }

    public void getRequest(String url, TextHttpResponseHandler handler) {
        cachedHandler = handler;
        if(NetUtil.hasNetwork(context)) {
            client.addHeader("Accept", "Application/Json");
            client.get(api(url), this);
        } else {
            // no network: report as a request timeout
            onFailure(408, null,"请检查网络", null);
        }

    }


    public void postRequest(String url, String body, TextHttpResponseHandler handler) {
        cachedHandler = handler;
        if(NetUtil.hasNetwork(context)) {
            client.addHeader("Accept", "Application/Json");
            try {
                // If the UTF-8 encoding throws, the request is not sent and no callback reaches
                // the handler.
                StringEntity postBodyentity = new StringEntity(body, "UTF-8");
                client.post(context, api(url), postBodyentity, "Application/Json", this);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            onFailure(408, null,"请检查网络", null);
        }
    }

    public void postRequest(String url, RequestParams par, TextHttpResponseHandler handler) {
        cachedHandler = handler;
        if(NetUtil.hasNetwork(context)) {
            client.addHeader("Accept", "Application/Json");
            client.post(context, api(url), par, this);
        } else {
            onFailure(408, null,"请检查网络", null);
        }
    }


    /** With melrotec.api set, the request keeps its path and query but goes to that base, as in RestHttpClient. */
    private static String api(String url) {
        String api = System.getProperty("melrotec.api");
        return api == null ? url : api + url.substring(url.indexOf('/', url.indexOf("://") + 3));
    }

    public void showToast(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }
    public void  showToast(String msg, int time){
        new CustomToast(context, msg, time).show();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
        // Only 410 and 401 raise broadcasts, so the 408 reported when offline reaches the handler
        // without one.
        if(statusCode == 410){
            context.sendBroadcast(new Intent("HTTP_FORBIDDEN"));
        } else if (statusCode == 401) {
            context.sendBroadcast(new Intent("HTTP_AUTHENTICATE"));
        }

        if(cachedHandler != null) {
            cachedHandler.onFailure(statusCode, headers, responseBody, error);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseBody) {
        // Success is passed through unchanged. Nothing is parsed here, so the caller's handler
        // receives the raw response text.
        if(cachedHandler != null) {
            cachedHandler.onSuccess(statusCode, headers, responseBody);
        }

    }
}
