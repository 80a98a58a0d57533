package com.ralveren.adsdk.listener;

/**
 * Stand-in for the maker's ad SDK (not served): told when a shown ad closes.
 */
public interface AdListener {
    void onAdClosed(String unitName, String adType, String providerName);
}
