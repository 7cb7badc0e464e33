// Stand-in for the Baidu navi SDK's StringUtils (outside code, not available here).
package com.baidu.navisdk.util.common;

public class StringUtils {

    /** True for null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
