/*
 * Forwards straight to MainActivity and finishes itself, so Back from the main screen does not
 * return here.
 */
package com.we.vpn.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher and the shortcut's target: opens the main screen.
 */
public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
