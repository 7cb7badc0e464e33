// Stand-in for the Baidu navi SDK's BNaviEngineManager (outside code, not available here); only
// its listener interface is used.
package com.baidu.navisdk;

public class BNaviEngineManager {

    public interface NaviEngineInitListener {
        void engineInitSuccess();

        void engineInitStart();

        void engineInitFail();
    }
}
