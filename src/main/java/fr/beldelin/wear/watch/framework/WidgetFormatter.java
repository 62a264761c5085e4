package fr.beldelin.wear.watch.framework;

import android.util.SparseArray;

/**
 * Text format of each widget type, e.g. "%s°%s" for the weather; "%s" where none is given.
 */
public class WidgetFormatter {

    private final SparseArray<String> mFormats = new SparseArray<>();

    public void addFormatter(final int type, final String format) {
        mFormats.put(type, format);
    }

    public String format(final int type, final Object... values) {
        final String format = mFormats.get(type);
        if (format == null) {
            // With no format, the first value is shown as text, or empty with none. Any further
            // values are dropped.
            return values.length == 0 ? "" : String.valueOf(values[0]);
        }
        // Too few values for the format throws MissingFormatArgumentException.
        return String.format(format, values);
    }
}
