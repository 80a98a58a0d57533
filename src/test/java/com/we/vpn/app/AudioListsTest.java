/*
 * Drives the audio-list screen from the main screen and checks each tab's rows, the day row that
 * closes each list, tapping a row to play it, interstitials before play, and which list refreshes
 * on playback. open() takes the launcher path through Screens.startMain, clicks the audio button
 * and builds AudioActivity from the intent that click started. list(type) turns the pager to a
 * page and finds that page's fragment by tag, and row and tap work on the ListView it returns.
 * AppConfig's lists and MediaPlayerService are static and outlive a test, so stop() stops playback
 * and selects the first audio after each one.
 */
package com.we.vpn.app;

import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralveren.adsdk.AdManager;
import com.sleepmate.calm.meditation.R;
import com.we.vpn.app.activity.AudioActivity;
import com.we.vpn.app.activity.MainActivity;
import com.we.vpn.app.service.MediaPlayerService;
import com.we.vpn.app.util.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioListsTest {
    /**
     * The test application, whose package info and shadows the tests change before opening the
     * screen.
     */
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private AudioActivity lists;

    @After
    public void stop() {
        Screens.reset();
    }

    private void open() throws Exception {
        MainActivity main = Screens.startMain();
        main.findViewById(R.id.btn_audio).performClick();
        // getNextStartedActivity returns the intent the audio button started; setup() runs create,
        // start and resume, and visible() attaches the window so rows can be built and clicked.
        lists = Robolectric.buildActivity(AudioActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
    }

    /**
     * Turning the pager and idling the main looper lets the pager create and attach the page's
     * fragment; the tag "android:switcher:<pager id>:<position>" is the one FragmentPagerAdapter
     * gives its fragments, so a page not yet made would give a null fragment here.
     */
    private ListView list(int type) {
        ViewPager pager = lists.findViewById(R.id.pager);
        pager.setCurrentItem(type);
        shadowOf(getMainLooper()).idle();
        return lists.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + type)
                .getView().findViewById(R.id.list);
    }

    /**
     * Builds a fresh row with no view to recycle, so it reflects the adapter's data at the moment
     * of the call, not a row already on screen.
     */
    private static View row(ListView list, int index) {
        return list.getAdapter().getView(index, null, list);
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void tap(int type, int index) {
        ListView list = list(type);
        // Position and id are both the index; idling afterwards runs whatever the click handler
        // posted.
        list.performItemClick(row(list, index), index, index);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void pagesShowTheirLists() throws Exception {
        // First install 30 hours ago, which the day-row assertions below expect to read as 1 day
        // with the singular end picture.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - 30 * 3600 * 1000L;
        // Edits the shared static list in place so that at least one row, the first of the third
        // list, shows the cloud badge.
        AppConfig.audioLists.get(2).get(0).isAsset = false;
        open();
        ViewPager pager = lists.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Water", pager.getAdapter().getPageTitle(1));
        for (int type = 0; type < 3; type++) {
            ListView list = list(type);
            // Each page's fragment writes a labelShow event with its type to the app's log when it
            // is shown.
            assertTrue(Screens.log().contains("event labelShow label=" + type));
            List<AudioItem> items = AppConfig.audioLists.get(type);
            // One row more than items: the last position is the day row, read below at
            // items.size().
            assertEquals(items.size() + 1, list.getAdapter().getCount());
            for (int i = 0; i < items.size(); i++) {
                View row = row(list, i);
                assertEquals(items.get(i).title, ((TextView) row.findViewById(R.id.ai_title)).getText().toString());
                assertEquals(items.get(i).isLimitFree, shown(row, R.id.ai_limit_free));
                assertEquals(items.get(i).isNew, shown(row, R.id.ai_new));
                assertEquals(!items.get(i).isAsset, shown(row, R.id.ai_cloud));
            }
            View days = row(list, items.size());
            assertEquals("1 ", ((TextView) days.findViewById(R.id.day_num)).getText().toString());
            // getCreatedFromResId gives the resource the drawable was loaded from, which tells the
            // singular and plural pictures apart.
            assertEquals(R.drawable.day_end, shadowOf(((ImageView) days.findViewById(R.id.day_end)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void dayRowIsPluralBeyondOne() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - 3 * 24 * 3600 * 1000L;
        open();
        // Position 2 is taken as list 0's day row, so the test relies on list 0 holding two items.
        View days = row(list(0), 2);
        assertEquals("3 ", ((TextView) days.findViewById(R.id.day_num)).getText().toString());
        assertEquals(R.drawable.days_end, shadowOf(((ImageView) days.findViewById(R.id.day_end)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tapPlaysTheRow() throws Exception {
        open();
        tap(1, 1);
        // Until the service runs, the tapped row shows only its loading mark.
        assertTrue(shown(row(list(1), 1), R.id.ai_loading));
        Screens.runService();
        // runService prepares in 100 ms, so after this much looper time the row plays and shows
        // the 30-minute timer less its first second.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        View playing = row(list(1), 1);
        assertEquals("29:59", ((TextView) playing.findViewById(R.id.ai_time)).getText().toString());
        assertTrue(shown(playing, R.id.ai_time) && !shown(playing, R.id.ai_loading));

        // Tapping the playing row again and then another row starts no new player service, and the
        // first row is still playing.
        tap(1, 1);
        tap(1, 2);
        assertNull(Screens.nextPlayerStart());
        assertEquals(AudioItem.PlayState.PLAYING, AppConfig.audioLists.get(1).get(1).state);
    }

    @Test
    public void adsComeBeforePlayForNonVip() throws Exception {
        AdManager ads = AdManager.getInstance(app);
        open();
        // show consumes any loaded interstitial, so the screen begins with none loaded.
        ads.show("interstitial");
        tap(0, 1);
        // With nothing loaded, the tap leaves nothing loaded and still plays.
        assertFalse(ads.isLoaded("interstitial"));
        ads.load("interstitial");
        tap(2, 1);
        // With one loaded, the tap shows and so consumes it, and playback moves to group 2.
        assertFalse(ads.isLoaded("interstitial"));
        assertEquals(2, MediaPlayerService.currentGroup);

        AppConfig.isVIP = true;
        ads.load("interstitial");
        tap(1, 0);
        // For a VIP the loaded interstitial is left unshown and play is asked for straight away.
        assertTrue(ads.isLoaded("interstitial"));
        assertEquals(AudioItem.PlayState.LOADING, AppConfig.audioLists.get(1).get(0).state);
    }

    @Test
    public void onlyThePlayedListRefreshes() throws Exception {
        open();
        // One counter per adapter, kept in an array so the anonymous observers can write to it.
        final int[] changes = new int[2];
        for (int type = 0; type < 2; type++) {
            final int t = type;
            list(type).getAdapter().registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    changes[t]++;
                }
            });
        }
        // Playing list 0 directly must notify list 0's adapter only, leaving list 1's counter at
        // zero.
        MediaPlayerService.play(app, 0, 0);
        shadowOf(getMainLooper()).idle();
        assertTrue(changes[0] > 0);
        assertEquals(0, changes[1]);
    }
}
