package fr.beldelin.wear.watch.framework.utils;

import android.graphics.Paint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text helpers of the painters: measured widths and the date lines of the face.
 */
public final class Utils {

    private Utils() {
    }

    public static float getWidthFromString(final String text, final Paint paint) {
        return paint.measureText(text);
    }

    /**
     * Day of the week of today, e.g. "SAT"; forcedUs gives the English name whatever the locale.
     */
    public static String getWatchDate(final boolean upperCase, final boolean forcedUs, final boolean shortName) {
        // "EEE" gives the short day name and "EEEE" gives the full name.
        return format(shortName ? "EEE" : "EEEE", forcedUs, upperCase);
    }

    /**
     * Day and month of today: "12 DEC" in European order, "DEC 12" in US order (forcedUs always
     * gives the US order and English names).
     */
    public static String getWatchMonth(final boolean upperCase, final boolean european, final boolean forcedUs, final boolean shortName) {
        final String month = shortName ? "MMM" : "MMMM";
        // forcedUs gives the US order even when european is true.
        return format(european && !forcedUs ? "d " + month : month + " d", forcedUs, upperCase);
    }

    private static String format(final String pattern, final boolean forcedUs, final boolean upperCase) {
        final Locale locale = forcedUs ? Locale.US : Locale.getDefault();
        // The dots are removed because some locales end abbreviated names with a period.
        final String text = new SimpleDateFormat(pattern, locale).format(new Date()).replace(".", "");
        // Text is upper-cased in the same locale that named the day or month.
        return upperCase ? text.toUpperCase(locale) : text;
    }
}
