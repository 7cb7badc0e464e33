// Stand-in for the Baidu location SDK's BDLocationListener (outside code, not available here).
package com.baidu.location;

public interface BDLocationListener {

    /** Called on the main thread with each fix. */
    void onReceiveLocation(BDLocation location);
}
