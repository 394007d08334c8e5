// Stand-in for the xUtils 2 library: only the members this app calls.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.melrotec.HttpServer.HttpEngine.RestHttpClient;

/**
 * Loads images over the app's shared Volley queue into image views.
 */
public class BitmapUtils {
    private final Context context;

    public BitmapUtils(Context context) {
        this.context = context;
    }

    /**
     * Shows the image at uri in the view once it has loaded.
     */
    public void display(ImageView container, String uri) {
        display(container, uri, null);
    }

    /**
     * Hands the loaded bitmap to the callback instead; without one the view shows it.
     */
    public <T extends ImageView> void display(final T container, final String uri,
            final BitmapLoadCallBack<T> callBack) {
        RestHttpClient.getRequestQueue(context).add(new ImageRequest(uri,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        if (callBack == null) {
                            container.setImageBitmap(bitmap);
                        } else {
                            callBack.onLoadCompleted(container, uri, bitmap, null, BitmapLoadFrom.URI);
                        }
                    }
                }, 0, 0, Bitmap.Config.ARGB_8888,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callBack != null) {
                            callBack.onLoadFailed(container, uri, null);
                        }
                    }
                }));
    }
}
