/*
 * Plays the chosen AudioItem on a loop as a foreground service and counts down the sleep timer.
 * The static play, stop and ensureRunning are the entry points, sharing currentGroup,
 * currentIndex, isPlaying and the running instance with the service through static fields. play
 * marks the item LOADING and starts the service; onStartCommand prepares a MediaPlayer, onPrepared
 * starts it and the once-a-second tick, and finish tears it down and reports STOP. Listeners get
 * events through the main-thread handler.
 */
package com.we.vpn.app.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.sleepmate.calm.meditation.R;
import com.we.vpn.app.AudioItem;
import com.we.vpn.app.music.MusicSetup;
import com.we.vpn.app.util.AppConfig;
import com.we.vpn.app.util.AppLog;
import com.we.vpn.app.util.Prefs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Plays the current audio, looping, in the foreground until the sleep timer runs out or stop is
 * called. Listeners get every event on the main thread.
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    public enum PlaybackEvent {
        UPDATE_TIME, STOP
    }

    public interface PlaybackListener {
        void onPlaybackEvent(PlaybackEvent playbackEvent);
    }

    /**
     * The list and the row of the current audio in AppConfig.audioLists.
     */
    public static int currentGroup = 0;
    public static int currentIndex = 0;
    public static boolean isPlaying = false;

    /**
     * Static, so listeners outlive any one service instance; a listener stays referenced until it
     * calls removeListener.
     */
    private static final List<PlaybackListener> listeners = new ArrayList<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * When the sleep timer ends, on the SystemClock.elapsedRealtime scale.
     */
    private static long endTime;
    /**
     * The service while it runs, else null.
     */
    private static MediaPlayerService running;

    private MediaPlayer player;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // With 90,500 ms left it writes "01:30"; minutes are not capped at 59, so 75 minutes
            // show as "75:00".
            long left = endTime - SystemClock.elapsedRealtime();
            // At or past the end the service stops itself, and listeners get STOP instead of a
            // time.
            if (left <= 0) {
                finish();
                return;
            }
            current().remainingTime = String.format(Locale.US, "%02d:%02d", left / 60000, left / 1000 % 60);
            post(PlaybackEvent.UPDATE_TIME);
            handler.postDelayed(this, 1000);
        }
    };

    public static void addListener(PlaybackListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(PlaybackListener listener) {
        listeners.remove(listener);
    }

    private static void post(final PlaybackEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Iterates over a copy so a listener can add or remove listeners during the event
                // without a ConcurrentModificationException.
                for (PlaybackListener listener : new ArrayList<>(listeners)) {
                    listener.onPlaybackEvent(event);
                }
            }
        });
    }

    private static AudioItem current() {
        // Throws IndexOutOfBoundsException when the indices don't fit AppConfig.audioLists, for
        // example while the lists are empty.
        return AppConfig.audioLists.get(currentGroup).get(currentIndex);
    }

    public static void play(Context context, int group, int index) {
        if (running != null) {
            // Releases the old player but keeps the service, so the following startService reaches
            // the same instance with player null and prepares the new item.
            running.release();
        }
        // The old item goes back to STOP before the indices move, even when nothing played.
        current().state = AudioItem.PlayState.STOP;
        isPlaying = false;

        currentGroup = group;
        currentIndex = index;
        AudioItem item = current();
        AppConfig.currentAudioId = item.id;
        Prefs.put("curAudioID", item.id);
        item.state = AudioItem.PlayState.LOADING;
        // Listeners see the new item LOADING at once, before preparation finishes.
        post(PlaybackEvent.UPDATE_TIME);

        // The timer starts here, not when sound begins, so loading time counts against it; 30
        // minutes ends 1,800,000 ms later.
        endTime = SystemClock.elapsedRealtime() + AppConfig.timerMinutes * 60 * 1000L;
        context.startService(new Intent(context, MediaPlayerService.class));
    }

    public static void stop(Context context) {
        // With a live instance, finish releases the player and reports STOP; otherwise stopService
        // and stopped still reset the item and notify listeners.
        if (running != null) {
            running.finish();
        } else {
            context.stopService(new Intent(context, MediaPlayerService.class));
            stopped();
        }
    }

    /**
     * Starts the service again when playback should go on and the service is gone.
     */
    public static void ensureRunning(Context context) {
        // isPlaying only becomes true in onPrepared, so an item still LOADING with no service is
        // not restarted.
        if (isPlaying && running == null) {
            context.startService(new Intent(context, MediaPlayerService.class));
        }
    }

    private static void stopped() {
        current().state = AudioItem.PlayState.STOP;
        isPlaying = false;
        post(PlaybackEvent.STOP);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set first, so a stop arriving from now on goes through finish.
        running = this;
        AudioItem item = current();
        startForeground(1, new NotificationCompat.Builder(this, MusicSetup.CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(item.title)
                .build());
        // A repeated start for the same item keeps the existing player; play clears it first when
        // the item changes.
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(this);
            player.setOnErrorListener(this);
            try {
                if (item.isAsset) {
                    // Bundled sounds are read from assets/audio through a file descriptor, which
                    // may be closed once setDataSource returns.
                    AssetFileDescriptor fd = getAssets().openFd("audio/" + item.sound);
                    player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                    fd.close();
                } else {
                    player.setDataSource(item.sound);
                }
                player.prepareAsync();
            } catch (IOException e) {
                AppLog.log("play " + item.sound + ": " + e);
                finish();
            }
        }
        // The system does not restart the service after the process dies; ensureRunning is the way
        // playback comes back.
        return START_NOT_STICKY;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Looping keeps the sound going until the sleep timer or stop ends it.
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
        current().state = AudioItem.PlayState.PLAYING;
        isPlaying = true;
        // The first tick runs at once, so the time shows immediately and later ticks follow every
        // second.
        tick.run();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        AppLog.log("player error " + what + " " + extra);
        finish();
        // Returning true marks the error handled, so the player does not also call an
        // OnCompletionListener.
        return true;
    }

    private void release() {
        // Removes any pending tick so the countdown stops with the player.
        handler.removeCallbacks(tick);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void finish() {
        // Order matters: release and clear the instance, then mark STOP and notify, then leave the
        // foreground and stop.
        release();
        running = null;
        stopped();
        stopForeground(true);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        release();
        // Clears running only if it still points here, so an older instance being destroyed cannot
        // unset a newer one.
        if (running == this) {
            running = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
