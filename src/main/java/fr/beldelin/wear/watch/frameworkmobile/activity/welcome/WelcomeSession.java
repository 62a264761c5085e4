/*
 * Reads and writes one boolean flag in the default preferences. It defaults to true, so a fresh
 * install counts as a first launch.
 */
package fr.beldelin.wear.watch.frameworkmobile.activity.welcome;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Whether the welcome carousel is still to be shown, kept in the default preferences.
 */
public class WelcomeSession {

    private static final String KEY_FIRST_TIME_LAUNCH = "WELCOME_FIRST_TIME_LAUNCH";

    private final SharedPreferences mPreferences;

    public WelcomeSession(final Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setFirstTimeLaunch(final boolean firstTime) {
        // apply writes to disk in the background, but the new value is read back from memory
        // immediately.
        mPreferences.edit().putBoolean(KEY_FIRST_TIME_LAUNCH, firstTime).apply();
    }

    public boolean isFirstTimeLaunch() {
        return mPreferences.getBoolean(KEY_FIRST_TIME_LAUNCH, true);
    }
}
