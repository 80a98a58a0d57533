package com.lib.core;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Stand-in for a screen helper library that no registry serves: init makes the status bar
 * translucent, so that the screen's own background shows under it.
 */
public class ActivityHelper {
    private final Activity activity;

    private ActivityHelper(Activity activity) {
        this.activity = activity;
    }

    public static ActivityHelper with(Activity activity) {
        return new ActivityHelper(activity);
    }

    public void init() {
        if (Build.VERSION.SDK_INT >= 19) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
