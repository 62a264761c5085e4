/*
 * Fetches one temperature and spreads it to the preferences, the widget and the watch. execute and
 * updateNow both decode the config stored as CURRENT_DATA and call update. update gives up
 * quietly, storing nothing, when there is no location or on any network or parse failure. On
 * success, the result and its time are committed first; the widget and the watch are then told, as
 * the constructor flags ask. The GoogleApiClient is made lazily in putForWatch and released by
 * dispose, and both methods are synchronized on the instance.
 */
package fr.beldelin.wear.watch.frameworkmobile.data;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import fr.beldelin.wear.watch.framework.PathGiver;
import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.framework.bridge.BridgeWeather;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.AbstractMobileApplication;
import fr.beldelin.wear.watch.frameworkmobile.R;
import fr.beldelin.wear.watch.frameworkmobile.service.UpdateWidgetService;

/**
 * One weather update: the temperature at the phone's last known location, asked of the weather
 * server named by the WEATHER_SERVER setting, in the unit of the watch's config; stored as
 * WEATHER_LAST_RESULT and WEATHER_LAST_UPDATE, told to the widget, and put for the watch. Runs on
 * the caller's thread.
 */
public class WeatherSequence {

    private static final String TAG = "WeatherSequence";

    private final Context mContext;
    private final boolean mNotifyWidget;
    private final boolean mPutForWatch;
    private GoogleApiClient mClient;

    public WeatherSequence(final Context context, final boolean notifyWidget, final boolean putForWatch) {
        // The application context is kept, so a sequence that outlives its caller holds no
        // activity.
        mContext = context.getApplicationContext();
        mNotifyWidget = notifyWidget;
        mPutForWatch = putForWatch;
    }

    /** Runs one update on a background thread, whatever the age of the last one. */
    public static void updateNow() {
        final WeatherSequence sequence = new WeatherSequence(AbstractMobileApplication.getInstance(), true, true);
        // Network I/O and blocking connect are not allowed on the main thread, hence the new
        // thread. dispose runs after update on that same thread and releases any client
        // putForWatch made.
        new Thread(() -> {
            sequence.update(BridgeConfig.decode(sequence.preferences().getString("CURRENT_DATA", "")));
            sequence.dispose();
        }).start();
    }

    /** Updates unless the last update is younger than the config's WEATHER_REFRESH minutes. */
    public void execute() {
        final Map<String, Integer> config = BridgeConfig.decode(preferences().getString("CURRENT_DATA", ""));
        final long age = System.currentTimeMillis() - preferences().getLong("WEATHER_LAST_UPDATE", 0);
        // For example, with WEATHER_REFRESH at 30 and a last update 20 minutes ago, 20 min < 30
        // min and nothing runs. With the key absent, the refresh period is 60 minutes.
        if (age < config.getOrDefault("WEATHER_REFRESH", 60) * DateUtils.MINUTE_IN_MILLIS) {
            Logger.d(TAG, "execute: weather still fresh");
            return;
        }
        update(config);
    }

    public synchronized void dispose() {
        if (mClient != null) {
            mClient.disconnect();
            mClient = null;
        }
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    private void update(final Map<String, Integer> config) {
        final Location location = lastLocation();
        if (location == null) {
            Logger.w(TAG, "update: no location");
            return;
        }
        // Unit 1 asks the server for Fahrenheit; any other value, including the default 0, asks
        // for Celsius. The raw unit value is still what is put for the watch.
        final int unit = config.getOrDefault("WEATHER_UNIT", 0);
        final String server = preferences().getString("WEATHER_SERVER", mContext.getString(R.string.weather_server_default));
        final int temperature;
        try {
            final URL url = new URL(server + "/weather?lat=" + location.getLatitude() + "&lon=" + location.getLongitude()
                    + "&unit=" + (unit == 1 ? "f" : "c"));
            final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // Only the first line of the answer is read; it is trimmed and parsed as an int, so an
            // answer like "21" gives 21.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                temperature = Integer.parseInt(reader.readLine().trim());
            } finally {
                connection.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            Logger.w(TAG, "update: weather server failed: " + e);
            return;
        }
        // commit, not apply, so the result is written before the widget service is asked to read
        // it.
        preferences().edit().putInt("WEATHER_LAST_RESULT", temperature)
                .putLong("WEATHER_LAST_UPDATE", System.currentTimeMillis()).commit();
        if (mNotifyWidget) {
            AbstractMobileApplication.requestWidget(mContext, new Intent(UpdateWidgetService.getWidgetUpdateWeatherAction()));
        }
        if (mPutForWatch) {
            putForWatch(temperature, unit);
        }
    }

    /** The newest last known location of the enabled providers, or null without permission. */
    private Location lastLocation() {
        // Without fine-location permission no provider is asked, and update logs "no location".
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        final LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // Only enabled providers are scanned, and the fix with the latest timestamp wins,
        // whichever provider made it.
        for (final String provider : manager.getProviders(true)) {
            final Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    private synchronized void putForWatch(final int temperature, final int unit) {
        if (mClient == null) {
            mClient = new GoogleApiClient.Builder(mContext).addApi(Wearable.API).build();
        }
        // A client left connected by an earlier put is reused. Otherwise blockingConnect waits on
        // this thread, and a failed connection drops the watch put silently.
        if (!mClient.isConnected() && !mClient.blockingConnect().isSuccess()) {
            return;
        }
        final PutDataMapRequest request = PutDataMapRequest.create(new PathGiver(mContext).getDataPath("weather"));
        request.getDataMap().putInt(BridgeWeather.KEY_TEMPERATURE, temperature);
        request.getDataMap().putInt(BridgeWeather.KEY_UNIT, unit);
        // setUrgent asks the data layer for prompt delivery. await blocks until the put completes,
        // so the dispose that follows in updateNow comes after it.
        Wearable.DataApi.putDataItem(mClient, request.asPutDataRequest().setUrgent()).await();
    }
}
