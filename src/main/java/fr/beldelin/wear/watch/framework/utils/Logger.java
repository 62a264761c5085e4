package fr.beldelin.wear.watch.framework.utils;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Log facade: warnings and errors always go to the log; debug lines and error stack traces only
 * once the debug stack is active (the DEBUG preference that the version screen unlocks).
 */
public final class Logger {

    /**
     * The flag is volatile so a change made on one thread is seen by log calls on every other
     * thread.
     */
    private static volatile boolean sStackActive = false;

    private Logger() {
    }

    /**
     * Turns the debug stack on when the DEBUG preference is set; called at start and when the
     * version screen unlocks debug mode.
     */
    public static void activateStack(final Context context) {
        // The preference is read again on every call. When it is unset or false, the stack is
        // turned off.
        sStackActive = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("DEBUG", false);
    }

    public static boolean isStackActive() {
        return sStackActive;
    }

    public static void d(final String tag, final String msg) {
        if (sStackActive) {
            Log.d(tag, msg);
        }
    }

    public static void w(final String tag, final String msg) {
        Log.w(tag, msg);
    }

    public static void e(final String tag, final String msg) {
        Log.e(tag, msg);
    }

    public static void e(final String tag, final String msg, final Throwable t) {
        // The throwable is dropped unless the stack is active, so the message is logged without
        // its trace.
        Log.e(tag, msg, sStackActive ? t : null);
    }
}
