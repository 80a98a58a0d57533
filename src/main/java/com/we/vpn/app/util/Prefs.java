/*
 * put picks the typed setter from the value's runtime class and saves with apply; get returns
 * whatever type was stored, so callers cast to the type they put.
 */
package com.we.vpn.app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's one preferences file. init must run before any other call.
 */
public class Prefs {
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    public static boolean contains(String key) {
        return preferences.contains(key);
    }

    /**
     * The stored value, typed as it was put, or defaultValue when the key is unset.
     */
    public static Object get(String key, Object defaultValue) {
        Object value = preferences.getAll().get(key);
        return value == null ? defaultValue : value;
    }

    public static boolean getBoolean(String key) {
        // Throws ClassCastException if the key holds a non-Boolean, such as a string.
        return (Boolean) get(key, false);
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, null included, is stored in string form, so null becomes "null".
            editor.putString(key, String.valueOf(value));
        }
        // apply writes to disk in the background, while later reads in this process already see
        // the new value.
        editor.apply();
    }
}
