// Stand-in for the Baidu map SDK's SDKInitializer (outside code, not available here).
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    /** The stand-in map needs no start-up: nothing to do. */
    public static void initialize(Context context) {
    }
}
