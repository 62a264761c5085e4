package fr.beldelin.wear.watch.cvoid;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import fr.beldelin.wear.watch.framework.PathGiver;
import fr.beldelin.wear.watch.frameworkmobile.widget.WatchFaceWidget;
import weatherserver.WeatherServer;

/** The phone's host for tests and the start: weather replacement, location, data layer, widget. */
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
        // Port 0 lets the server pick a free port. start() returns the address stored as
        // WEATHER_SERVER. The CSV path is relative to the working directory.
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
        final LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** The data-layer item of "/cvoid/data/" + name, or null. */
    public static DataMap item(final String name) {
        for (final DataItem item : Wearable.DataApi.getDataItems(null).await()) {
            // Only the path suffix is matched, and the first item found is returned whatever its
            // host.
            if (item.getUri().getPath().endsWith("/data/" + name)) {
                return DataMapItem.fromDataItem(item).getDataMap();
            }
        }
        return null;
    }

    /** Puts the "watch" item as the watch face engine does. */
    public static void putWatchItem(final float battery, final String config) {
        final PutDataMapRequest request = PutDataMapRequest.create(new PathGiver(app()).getDataPath("watch"));
        request.getDataMap().putFloat("BATTERY", battery);
        request.getDataMap().putString("CONFIG", config);
        Wearable.DataApi.putDataItem(null, request.asPutDataRequest());
    }

    static ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(app()));
    }

    /** Places a widget on the home screen; returns its id. */
    public static int placeWidget() {
        // Every update then builds a new view, which is what redraw detects by identity.
        widgets().setAlwaysRecreateViewsDuringUpdate(true);
        return widgets().createWidget(WatchFaceWidget.class, R.layout.widget);
    }

    /** Runs the action; a copy of the widget's new bitmap, or null when not redrawn within millis. */
    public static Bitmap redraw(final int id, final long millis, final Runnable action) {
        final View before = widgets().getViewFor(id);
        action.run();
        // Reference comparison: any update counts as a redraw, even one with the same pixels.
        if (!await(millis, () -> widgets().getViewFor(id) != before)) {
            return null;
        }
        // The widget root must be an ImageView holding a BitmapDrawable. The copy keeps the result
        // fixed through later redraws.
        return ((BitmapDrawable) ((ImageView) widgets().getViewFor(id)).getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
    }

    /** Idles the main looper until the condition holds, for millis at most. */
    public static boolean await(final long millis, final BooleanSupplier condition) {
        // Counted in steps: System.nanoTime() here is Robolectric's paused clock.
        for (long waited = 0; waited <= millis; waited += 20) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // Real sleep between idles lets background threads, such as the weather fetch, make
            // progress. With millis 0 the condition is checked once; with 10 000 it is checked up
            // to 501 times.
            LockSupport.parkNanos(20_000_000L);
        }
        return false;
    }
}
