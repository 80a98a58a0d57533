/*
 * Asks the ad SDK's AdManager to load its "interstitial" ad ahead of use.
 */
package com.we.vpn.app.util;

import android.content.Context;

import com.ralveren.adsdk.AdManager;

public class Preloader {
    public static void preload(Context context) {
        AdManager.getInstance(context).load("interstitial");
    }
}
