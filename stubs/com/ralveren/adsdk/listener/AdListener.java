package com.ralveren.adsdk.listener;

/**
 * Stand-in for the maker's ad SDK (not served): told when a requested ad has loaded.
 */
public interface AdListener {
    void onAdLoaded(String unitName, String adType, String providerName);
}
