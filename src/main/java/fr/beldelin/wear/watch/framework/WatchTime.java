/*
 * Holds one Calendar set to each frame's time, from which the hour, minute, second and millisecond
 * fields are read.
 */
package fr.beldelin.wear.watch.framework;

import java.util.Calendar;

/**
 * The time of the frame being drawn, in the device's time zone.
 */
public class WatchTime {

    private final Calendar mCalendar = Calendar.getInstance();

    public void set(final long millis) {
        // The time zone is reset on every set, so a change of the device's zone shows on the next
        // frame.
        mCalendar.setTimeZone(java.util.TimeZone.getDefault());
        mCalendar.setTimeInMillis(millis);
    }

    public int getHours() {
        return mCalendar.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinutes() {
        return mCalendar.get(Calendar.MINUTE);
    }

    public int getSeconds() {
        return mCalendar.get(Calendar.SECOND);
    }

    public int getMilliSeconds() {
        return mCalendar.get(Calendar.MILLISECOND);
    }
}
