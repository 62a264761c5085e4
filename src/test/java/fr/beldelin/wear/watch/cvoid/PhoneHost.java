package fr.beldelin.wear.watch.cvoid;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import weatherserver.WeatherServer;

/** The phone's host for tests and the start: weather replacement, location, data layer, waiting. */
public final class PhoneHost {

    private PhoneHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** Starts the weather replacement on a free port and points the app's setting at it. */
    public static WeatherServer startWeather() throws IOException {
        final WeatherServer server = new WeatherServer(0, Paths.get("stubs/weatherserver/readings.csv"));
        prefs().edit().putString("WEATHER_SERVER", server.start()).commit();
        return server;
    }

    /** Grants location and makes (lat, lon) the phone's last known location. */
    public static void setLocation(final double lat, final double lon) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        final LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** The data-layer item of "/cvoid/data/" + name, or null. */
    public static DataMap item(final String name) {
        for (final DataItem item : Wearable.DataApi.getDataItems(null).await()) {
            if (item.getUri().getPath().endsWith("/data/" + name)) {
                return DataMapItem.fromDataItem(item).getDataMap();
            }
        }
        return null;
    }

    /** Idles the main looper until the condition holds, for 10 s at most. */
    public static boolean await(final BooleanSupplier condition) {
        final long end = System.nanoTime() + 10_000_000_000L;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
