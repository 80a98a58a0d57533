package com.ralveren.basic;

import android.content.Context;

/**
 * Stand-in for the maker's base SDK, which no registry serves: it does nothing.
 */
public class BasicSdk {
    public static void init(Context context) {
    }
}
