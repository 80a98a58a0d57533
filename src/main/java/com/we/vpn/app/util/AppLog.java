/*
 * Writes info-level lines to the Android log under one tag; init first logs the installed version
 * name and needs Application.getContext to be ready.
 */
package com.we.vpn.app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.we.vpn.app.Application;

public class AppLog {
    private static final String TAG = "SleepMate";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void init() {
        Context context = Application.getContext();
        try {
            log("Sleep Mate " + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            log("Sleep Mate");
        }
    }
}
