// Stand-in for the Baidu SDKs' LBSAuthManagerListener (outside code, not available here).
package com.baidu.lbsapi.auth;

public interface LBSAuthManagerListener {

    /** status 0 means the key was accepted. */
    void onAuthResult(int status, String msg);
}
