/*
 * Keeps the last temperature item from the phone's "weather" path as widget values, e.g. {21, "C"}
 * shown as "21°C" through the "%s°%s" format.
 */
package fr.beldelin.wear.watch.framework.bridge;

import android.content.Context;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.framework.PathGiver;

/**
 * Current temperature that the phone puts in the "weather" item, with its unit letter.
 */
public class BridgeWeather extends BridgeData {

    public static final String KEY_TEMPERATURE = "TEMPERATURE";
    public static final String KEY_UNIT = "UNIT";

    private final String mPath;
    private Object[] mValues;

    public BridgeWeather(final Context context, final PathGiver pathGiver) {
        super(context, pathGiver);
        mPath = pathGiver.getDataPath("weather");
    }

    @Override
    public void onDataItem(final String path, final DataMap map) {
        // Items at other paths, or without a temperature, leave the last values in place.
        if (mPath.equals(path) && map.containsKey(KEY_TEMPERATURE)) {
            // A UNIT of 1 gives "F"; any other value gives "C".
            mValues = new Object[]{map.getInt(KEY_TEMPERATURE), map.getInt(KEY_UNIT) == 1 ? "F" : "C"};
        }
    }

    @Override
    public Object[] getValues() {
        // Null until the first matching item arrives.
        return mValues;
    }
}
