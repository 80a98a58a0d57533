/*
 * Static fields holding the app's settings and audio lists in memory; other classes read and write
 * them directly, and Prefs keeps the lasting copies of some.
 */
package com.we.vpn.app.util;

import android.graphics.Bitmap;

import com.we.vpn.app.AudioItem;

import java.util.ArrayList;
import java.util.List;

/**
 * State shared by the whole app, filled at start from Prefs and the bundled configuration.
 */
public class AppConfig {
    /**
     * Sleep timer length, stored under "audioTimer".
     */
    public static int timerMinutes = 30;
    /**
     * The paid, ad-free state, stored under "isVIP".
     */
    public static boolean isVIP = false;
    /**
     * The chosen audio's id, stored under "curAudioID"; -1 when none was chosen.
     */
    public static int currentAudioId = -1;
    /**
     * Set from the config's "label"; empty until ConfigLoader succeeds.
     */
    public static String eventLabel = "";
    public static Bitmap backgroundBitmap;
    /**
     * One list of audios per type.
     */
    public static List<List<AudioItem>> audioLists = new ArrayList<>();
}
