package com.melrotec.HttpServer.HttpEngine;

import android.content.Context;
import android.net.Uri;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley queue all services share. When the system property melrotec.api is set
 * (e.g. http://127.0.0.1:45678), every request keeps its path and query but goes to that base.
 */
public class RestHttpClient {
    private static RequestQueue requestQueue;

    public static RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            final String api = System.getProperty("melrotec.api");
            if (api == null) {
                requestQueue = Volley.newRequestQueue(context.getApplicationContext());
            } else {
                requestQueue = Volley.newRequestQueue(context.getApplicationContext(),
                        new HurlStack(new HurlStack.UrlRewriter() {
                            @Override
                            public String rewriteUrl(String url) {
                                int path = url.indexOf('/', url.indexOf("://") + 3);
                                // As Android's own stack does, non-ASCII characters go out %-encoded.
                                StringBuilder out = new StringBuilder(api);
                                for (char c : (path < 0 ? "" : url.substring(path)).toCharArray()) {
                                    out.append(c < 128 ? String.valueOf(c) : Uri.encode(String.valueOf(c)));
                                }
                                return out.toString();
                            }
                        }));
            }
        }
        return requestQueue;
    }
}
