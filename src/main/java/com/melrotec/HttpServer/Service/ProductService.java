/*
 * Builds authenticated GET requests to one HTTPS host for product lists, descriptions, filters,
 * recommendations, contract pages and redemptions. Each Volley method starts from an endpoint
 * path, appends the token from savedAccessToken() and source=android, then adds its own query
 * parameters. It checks connectivity through NetUtil with the context given to the constructor.
 * Online, it queues a GsonRequest on the shared RestHttpClient queue, and the reply is parsed into
 * JsonResult for the listener. Offline, it skips the request and reports a synthesized 408
 * VolleyError at once. Two overloads send the same URLs through SslRestfulClient to a
 * TextHttpResponseHandler instead.
 */
package com.melrotec.HttpServer.Service;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melrotec.Bean.JsonResult;
import com.loopj.android.http.TextHttpResponseHandler;
import com.melrotec.HttpServer.HttpEngine.RestHttpClient;
import com.melrotec.HttpServer.HttpEngine.SslRestfulClient;
import com.melrotec.HttpServer.ServiceRequest.GsonRequest;
import com.melrotec.Utils.NetUtil;

import java.net.URLEncoder;

public class ProductService extends BaseService {
    /**
     * Stores the context in the field inherited from BaseService; each method passes it to the
     * connectivity check and to the queue lookup, and the SSL overloads pass it to
     * SslRestfulClient.
     */
    public ProductService(Context context) {
        this.context = context;
    }




    /**
     * Requests the quick product; the URL carries only the token and source, so the request varies
     * only with the saved token.
     */
    public void getCurrentProduct(Response.Listener<JsonResult> listener, Response.ErrorListener errorListener) {

        String url = "https://www.bank.example/app/product/quickProduct";
        // add the access_token
        url += "?access_token=" + savedAccessToken();
        url += "&source=" + "android";


        // The URL, token included, is built before this check, so savedAccessToken() is read even
        // when nothing is sent.
        if (NetUtil.hasNetwork(context)) {

            // GET with a null body: every input travels in the query string, and Volley routes
            // success to listener and failures to errorListener.
            GsonRequest<JsonResult> request =
                    new GsonRequest<JsonResult>(
                            Request.Method.GET,
                            url,
                            null,
                            JsonResult.class,
                            listener,
                            errorListener);

            // Adding to the queue returns at once; the callbacks run later, when the queued
            // request completes.
            RestHttpClient.getRequestQueue(context).add(request);
        } else {
            // With no error listener the offline case is silent: neither callback runs, so callers
            // that must react to missing connectivity have to pass one.
            if(errorListener != null) {
                // 408 is the HTTP Request Timeout status; the response has null data and headers,
                // so handlers reading networkResponse.data get null. The error is delivered
                // synchronously, before this method returns, whereas a queued failure arrives
                // later.
                VolleyError noNetworkError = new VolleyError(new NetworkResponse(408, null, null, false));
                errorListener.onErrorResponse(noNetworkError);
            }
        }
    }


    /**
     * Same flow as getCurrentProduct, aimed at the quick product description endpoint.
     */
    public void getCurrentDescription(Response.Listener<JsonResult> listener, Response.ErrorListener errorListener) {

        String url = "https://www.bank.example/app/product/quickProductDescription";

        // add the access_token
        url += "?access_token=" + savedAccessToken();
        url += "&source=" + "android";


        if (NetUtil.hasNetwork(context)) {
            GsonRequest<JsonResult> request =
                    new GsonRequest<JsonResult>(
                            Request.Method.GET,
                            url,
                            null,
                            JsonResult.class,
                            listener,
                            errorListener);
            RestHttpClient.getRequestQueue(context).add(request);
        } else {
            if(errorListener != null) {
                VolleyError noNetworkError = new VolleyError(new NetworkResponse(408, null, null, false));
                errorListener.onErrorResponse(noNetworkError);
            }
        }
    }

