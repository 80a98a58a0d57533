/*
 * Helpers for the screen and playback tests: startMain follows the manifest's launcher activity to
 * MainActivity and waits until the screen shows a title, runService builds the player service from
 * the last start the app asked for, and waitFor steps the main looper for work that other threads
 * post to it. reset runs after each test because playback and the current group and index are
 * static. runService needs a prior play request, since it takes its intent from nextPlayerStart.
 */
package com.we.vpn.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.sleepmate.calm.meditation.R;
import com.we.vpn.app.activity.MainActivity;
import com.we.vpn.app.service.MediaPlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowPausedLooper;

import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the launcher path to the main screen, waiting on real threads, and the app's log.
 */
public class Screens {
    /**
     * The last main screen that startMain started, to drive its lifecycle.
     */
    public static ActivityController<MainActivity> mainScreen;

    /**
     * Starts the launcher activity as the manifest names it, follows it to the main screen and
     * waits until the screen has shown the current audio.
     */
    public static MainActivity startMain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent names the manifest's launcher activity, so a change of launcher needs
        // no change here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher activity is found by class name from that intent; the next activity it
        // started leads to the main screen.
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Kept in mainScreen so tests can drive its lifecycle, such as pause.
        mainScreen = Robolectric.buildActivity(MainActivity.class, next).setup().visible();
        final MainActivity main = mainScreen.get();
        // The audio title is filled by work posted from another thread, so the wait steps the
        // looper until it is non-empty.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) main.findViewById(R.id.audio_title)).length() > 0;
            }
        });
        return main;
    }

    /**
     * Runs the service that the app last asked to start, with two-hour sounds that prepare in 100 ms.
     */
    public static MediaPlayerService runService() {
        // MediaInfo gives 7,200,000 ms, two hours, as each sound's length and 100 ms as its
        // prepare delay, which callers wait out with idleFor.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(7_200_000, 100));
        // startCommand passes flags 0 and start id 1; with no start requested the intent is null.
        return Robolectric.buildService(MediaPlayerService.class, nextPlayerStart()).create().startCommand(0, 1).get();
    }

    /**
     * The next start of the player service, past the libraries' Google-services intents, or null.
     */
    public static Intent nextPlayerStart() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /**
     * Stops playback and selects the first audio, as a new process has it; statics outlive a test.
     */
    public static void reset() {
        MediaPlayerService.stop(RuntimeEnvironment.getApplication());
        // The chained assignment sets both the group and the index to 0.
        MediaPlayerService.currentGroup = MediaPlayerService.currentIndex = 0;
    }

    /**
     * Runs the main looper until condition holds, for work that real threads post to it.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 50 rounds: poll waits up to 100 ms for a message from another thread and idle
        // runs it, about 5 s in all before the assertion fails.
        for (int i = 0; i < 50 && !condition.call(); i++) {
            ((ShadowPausedLooper) shadowOf(getMainLooper())).poll(100);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /**
     * Everything the app wrote to its log.
     */
    public static String log() {
        // The app writes its log under the "SleepMate" tag.
        return log("SleepMate");
    }

    /**
     * Everything written to the log under tag, a line each.
     */
    public static String log(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }
}
