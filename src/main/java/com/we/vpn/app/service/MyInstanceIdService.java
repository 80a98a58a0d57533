/*
 * On each Firebase instance-ID token refresh, the current token is fetched and passed to AppsFlyer
 * through updateServerUninstallToken with the application context.
 */
package com.we.vpn.app.service;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
        // With no instance, nothing is fetched or passed to updateServerUninstallToken for this refresh.
        if (instanceId != null) {
            // getToken is read after the refresh that triggered this callback, so AppsFlyer
            // receives the newly issued token value.
            String refreshedToken = instanceId.getToken();
            AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), refreshedToken);
        }
    }
}
