/*
 * Sends one request through Volley and turns the response body into an object of the given class
 * with Gson, then delivers it to a single success listener. Parsing failures go to the error
 * listener as a ParseError.
 */
package com.melrotec.HttpServer.ServiceRequest;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Volley request whose JSON answer Gson parses into clazz. A non-null params map is sent as the
 * url-encoded form of a POST; entries with null values are left out.
 */
public class GsonRequest<T> extends Request<T> {
    private final Gson gson = new Gson();
    private final Map<String, String> params;
    private final Class<T> clazz;
    private final Response.Listener<T> listener;

    public GsonRequest(int method, String url, Map<String, String> params, Class<T> clazz,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.clazz = clazz;
        this.listener = listener;
    }

    @Override
    protected Map<String, String> getParams() {
        // Null means no form body, which the GET calls rely on.
        if (params == null) {
            return null;
        }
        Map<String, String> form = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Skipping null values keeps a missing token out of the form.
            if (entry.getValue() != null) {
                form.put(entry.getKey(), entry.getValue());
            }
        }
        return form;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Uses the charset from Content-Type, or UTF-8 when none is given; any decoding or
            // JSON error falls into the catch and becomes a ParseError.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Volley calls this on the main thread, and only for successful parses.
        listener.onResponse(response);
    }
}
