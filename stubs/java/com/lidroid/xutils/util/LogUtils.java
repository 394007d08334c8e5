// Stand-in for the xUtils 2 library: only the members this app calls.
package com.lidroid.xutils.util;

import android.util.Log;

/**
 * Writes to the Android log.
 */
public class LogUtils {

    public static void v(String content) {
        Log.v("xUtils", content);
    }
}
