// Stand-in for the xUtils 2 library: only the members this app calls.
package com.lidroid.xutils.bitmap;

/**
 * Display options of a bitmap load; this stand-in has none.
 */
public class BitmapDisplayConfig {
}
