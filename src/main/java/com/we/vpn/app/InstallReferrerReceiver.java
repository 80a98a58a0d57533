/*
 * Hands each received broadcast, with its context and intent unchanged, to a new AppsFlyer
 * SingleInstallBroadcastReceiver.
 */
package com.we.vpn.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.appsflyer.SingleInstallBroadcastReceiver;

public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new SingleInstallBroadcastReceiver().onReceive(context, intent);
    }
}
