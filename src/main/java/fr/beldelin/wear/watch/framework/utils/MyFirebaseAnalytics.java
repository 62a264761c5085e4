package fr.beldelin.wear.watch.framework.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Logs the app's events to Firebase Analytics, each with one text value.
 */
public class MyFirebaseAnalytics {

    private final FirebaseAnalytics mAnalytics;

    public MyFirebaseAnalytics(final Context context) {
        mAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void logEvent(final String event, final String value) {
        final Bundle params = new Bundle();
        // Every event carries its single text under the "value" parameter, so reports filter on
        // that one name.
        params.putString("value", value);
        mAnalytics.logEvent(event, params);
    }
}
