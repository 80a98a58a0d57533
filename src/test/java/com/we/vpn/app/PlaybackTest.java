/*
 * Checks MediaPlayerService's states and timer by playing list 0's first two audios and recording
 * every PlaybackEvent through a listener. playForest asks for play, which marks the item loading
 * at once, then runs the service and lets 100 ms of looper time pass for prepare, after which the
 * item plays. The countdown moves on the main looper's clock, so each test advances that clock to
 * reach ticks or the timer's end.
 */
package com.we.vpn.app;

import android.content.Context;

import com.we.vpn.app.service.MediaPlayerService;
import com.we.vpn.app.service.MediaPlayerService.PlaybackEvent;
import com.we.vpn.app.util.AppConfig;
import com.we.vpn.app.util.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<PlaybackEvent> events = new ArrayList<>();
    /**
     * Registered in listen() and removed in stop(), so this test's list never receives events from
     * later tests.
     */
    private final MediaPlayerService.PlaybackListener listener = events::add;
    private AudioItem rain;
    private AudioItem forest;

    @Before
    public void listen() {
        MediaPlayerService.addListener(listener);
        rain = AppConfig.audioLists.get(0).get(0);
        forest = AppConfig.audioLists.get(0).get(1);
    }

    @After
    public void stop() {
        MediaPlayerService.removeListener(listener);
        Screens.reset();
    }

    private MediaPlayerService playForest() {
        MediaPlayerService.play(app, 0, 1);
        // play marks the item loading right away, before any service runs.
        assertEquals(AudioItem.PlayState.LOADING, forest.state);
        MediaPlayerService service = Screens.runService();
        // runService prepares sounds in 100 ms, so this much looper time brings the item to
        // playing.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(AudioItem.PlayState.PLAYING, forest.state);
        return service;
    }

    @Test
    public void playCountsDownTheTimer() {
        playForest();
        assertTrue(MediaPlayerService.isPlaying);
        assertEquals("29:59", forest.remainingTime);
        // 60 s of looper time takes the countdown from 29:59 to 28:59, with at least one event per
        // second.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("28:59", forest.remainingTime);
        assertTrue(events.size() > 60);
        assertFalse(events.contains(PlaybackEvent.STOP));
        assertEquals(forest.id, AppConfig.currentAudioId);
        // The played audio becomes current and is saved under "curAudioID".
        assertEquals(forest.id, Prefs.get("curAudioID", -1));
    }

    @Test
    public void timerEndStopsPlayback() {
        // A one-minute timer, which 61 s of looper time passes, so playback must end by itself.
        AppConfig.timerMinutes = 1;
        MediaPlayerService service = playForest();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(PlaybackEvent.STOP, events.get(events.size() - 1));
        assertEquals(AudioItem.PlayState.STOP, forest.state);
        assertFalse(MediaPlayerService.isPlaying);
        // The service stops itself when the timer ends.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void stopAndSwitchEndTheCurrentAudio() {
        playForest();
        // Switching audio stops the playing one at once and marks the new one loading before its
        // service runs.
        MediaPlayerService.play(app, 0, 0);
        assertEquals(AudioItem.PlayState.STOP, forest.state);
        assertEquals(AudioItem.PlayState.LOADING, rain.state);
        MediaPlayerService service = Screens.runService();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(AudioItem.PlayState.PLAYING, rain.state);

        // stop changes the state and flag at once; the STOP event only arrives after the main
        // looper is idled.
        MediaPlayerService.stop(app);
        assertEquals(AudioItem.PlayState.STOP, rain.state);
        assertFalse(MediaPlayerService.isPlaying);
        shadowOf(getMainLooper()).idle();
        assertEquals(PlaybackEvent.STOP, events.get(events.size() - 1));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
