package com.ralveren.adsdk;

import android.content.Context;
import android.util.Log;

import com.ralveren.adsdk.listener.AdListener;
import com.ralveren.adsdk.settings.AdSettings;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the maker's ad SDK, which no registry serves. It shows no ads and uses no network:
 * load marks a unit loaded and tells its listener, and show consumes a loaded unit.
 */
public class AdManager {
    private static AdManager instance;

    private final Context context;
    private final Set<String> loaded = new HashSet<>();

    private AdManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager(context);
        }
        return instance;
    }

    public void init() {
    }

    public void trackEvent(String event, String value) {
        Log.i("AdManager", "track " + event + " " + value);
    }

    public void load(String unit) {
        load(unit, null);
    }

    public void load(String unit, AdListener listener) {
        loaded.add(unit);
        if (listener != null) {
            listener.onAdLoaded(unit, "interstitial", "none");
        }
    }

    public boolean isLoaded(String unit) {
        return loaded.contains(unit);
    }

    public void show(String unit) {
        if (!isLoaded(unit) || AdSettings.getInstance(context).isAdFree()) {
            return;
        }
        loaded.remove(unit);
    }
}
