package com.wemob.ads;

import android.content.Context;

/**
 * Stand-in for an ad SDK that no registry serves: it ignores its keys and shows no ads.
 */
public class Sdk {
    private static final Sdk instance = new Sdk();

    public static Sdk instance() {
        return instance;
    }

    public void setAppKey(String appKey) {
    }

    public void setChannelId(String channelId) {
    }

    public void init(Context context) {
    }
}
