/*
 * Empty subclass that gives the share library's Weibo callback activity a class in this package.
 */
package com.melrotec;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
