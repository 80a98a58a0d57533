package com.ralveren.adsdk.settings;

import android.content.Context;

/**
 * Stand-in for the maker's ad SDK (not served): whether ads are turned off for a paid user.
 */
public class AdSettings {
    private static final AdSettings instance = new AdSettings();

    private boolean adFree;

    public static AdSettings getInstance(Context context) {
        return instance;
    }

    public void setAdFree(boolean adFree) {
        this.adFree = adFree;
    }

    public boolean isAdFree() {
        return adFree;
    }
}
