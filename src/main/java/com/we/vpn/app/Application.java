/*
 * Sets up the whole process on start: onCreate initializes crash reporting, ad, attribution and
 * analytics libraries, preferences, music setup and preloading, then copies stored settings from
 * Prefs into AppConfig static fields. It keeps the application Context in a static field that
 * getContext hands to other classes. Install attribution asks the Play install referrer service
 * asynchronously, turns the answer into a short label for Analytics, and stores an organic flag in
 * Prefs so that later starts report it without reconnecting. A launcher shortcut request is sent
 * only while a Prefs flag is absent.
 */
package com.we.vpn.app;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.support.multidex.MultiDexApplication;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.appsflyer.AppsFlyerLib;
import com.baidu.crabsdk.CrabSDK;
import com.facebook.appevents.AppEventsLogger;
import com.ralveren.adsdk.AdManager;
import com.ralveren.adsdk.settings.AdSettings;
import com.ralveren.basic.BasicSdk;
import com.sleepmate.calm.meditation.R;
import com.we.vpn.app.activity.SplashActivity;
import com.we.vpn.app.music.MusicSetup;
import com.we.vpn.app.util.AppConfig;
import com.we.vpn.app.util.AppLog;
import com.we.vpn.app.util.Analytics;
import com.we.vpn.app.util.ConfigLoader;
import com.we.vpn.app.util.Prefs;
import com.we.vpn.app.util.Preloader;
import com.wemob.ads.Sdk;

public class Application extends MultiDexApplication {
    private Analytics analytics;
    /**
     * Set from getApplicationContext in onCreate and never cleared; getContext returns null for
     * any call made before onCreate has run.
     */
    private static Context appContext = null;

    public static Context getContext() {
        return appContext;
    }

    /**
     * Kept in a field because the callback reads the referrer through it and closes the connection
     * with it.
     */
    private InstallReferrerClient referrerClient;

    /**
     * Reports one organic status per process start: the stored one when Prefs has it, otherwise
     * one sent from the referrer callback after an asynchronous lookup.
     */
    private void trackInstallReferrer() {

        // A stored flag means an earlier lookup reached a final outcome, so the service is not
        // contacted again; the cast expects the stored value to be a Boolean.
        if (Prefs.contains("isOrganic")) {
            String status = ((Boolean) Prefs.get("isOrganic", false)) ? "Organic" : "Non-organic";
            AdManager.getInstance(appContext).trackEvent(status, "");
            return;
        }

        final long startTime = System.currentTimeMillis();

        referrerClient = InstallReferrerClient.newBuilder(this).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                String isOrganic = "Non-organic";
                // Set where a later launch may still get the referrer, so nothing is stored.
                boolean retry = false;
                long elapsed = System.currentTimeMillis() - startTime;

                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        try {
                            String referrer = referrerClient.getInstallReferrer().getInstallReferrer();

                            if (referrer == null || referrer.length() <= 0) {
                                // referrer is null or empty
                                referrer = "nullReferrer";
                            } else {
                                // referrer has characters
                                if (referrer.startsWith("campaigntype=")) {
                                    // Any referrer starting with campaigntype= is logged as the
                                    // fixed label adwords, and isOrganic stays Non-organic.
                                    referrer = "adwords";
                                } else {
                                    // indexOf > 0 requires the key after the first character, so a
                                    // referrer that begins with af_siteid= skips this branch and
                                    // is tested for utm_medium instead; the same rule applies to
                                    // utm_medium=organic below.
                                    if (referrer.indexOf("af_siteid=") > 0) {
                                        // Takes up to 5 characters after "af_siteid=" (10 long) and
                                        // after "af_sub_siteid=" (14 long), or none when that is
                                        // absent. For example,
                                        // "x&af_siteid=12345&af_sub_siteid=67890" becomes
                                        // "12345_67890".
                                        int site = referrer.indexOf("af_siteid=") + 10;
                                        int sub = referrer.indexOf("af_sub_siteid=");
                                        // Math.min keeps substring inside the string when fewer
                                        // than 5 characters follow a key: for x&af_siteid=12, site
                                        // is 12 and the length is 14, so substring(12, 14) is 12,
                                        // and with no sub key the result is 12_.
                                        referrer = referrer.substring(site, Math.min(site + 5, referrer.length())) + "_" + (sub < 0 ? "" : referrer.substring(sub + 14, Math.min(sub + 19, referrer.length())));
                                    } else {
                                        if (referrer.indexOf("utm_medium=organic") > 0) {
                                            referrer = "organic";
                                            isOrganic = "Organic";
                                        }
                                    }
                                }
                            }
                            // Only this path logs the normalized label; the other paths log a
                            // fixed reason string with the same elapsed time, measured from just
                            // before startConnection.
                            Analytics.logInstallReferrer(referrer, elapsed);
                        } catch (RemoteException re) {
                            Analytics.logInstallReferrer("nullReferrer2", elapsed);
                            retry = true;
                            re.printStackTrace();
                        }
                        referrerClient.endConnection();
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app
                        Analytics.logInstallReferrer("FEATURE_NOT_SUPPORTED", elapsed);
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        Analytics.logInstallReferrer("SERVICE_UNAVAILABLE", elapsed);
                        retry = true;
                        // Connection couldn't be established
                        break;
                }

