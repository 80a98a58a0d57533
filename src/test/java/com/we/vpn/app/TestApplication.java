/*
 * Replaces the app's Application in tests and initialises the Facebook SDK before super.onCreate,
 * so the app's own startup already finds it ready.
 */
package com.we.vpn.app;

import com.facebook.FacebookSdk;

/**
 * Host piece: on a device FacebookInitProvider initialises Facebook before the Application starts;
 * Robolectric creates no providers, so this subclass, which Robolectric picks by its name, does.
 */
public class TestApplication extends Application {
    @Override
    public void onCreate() {
        FacebookSdk.sdkInitialize(this);
        super.onCreate();
    }
}
