// Stand-in for ShareSDK's ShareSDK class (outside code, not available here).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    /** The stand-in shares to no platform, so there is nothing to set up. */
    public static void initSDK(Context context) {
    }
}
