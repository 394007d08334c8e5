/*
 * Defines one method that builds a Volley `Response.Listener` typed for `Bitmap` responses, with
 * an empty `onResponse` body.
 */
package com.melrotec.HttpServer.ServiceRequest;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.Response;

/**
 *
 * 请求类
 */
public class ImageViewRequest {

    public void imageViewRequest(Context ct,String url){
        Response.Listener imagelistener = new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {

            }
        };
    }

}
