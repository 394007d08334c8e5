package com.melrotec.HttpServer.Service;

import android.content.Context;

import com.melrotec.Framework.BaseApplication;

/**
 * Common base of the services: the context they queue requests with and the saved access token.
 */
public class BaseService {
    protected Context context;

    /**
     * The access token persisted by BaseApplication, or null when none was ever obtained.
     */
    public String savedAccessToken() {
        return BaseApplication.getApp().getAccessToken().getAccess_token();
    }
}
