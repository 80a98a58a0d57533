/*
 * count returns whole days since first install, rounded down, so 36 hours gives 1; it returns 0
 * when the package info can't be read.
 */
package com.we.vpn.app.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class Days {
    /**
     * Whole days since the app was installed.
     */
    public static int count(Context context) {
        try {
            long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            return (int) ((System.currentTimeMillis() - installed) / (1000 * 60 * 60 * 24));
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