    /**
     * Sends the redemption as a GET with the amount as a plain integer, e.g. 500 ends the URL with
     * &source=android&amount=500. The value is not checked here, so zero or negative amounts go
     * out unchanged.
     */
    public void redemptionCurrent(int amount, Response.Listener<JsonResult> listener, Response.ErrorListener errorListener) {

        String url = "https://www.bank.example/app/invest/redemption";

        // add the access_token
        url += "?access_token=" + savedAccessToken();
        url += "&source=" + "android";
        url += "&amount=" + amount;



        if (NetUtil.hasNetwork(context)) {
            GsonRequest<JsonResult> request =
                    new GsonRequest<JsonResult>(
                            Request.Method.GET,
                            url,
                            null,
                            JsonResult.class,
                            listener,
                            errorListener);
            RestHttpClient.getRequestQueue(context).add(request);
        } else {
            if(errorListener != null) {
                VolleyError noNetworkError = new VolleyError(new NetworkResponse(408, null, null, false));
                errorListener.onErrorResponse(noNetworkError);
            }
        }
    }

    /**
     * Pages through the quick contract list; the page size is fixed at 16 and page is sent as
     * given, e.g. page 3 appends &page=3&count=16.
     */
    public void currentContract(int page, Response.Listener<JsonResult> listener, Response.ErrorListener errorListener) {

        String url = "https://www.bank.example/app/invest/quickContractList";

        // add the access_token
        url += "?access_token=" + savedAccessToken();
        url += "&source=" + "android";
        url += "&page=" + page;
        url += "&count=" + 16;



        if (NetUtil.hasNetwork(context)) {
            GsonRequest<JsonResult> request =
                    new GsonRequest<JsonResult>(
                            Request.Method.GET,
                            url,
                            null,
                            JsonResult.class,
                            listener,
                            errorListener);
            RestHttpClient.getRequestQueue(context).add(request);
        } else {
            if(errorListener != null) {
                VolleyError noNetworkError = new VolleyError(new NetworkResponse(408, null, null, false));
                errorListener.onErrorResponse(noNetworkError);
            }
        }
    }


    /**
     * Lists products of a numeric type through Volley; the overload below builds the same URL for
     * SslRestfulClient.
     */
    public void getProducts(int type, Response.Listener<JsonResult> listener,
                            Response.ErrorListener errorListener) {
        String url = "https://www.bank.example/app/product/productList";
        // add the access_token
        url += "?access_token=" + savedAccessToken();
        url += "&source=" + "android";
        url += "&type=" + type;


        if (NetUtil.hasNetwork(context)) {

            GsonRequest<JsonResult> request =
                    new GsonRequest<JsonResult>(
                            Request.Method.GET,
                            url,
                            null,
                            JsonResult.class,
                            listener,
                            errorListener);

            RestHttpClient.getRequestQueue(context).add(request);
        } else {
            if(errorListener != null) {
                VolleyError noNetworkError = new VolleyError(new NetworkResponse(408, null, null, false));
                errorListener.onErrorResponse(noNetworkError);
            }
        }
    }

    /**
     * Builds the productList URL in one expression and skips the connectivity check, so no
     * synthesized 408 is produced here; offline behaviour rests on SslRestfulClient and the
     * handler.
     */
    public void getProducts(int type, TextHttpResponseHandler handler) {
        new SslRestfulClient(context, true).getRequest("https://www.bank.example/app/product/productList?access_token="
                + savedAccessToken() + "&source=android&type=" + type, handler);
    }


