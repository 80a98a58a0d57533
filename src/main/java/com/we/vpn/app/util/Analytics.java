/*
 * Sends named events to Facebook's AppEventsLogger and mirrors each as one AppLog line. The
 * constructor stores the context and init builds the logger from it, so both must run before any
 * log method. Each public method only names the event and its parameter pairs for send.
 */
package com.we.vpn.app.util;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

/**
 * Sends named events with their values to Facebook's event logger and writes each to AppLog.
 */
public class Analytics {
    private static Context context;
    private static AppEventsLogger logger;

    /**
     * Stores the context in a static field; the instance itself holds nothing.
     */
    public Analytics(Context context) {
        Analytics.context = context;
    }

    public static void init() {
        logger = AppEventsLogger.newLogger(context);
    }

    public static void logEvent(String event, String label) {
        send(event, "label", label);
    }

    public static void logError(String error, String detail) {
        send("error", "name", error, "detail", detail);
    }

    public static void logInstallReferrer(String referrer, long elapsed) {
        send("installReferrer", "referrer", referrer, "elapsed", String.valueOf(elapsed));
    }

    public static void logRateEvent(String action, String label) {
        send("rate", "action", action, "label", label);
    }

    public static void logTimerEvent(String minutes) {
        send("timer", "minutes", minutes);
    }

    public static void logWallpaperEvent(String action) {
        send("wallpaper", "action", action);
    }

    public static void logBackgroundLoadTime(long time) {
        send("backgroundLoad", "time", String.valueOf(time));
    }

    /**
     * params holds parameter names and values in turn.
     */
    private static void send(String name, String... params) {
        Bundle bundle = new Bundle();
        StringBuilder line = new StringBuilder("event " + name);
        // Steps two at a time; an odd count throws ArrayIndexOutOfBoundsException on the last
        // name. For send("timer", "minutes", "30") the bundle gets minutes=30 and the log line
        // reads "event timer minutes=30".
        for (int i = 0; i < params.length; i += 2) {
            bundle.putString(params[i], params[i + 1]);
            line.append(' ').append(params[i]).append('=').append(params[i + 1]);
        }
        logger.logEvent(name, bundle);
        AppLog.log(line.toString());
    }
}