                // Stores true only when the referrer contained utm_medium=organic. Every other
                // outcome stores false, including FEATURE_NOT_SUPPORTED and unlisted codes, but
                // SERVICE_UNAVAILABLE and a RemoteException store nothing. A stored value stops
                // all later lookups.
                if (!retry) {
                    Prefs.put("isOrganic", "Organic".equals(isOrganic));
                }
                // Runs for every response code, including those that leave the flag unstored, so
                // each finished setup callback reports exactly one status.
                AdManager.getInstance(appContext).trackEvent(isOrganic, "");
            }

            // Nothing is done on disconnection; if no flag was stored, the next process start
            // connects again.
            @Override
            public void onInstallReferrerServiceDisconnected() {

            }

        });

    }

    /**
     * Runs AppLog.init on every start, then asks the launcher for a home-screen shortcut that
     * opens SplashActivity, only while the shortCut key is absent.
     */
    private void createShortcut() {
        AppLog.init();

        if (!Prefs.contains("shortCut")) {
            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

            shortcut.putExtra("duplicate", false);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Sleep Mate");

            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher));

            Intent launchIntent = new Intent(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.setClass(this, SplashActivity.class);

            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
            sendBroadcast(shortcut);

            // Set right after sending, whether or not any launcher acted on the broadcast, so the
            // request is not repeated.
            Prefs.put("shortCut", true);
        }
    }

    private void initAppsFlyer() {
        AppsFlyerLib.getInstance().startTracking(this, "YOUR_APPSFLYER_DEV_KEY");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before any library setup, so getContext already returns a value for MusicSetup
        // and the AdManager calls below.
        appContext = getApplicationContext();

        CrabSDK.init(this, "YOUR_CRAB_APP_KEY");
        CrabSDK.openNativeCrashHandler();
        CrabSDK.setChannel("GooglePlay");

        Sdk.instance().setAppKey("YOUR_WEMOB_APP_KEY");
        Sdk.instance().setChannelId("YOUR_WEMOB_CHANNEL_ID");
        Sdk.instance().init(getApplicationContext());

        // Runs before every Prefs read or write in this class, including those in createShortcut
        // and trackInstallReferrer.
        Prefs.init(getApplicationContext());
        initAppsFlyer();

        BasicSdk.init(appContext);

        analytics = new Analytics(this);
        Analytics.init();
        AdManager.getInstance(appContext).init();

        MusicSetup.setup(getContext());

        createShortcut();

        Preloader.preload(getApplicationContext());

        AppEventsLogger.activateApp(this);

        // Each cast expects the stored value to have that type; any other type throws
        // ClassCastException and aborts onCreate.
        AppConfig.timerMinutes = (Integer) Prefs.get("audioTimer", 30);

        AppConfig.isVIP = (Boolean) Prefs.get("isVIP", false);

        // isVIP is read from Prefs first, so the ad-free setting matches the stored VIP state at
        // startup.
        AdSettings.getInstance(getContext()).setAdFree(AppConfig.isVIP);

        trackInstallReferrer();

        // A failed config load is only logged; startup goes on.
        if (!ConfigLoader.load()) {
            Analytics.logError("loadDefCfgFail", "");
        }

        AppConfig.currentAudioId = (Integer) Prefs.get("curAudioID", -1);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }
}
