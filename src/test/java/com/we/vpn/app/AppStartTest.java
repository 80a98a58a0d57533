/*
 * Robolectric tests of what Application.onCreate does on start: loading stored settings and the
 * bundled lists, the one-time launcher shortcut, classifying the install referrer once, and
 * passing the referrer broadcast and token refresh to AppsFlyer. restart clears the captured logs
 * and broadcasts, runs onCreate again on the same application and drains the main looper, so each
 * check sees only what that start produced. Prefs written by a test carry over to its restarts.
 */
package com.we.vpn.app;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.appsflyer.AppsFlyerProperties;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.we.vpn.app.activity.SplashActivity;
import com.we.vpn.app.service.MediaPlayerService;
import com.we.vpn.app.service.MyInstanceIdService;
import com.we.vpn.app.util.AppConfig;
import com.we.vpn.app.util.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Robolectric has already run onCreate once for this application before each test, so the
     * first assertions see a fresh start.
     */
    private final Application app = (Application) RuntimeEnvironment.getApplication();

    private void restart() {
        ShadowLog.clear();
        shadowOf(app).clearBroadcastIntents();
        app.onCreate();
        // Runs whatever onCreate posted to the main looper, so its effects are visible to the
        // assertions.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void startLoadsStoredStateOrDefaults() {
        // First-start defaults: a 30-minute timer, not VIP, no chosen audio, and three audio lists
        // from config.json.
        assertEquals(30, AppConfig.timerMinutes);
        assertFalse(AppConfig.isVIP);
        assertEquals(-1, AppConfig.currentAudioId);
        assertEquals(3, AppConfig.audioLists.size());
        assertFalse(AppConfig.audioLists.get(2).isEmpty());

        Prefs.put("audioTimer", 45);
        Prefs.put("isVIP", true);
        // Stores the id of the second item in the third list, so the restart must find it at group
        // 2, index 1.
        Prefs.put("curAudioID", AppConfig.audioLists.get(2).get(1).id);
        restart();
        assertEquals(45, AppConfig.timerMinutes);
        assertTrue(AppConfig.isVIP);
        assertEquals(AppConfig.audioLists.get(2).get(1).id, AppConfig.currentAudioId);
        assertEquals(2, MediaPlayerService.currentGroup);
        assertEquals(1, MediaPlayerService.currentIndex);
        // Resets the shared static indices so later tests start from the first item.
        MediaPlayerService.currentGroup = MediaPlayerService.currentIndex = 0;
    }

    @Test
    public void firstStartOnlyAddsShortcut() {
        List<Intent> sent = shortcuts();
        // The first start broadcasts exactly one install-shortcut intent, whose target is
        // SplashActivity.
        assertEquals(1, sent.size());
        assertEquals("Sleep Mate", sent.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent launch = sent.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        restart();
        // A second start on the same preferences sends none, so the shortcut is added only once.
        assertTrue(shortcuts().isEmpty());
    }

    private List<Intent> shortcuts() {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Picks the launcher shortcut broadcasts out of everything the application sent.
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    @Test
    public void installReferrerIsClassifiedOnce() throws Exception {
        // With no store service present, the start logs FEATURE_NOT_SUPPORTED and leaves isOrganic
        // unset.
        assertTrue(Screens.log().contains("referrer=FEATURE_NOT_SUPPORTED"));
        assertFalse(Prefs.getBoolean("isOrganic"));

        // Registers a store package and its referrer service so the install-referrer client can
        // bind; the stub answers with whatever referrer[0] holds.
        ComponentName service = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        PackageInfo store = new PackageInfo();
        store.packageName = service.getPackageName();
        store.versionCode = 80837300;
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.installPackage(store);
        packages.addServiceIfNotPresent(service);
        packages.addIntentFilterForService(service,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        // A one-element array lets the anonymous stub read the value each case sets.
        final String[] referrer = new String[1];
        shadowOf(app).setComponentNameAndServiceForBindService(service, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle getInstallReferrer(Bundle request) {
                Bundle answer = new Bundle();
                answer.putString("install_referrer", referrer[0]);
                return answer;
            }
        });
        // Each case pairs a raw referrer with the value the log must show: a search campaign gives
        // adwords, af_siteid and af_sub_siteid are joined with an underscore, a missing sub-site
        // leaves nothing after it, and utm_medium=organic gives organic.
        String[][] cases = {{"campaigntype=search", "adwords"},
                {"x&af_siteid=12345&af_sub_siteid=67890", "12345_67890"},
                {"x&af_siteid=12345&af_sub_siteid=678", "12345_678"},
                {"x&af_siteid=12345&utm_source=google", "12345_"},
                {"utm_source=google&utm_medium=organic", "organic"}};
        for (String[] c : cases) {
            // Removing isOrganic with commit makes each case classify anew; once the key is
            // stored, a start logs no referrer.
            app.getSharedPreferences("prefs", 0).edit().remove("isOrganic").commit();
            referrer[0] = c[0];
            restart();
            assertTrue(Screens.log(), Screens.log().contains("referrer=" + c[1] + " "));
        }
        // The last, organic case leaves isOrganic true, and the ad SDK log reports organic
        // tracking.
        assertTrue(Prefs.getBoolean("isOrganic"));
        assertTrue(Screens.log("AdManager").contains("track Organic"));

        referrer[0] = "campaigntype=search";
        restart();
        // With isOrganic stored, the restart skips the referrer lookup even for a search referrer,
        // yet the ad SDK is again told the install is organic.
        assertFalse(Screens.log().contains("installReferrer"));
        assertTrue(Screens.log("AdManager").contains("track Organic"));
    }

    @Test
    public void installReferrerBroadcastReachesAppsFlyer() {
        // Sends the store's install-referrer broadcast to this package; AppsFlyer must save the
        // referrer in its own preferences file.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName()).putExtra("referrer", "utm_source=test"));
        shadowOf(getMainLooper()).idle();
        assertEquals("utm_source=test", app.getSharedPreferences("appsflyer-data", 0).getString("referrer", null));
    }

    @Test
    public void tokenRefreshGoesToAppsFlyer() {
        // Creates and starts the token service directly; the uninstall token AppsFlyer stores must
        // contain the current Firebase token.
        Robolectric.buildService(MyInstanceIdService.class).create().startCommand(0, 1);
        String stored = AppsFlyerProperties.getInstance().getString("afUninstallToken");
        assertTrue(stored, stored.contains(FirebaseInstanceId.getInstance().getToken()));
    }
}
