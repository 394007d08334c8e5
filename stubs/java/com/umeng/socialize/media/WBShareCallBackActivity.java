// Stand-in for the umeng social share library: only the members this app calls.
package com.umeng.socialize.media;

import android.app.Activity;

/**
 * Activity that the Weibo client answers a share to; without a share service it adds nothing.
 */
public class WBShareCallBackActivity extends Activity {
}