    /**
     * Queries the productList2 endpoint with quick=1 always set; type and page are optional and
     * added only when present.
     */
    public void getProductList(int page,String type,Response.Listener<JsonResult> listener,
                               Response.ErrorListener errorListener){
        String url = "https://www.bank.example/app/product/productList2";
        // add the access_token
        url += "?access_token=" + savedAccessToken();
        url += "&source=" + "android";
        url += "&quick=" + 1;

        // A null type omits the parameter entirely. Otherwise the value is URL-encoded as UTF-8,
        // e.g. page 2 and type "a b" end the URL with &quick=1&type=a+b&page=2.
        if (type != null) {
            // If encoding throws, the exception is swallowed and the URL keeps no type parameter,
            // so the request still goes out without that filter.
            try {
                url += "&type=" + URLEncoder.encode(type, "UTF-8");
            } catch (Exception e) {
            }
        }

        // Zero or negative pages leave the page parameter out, so the request carries no page at
        // all.
        if (page>0){
            url += "&page="+page;
        }


        if (NetUtil.hasNetwork(context)) {

            GsonRequest<JsonResult> request =
                    new GsonRequest<JsonResult>(
                            Request.Method.GET,
                            url,
                            null,
                            JsonResult.class,
                            listener,
                            errorListener);

            RestHttpClient.getRequestQueue(context).add(request);
        } else {
            if(errorListener != null) {
                VolleyError noNetworkError = new VolleyError(new NetworkResponse(408, null, null, false));
                errorListener.onErrorResponse(noNetworkError);
            }
        }
    }

    /**
     * Requests the product filter options; only the token and source are sent.
     */
    public void productFilter(Response.Listener<JsonResult> listener, Response.ErrorListener errorListener) {

        String url = "https://www.bank.example/app/product/getProductFilter";
        // add the access_token
        url += "?access_token=" + savedAccessToken();
        url += "&source=" + "android";


        if (NetUtil.hasNetwork(context)) {

            GsonRequest<JsonResult> request =
                    new GsonRequest<JsonResult>(
                            Request.Method.GET,
                            url,
                            null,
                            JsonResult.class,
                            listener,
                            errorListener);

            RestHttpClient.getRequestQueue(context).add(request);
        } else {
            if(errorListener != null) {
                VolleyError noNetworkError = new VolleyError(new NetworkResponse(408, null, null, false));
                errorListener.onErrorResponse(noNetworkError);
            }
        }
    }

    /**
     * Requests the short product list through Volley; the overload below sends the same URL
     * through SslRestfulClient.
     */
    public void getShortProducts(Response.Listener<JsonResult> listener, Response.ErrorListener errorListener) {

        String url = "https://www.bank.example/app/product/short";

        // add the access_token
        url += "?access_token=" + savedAccessToken();
        url += "&source=" + "android";



        if (NetUtil.hasNetwork(context)) {

            GsonRequest<JsonResult> request =
                    new GsonRequest<JsonResult>(
                            Request.Method.GET,
                            url,
                            null,
                            JsonResult.class,
                            listener,
                            errorListener);

            RestHttpClient.getRequestQueue(context).add(request);
        } else {
            if(errorListener != null) {
                VolleyError noNetworkError = new VolleyError(new NetworkResponse(408, null, null, false));
                errorListener.onErrorResponse(noNetworkError);
            }
        }
    }

    /**
     * Same URL as the Volley variant, with no connectivity check and no synthesized error; the
     * result reaches the handler as text.
     */
    public void getShortProducts(TextHttpResponseHandler handler) {
        new SslRestfulClient(context, true).getRequest("https://www.bank.example/app/product/short?access_token="
                + savedAccessToken() + "&source=android", handler);
    }

    /**
     * Requests recommended products, with quick=1 fixed as in getProductList and no
     * caller-supplied parameters.
     */
    public void getCommendProduct(Response.Listener<JsonResult> listener, Response.ErrorListener errorListener) {

        String url = "https://www.bank.example/app/product/recommend";

        // add the access_token
        url += "?access_token=" + savedAccessToken();
        url += "&source=" + "android";
        url += "&quick=" + 1;



        if (NetUtil.hasNetwork(context)) {

            GsonRequest<JsonResult> request =
                    new GsonRequest<JsonResult>(
                            Request.Method.GET,
                            url,
                            null,
                            JsonResult.class,
                            listener,
                            errorListener);

            RestHttpClient.getRequestQueue(context).add(request);
        } else {
            if(errorListener != null) {
                VolleyError noNetworkError = new VolleyError(new NetworkResponse(408, null, null, false));
                errorListener.onErrorResponse(noNetworkError);
            }
        }
    }
}
