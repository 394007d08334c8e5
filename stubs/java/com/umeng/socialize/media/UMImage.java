// Stand-in for the umeng social share library: only the members this app calls.
package com.umeng.socialize.media;

import android.content.Context;

/**
 * Image attached to a share.
 */
public class UMImage {

    public UMImage(Context context, int resId) {
    }
}
