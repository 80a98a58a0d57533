/*
 * Creates the low-importance "playback" notification channel; below API level 26 channels don't
 * exist and nothing is done. It must run before MediaPlayerService posts its notification.
 */
package com.we.vpn.app.music;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class MusicSetup {
    /**
     * The channel of MediaPlayerService's foreground notification.
     */
    public static final String CHANNEL_ID = "playback";

    public static void setup(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Playback", NotificationManager.IMPORTANCE_LOW);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }
}
