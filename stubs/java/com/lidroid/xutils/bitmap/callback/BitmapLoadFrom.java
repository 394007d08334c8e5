// Stand-in for the xUtils 2 library: only the members this app calls.
package com.lidroid.xutils.bitmap.callback;

/**
 * Where a loaded bitmap came from; this stand-in always fetches it from its uri.
 */
public enum BitmapLoadFrom {
    URI
}
