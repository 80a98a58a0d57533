package com.ralveren.adsdk;

import android.content.Context;
import android.util.Log;

import com.ralveren.adsdk.listener.AdListener;
import com.ralveren.adsdk.settings.AdSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's ad SDK, which no registry serves. It shows no ads and uses no network:
 * load marks a unit loaded, and show consumes a loaded unit, as if its ad closed at once.
 */
public class AdManager {
    private static AdManager instance;

    private final Context context;
    /**
     * The loaded units, each with the listener given when it was loaded, or null.
     */
    private final Map<String, AdListener> loaded = new HashMap<>();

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
        loaded.put(unit, listener);
    }

    public boolean isLoaded(String unit) {
        return loaded.containsKey(unit);
    }

    public void show(String unit) {
        if (!isLoaded(unit) || AdSettings.getInstance(context).isAdFree()) {
            return;
        }
        AdListener listener = loaded.remove(unit);
        if (listener != null) {
            listener.onAdClosed(unit, "interstitial", "none");
        }
    }
}
