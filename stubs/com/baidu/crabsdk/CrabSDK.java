package com.baidu.crabsdk;

import android.content.Context;

/**
 * Stand-in for the crash reporting service's SDK, which no registry serves: it reports nothing.
 */
public class CrabSDK {
    public static void init(Context context, String appKey) {
    }

    public static void openNativeCrashHandler() {
    }

    public static void setChannel(String channel) {
    }
}
