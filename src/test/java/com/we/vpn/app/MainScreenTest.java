/*
 * Tests the main screen reached along the launcher path: the current audio and play controls, the
 * side menu and its timer, unlock, feedback, share and rating actions, the partner-app link,
 * wallpaper, background animation, day-count events and interstitials. The helpers click a view
 * and idle the main looper, read views from the latest dialog, and unwrap the intent inside a
 * chooser. Playback and AppConfig are static, so @Before clears the background bitmap and @After
 * stops playback before the next test. Each test builds a new main screen with Screens.startMain,
 * sometimes twice, to see state that a fresh screen reads at start.
 */
package com.we.vpn.app;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.ralveren.adsdk.AdManager;
import com.sleepmate.calm.meditation.R;
import com.we.vpn.app.activity.AudioActivity;
import com.we.vpn.app.activity.MainActivity;
import com.we.vpn.app.service.MediaPlayerService;
import com.we.vpn.app.util.AppConfig;
import com.we.vpn.app.util.Prefs;
import com.we.vpn.app.view.TransitionView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private MainActivity main;

    @Before
    public void chooseNothing() {
        // Clears the shared bitmap so a wait for a non-null bitmap sees this test's screen load
        // it, not a copy left by an earlier test.
        AppConfig.backgroundBitmap = null;
    }

    @After
    public void stop() {
        Screens.reset();
    }

    private void chooseRain() {
        // Makes list 0's first audio, titled Rain on the main screen, the current one.
        AppConfig.currentAudioId = AppConfig.audioLists.get(0).get(0).id;
    }

    private View click(int id) {
        View view = main.findViewById(id);
        view.performClick();
        // Idling runs the handlers and animations the click posted before the test reads the
        // screen.
        shadowOf(getMainLooper()).idle();
        return view;
    }

    private static View dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static void clickInDialog(int id) {
        dialogView(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Mail and share go through a chooser; this checks the wrapper and returns the intent wrapped
     * in EXTRA_INTENT.
     */
    private Intent chosen() {
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private boolean shown(int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void launcherShowsCurrentAudio() throws Exception {
        main = Screens.startMain();
        // With nothing played yet the screen shows the first audio, with the idle play mark and no
        // play button.
        assertEquals("Rain", ((TextView) main.findViewById(R.id.audio_title)).getText().toString());
        assertTrue(shown(R.id.main_play));
        assertFalse(shown(R.id.main_playing));
        assertFalse(shown(R.id.main_btn_play));

        // Plays list 0's second audio, then starts a new screen, which must pick up the running
        // playback with its countdown and button.
        MediaPlayerService.play(main, 0, 1);
        Screens.runService();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        main = Screens.startMain();
        assertEquals("Forest", ((TextView) main.findViewById(R.id.audio_title)).getText().toString());
        assertTrue(shown(R.id.main_playing));
        assertTrue(shown(R.id.main_count_down_audio));
        assertFalse(shown(R.id.main_play));
        assertTrue(shown(R.id.main_btn_play));
    }

    @Test
    public void audioButtonOpensAudioLists() throws Exception {
        main = Screens.startMain();
        click(R.id.btn_audio);
        assertEquals(AudioActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private void openMenu() {
        click(R.id.main_menu);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer slides open by a scroller; each pass moves the clock 16 ms and calls
        // computeScroll to advance it, for up to 100 passes, which is 1.6 s.
        for (int i = 0; i < 100 && !drawer.isDrawerOpen(Gravity.START); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void menuShowsTimerMinutes() throws Exception {
        main = Screens.startMain();
        openMenu();
        assertEquals("30min", ((TextView) main.findViewById(R.id.menu_timer_val)).getText().toString());
    }

    @Test
    public void timerPickerSetsMinutes() throws Exception {
        main = Screens.startMain();
        openMenu();
        click(R.id.menu_timer_set);
        NumberPicker picker = (NumberPicker) dialogView(R.id.number_picker);
        // Displayed values are indexed by the picker's value, so the current entry reads "30" for
        // the default timer.
        assertEquals("30", picker.getDisplayedValues()[picker.getValue()]);
        // Index 7, which the assertions expect to mean 40 minutes, kept in AppConfig and under the
        // "audioTimer" preference.
        picker.setValue(7);
        clickInDialog(R.id.btn_ok);
        assertEquals(40, AppConfig.timerMinutes);
        assertEquals(40, Prefs.get("audioTimer", 0));
        assertEquals("40min", ((TextView) main.findViewById(R.id.menu_timer_val)).getText().toString());

        click(R.id.menu_timer_set);
        picker = (NumberPicker) dialogView(R.id.number_picker);
        // Reopening starts the picker at index 7 again, the one matching the saved 40.
        assertEquals(7, picker.getValue());
        picker.setValue(0);
        // Cancel keeps the saved minutes, whatever the picker shows, and closes the dialog.
        clickInDialog(R.id.btn_cancel);
        assertEquals(40, AppConfig.timerMinutes);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void unlockNeedsAPurchase() throws Exception {
        main = Screens.startMain();
        openMenu();
        click(R.id.menu_unlock);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // Under Robolectric the purchase cannot reach billing, so the app shows its
        // billing-unavailable toast and the user stays non-VIP.
        offer.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(main.getString(R.string.billing_unavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(AppConfig.isVIP);

        // Hands the screen a finished purchase directly, as the billing client's callback would,
        // with an acknowledged purchase and an empty signature.
        main.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(new Purchase("{\"purchaseState\":1,\"acknowledged\":true}", "")));
        assertTrue(AppConfig.isVIP);
        assertTrue(Prefs.getBoolean("isVIP"));
        // A new screen reads the VIP flag and hides the unlock entry.
        main = Screens.startMain();
        assertFalse(shown(R.id.menu_unlock));
    }

    @Test
    public void feedbackMailNamesVersion() throws Exception {
        main = Screens.startMain();
        click(R.id.menu_feedback);
        Intent mail = chosen();
        assertEquals("mailto:support@mail.example", mail.getDataString());
        // The mail body must name the app's version.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("1.1.87"));
    }

    @Test
    public void shareSendsInfoAndLink() throws Exception {
        main = Screens.startMain();
        click(R.id.menu_share);
        Intent share = chosen();
        assertEquals("text/plain", share.getType());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text starts with the app's share text and carries a web link.
        assertTrue(text.startsWith(main.getString(R.string.share_info)) && text.contains("https://"));
    }

    /**
     * Whatever the stars, submitting marks the app rated and closes the dialog.
     */
    private void rate(float stars) {
        ((RatingBar) dialogView(R.id.rating)).setRating(stars);
        clickInDialog(R.id.rate_us_btn);
        assertTrue(Prefs.getBoolean("settingRated"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void rateUsOpensStoreOrFeedback() throws Exception {
        main = Screens.startMain();
        click(R.id.menu_rate_us);
        rate(5);
        // Five stars opens the store page for the app.
        assertEquals("market://details?id=com.example.app", shadowOf(main).getNextStartedActivity().getDataString());
        click(R.id.menu_rate_us);
        rate(3);
        // Three stars opens a feedback mail instead; its body ends with the stars line and two
        // newlines.
        assertTrue(chosen().getStringExtra(Intent.EXTRA_TEXT).endsWith("☆☆☆\n\n"));
    }

    @Test
    public void rateUsAsksByItselfOnce() throws Exception {
        // With this preference set, the screen opens the rating dialog by itself at start.
        Prefs.put("firstPurchase", true);
        main = Screens.startMain();
        Dialog asked = ShadowDialog.getLatestDialog();
        assertNotNull(asked.findViewById(R.id.rating));
        asked.dismiss();
        main = Screens.startMain();
        // The second screen opens no new dialog, so the dialog is asked for only once.
        assertEquals(asked, ShadowDialog.getLatestDialog());

        // The first back press shows the rating dialog instead of closing; only the second one
        // finishes the screen.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void partnerAppFallsBackToWebPage() throws Exception {
        main = Screens.startMain();
        ComponentName browser = new ComponentName("org.example.browser", "Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        // Registers a browser for http views; checkActivities(true) makes starting an intent that
        // no activity resolves throw, so the partner app, not installed, fails and the screen must
        // fall back to the web page.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(browser, web);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.id.menu_running);
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("http://play.google.com/"));
    }

    @Test
    public void wallpaperIsSet() throws Exception {
        main = Screens.startMain();
        click(R.id.wall_paper);
        // Confirming the dialog sets a system wallpaper bitmap and shows the success toast.
        clickInDialog(R.id.btn_ok);
        assertNotNull(shadowOf(WallpaperManager.getInstance(main)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals(main.getString(R.string.wallpaper_set_ok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playButtonFollowsPlayback() throws Exception {
        chooseRain();
        main = Screens.startMain();
        click(R.id.main_btn_play);
        // The button shows loading until the service has prepared the sound.
        assertTrue(shown(R.id.main_loading));
        Screens.runService();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("29:59", ((TextView) main.findViewById(R.id.main_count_down_audio)).getText().toString());
        assertTrue(shown(R.id.main_playing) && !shown(R.id.main_loading));
        // A second click stops playback and brings back the idle play mark.
        click(R.id.main_btn_play);
        assertFalse(MediaPlayerService.isPlaying);
        assertTrue(shown(R.id.main_play) && !shown(R.id.main_playing));
    }

    @Test
    public void backgroundRunsWhileShown() throws Exception {
        chooseRain();
        main = Screens.startMain();
        final TransitionView background = main.findViewById(R.id.main_bg);
        // The background bitmap is loaded on another thread and posted back, so this waits on the
        // main looper until it is set.
        Screens.waitFor(() -> AppConfig.backgroundBitmap != null);
        assertTrue(background.isRunning);
        // Pausing the screen stops the background animation.
        Screens.mainScreen.pause();
        assertFalse(background.isRunning);
    }

    /**
     * Sets the first open time age milliseconds back, turns on the Facebook SDK's app-event
     * logging so events reach the "FacebookSDK.AppEvents" log, and returns the first logged event
     * name starting with day, or null.
     */
    private String daysReported(long age) throws Exception {
        Prefs.put("firstOpenTime", System.currentTimeMillis() - age);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        FacebookSdk.setIsDebugEnabled(true);
        ShadowLog.clear();
        main = Screens.startMain();
        Matcher day = Pattern.compile("\"_eventName\":\"(day\\w*)\"").matcher(Screens.log("FacebookSDK.AppEvents"));
        return day.find() ? day.group(1) : null;
    }

    @Test
    public void daysSinceFirstOpenAreReported() throws Exception {
        // An age of zero reports day0, and the first open time stays stored.
        assertEquals("day0", daysReported(System.currentTimeMillis()));
        assertTrue((long) Prefs.get("firstOpenTime", 0L) > 0);
        // 60 hours is two and a half days and reports day2; seven days reports daylong.
        assertEquals("day2", daysReported(60 * 3600 * 1000L));
        assertEquals("daylong", daysReported(7 * 24 * 3600 * 1000L));
    }

    @Test
    public void interstitialLoadsForNonVipOnly() throws Exception {
        AdManager ads = AdManager.getInstance(RuntimeEnvironment.getApplication());
        // Consumes any loaded interstitial first, so being loaded afterwards shows that this
        // screen loaded one.
        ads.show("interstitial");
        main = Screens.startMain();
        assertTrue(ads.isLoaded("interstitial"));

        ads.show("interstitial");
        AppConfig.isVIP = true;
        main = Screens.startMain();
        // For a VIP a new screen leaves the interstitial unloaded.
        assertFalse(ads.isLoaded("interstitial"));
    }
}
