/*
 * Looks up this app's own PackageInfo and returns its versionCode or versionName; both public
 * getters go through packageInfo.
 */
package com.melrotec.Utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Reads the installed app's version from the package manager.
 */
public class Tools {

    public static int getAppVersion(Context context) {
        return packageInfo(context).versionCode;
    }

    public static String getAppVersionName(Context context) {
        return packageInfo(context).versionName;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The checked exception is rethrown as an unchecked IllegalStateException, so callers
            // of both getters need no exception handling.
            throw new IllegalStateException(e);
        }
    }
}
