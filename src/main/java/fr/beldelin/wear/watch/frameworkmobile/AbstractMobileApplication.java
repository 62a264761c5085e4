/*
 * Runs the phone side of the exchange between phone and watch over the data layer. onCreate builds
 * and connects one GoogleApiClient. Once onConnected fires, the app listens for data changes,
 * replays the items already stored, and only then starts watching battery broadcasts, so mClient
 * is connected before the receiver can put anything. Items at the "watch" path are copied into the
 * default preferences as WATCH_BATTERY and CURRENT_DATA, and a widget redraw is then requested.
 * Phone battery changes go the other way, as the "phone" item. requestWidget is shared with the
 * widget classes and starts the service only while a widget is placed.
 */
package fr.beldelin.wear.watch.frameworkmobile;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import fr.beldelin.wear.watch.framework.AbstractApplication;
import fr.beldelin.wear.watch.framework.PathGiver;
import fr.beldelin.wear.watch.framework.bridge.BridgeBattery;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.service.UpdateWidgetService;
import fr.beldelin.wear.watch.frameworkmobile.widget.WatchFaceWidget;

/**
 * Base of the phone application: its configuration screen and the widget's preview icon. It keeps
 * the watch's battery and config (the "watch" item) in the preferences for the widget, and puts the
 * phone's battery in the "phone" item for the watch.
 */
public abstract class AbstractMobileApplication extends AbstractApplication
        implements GoogleApiClient.ConnectionCallbacks, DataApi.DataListener {

    private static final String TAG = "AbstractMobileApp";

    private GoogleApiClient mClient;
    /**
     * Last level put for the watch. It is -1 until the first broadcast, so the first valid level
     * always differs from it and is sent.
     */
    private float mBattery = -1f;

    private final BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final float level = BridgeBattery.levelOf(intent);
            // A negative level means the intent carried none. An unchanged level is not put again,
            // so repeated broadcasts of the same level cause no data-layer write.
            if (level >= 0 && level != mBattery) {
                mBattery = level;
                final PutDataMapRequest request = PutDataMapRequest.create(new PathGiver(context).getDataPath("phone"));
                request.getDataMap().putFloat(BridgeBattery.KEY_BATTERY, mBattery);
                Wearable.DataApi.putDataItem(mClient, request.asPutDataRequest());
            }
        }
    };

    public static AbstractMobileApplication getInstance() {
        return (AbstractMobileApplication) AbstractApplication.getInstance();
    }

    /** Asks the widget service for the intent's action, when a widget is placed. */
    public static void requestWidget(final Context context, final Intent intent) {
        // The service is started only while at least one WatchFaceWidget is placed; with none, the
        // intent is dropped.
        if (AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WatchFaceWidget.class)).length > 0) {
            // setClass redirects the caller's own intent to UpdateWidgetService, so its action and
            // extras travel unchanged.
            ContextCompat.startForegroundService(context, intent.setClass(context, UpdateWidgetService.class));
        }
    }

    /** Activity that the carousel's end and a tap on the widget open. */
    public abstract Class<?> getConfigClass();

    /** Drawable shown by the widget before its first drawing. */
    public abstract int getPreviewIcon();

    @Override
    public String getAppName() {
        return getString(R.string.app_name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).addConnectionCallbacks(this).build();
        mClient.connect();
    }

    @Override
    public void onConnected(final Bundle connectionHint) {
        Wearable.DataApi.addListener(mClient, this);
        // Items stored before the listener was added are read once here, so the preferences catch
        // up with the watch even when no change event follows.
        Wearable.DataApi.getDataItems(mClient).setResultCallback(buffer -> {
            for (final DataItem item : buffer) {
                onItem(item);
            }
            // The result buffer must be released once iterated, as the Wearable API requires.
            buffer.release();
        });
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current level at once;
        // doing it here ensures that first put has a connected client.
        registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void onConnectionSuspended(final int cause) {
        Logger.d(TAG, "onConnectionSuspended: " + cause);
    }

    @Override
    public void onDataChanged(final DataEventBuffer events) {
        for (final DataEvent event : events) {
            // Deletions are ignored; only changed items update the preferences.
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                onItem(event.getDataItem());
            }
        }
        events.release();
    }

    private void onItem(final DataItem item) {
        // Any other path, such as the "phone" item this app puts, is ignored here.
        if (!new PathGiver(this).getDataPath("watch").equals(item.getUri().getPath())) {
            return;
        }
        final DataMap map = DataMapItem.fromDataItem(item).getDataMap();
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // Each key is copied only when present, so an item that carries only the battery leaves
        // the stored config as it was.
        if (map.containsKey(BridgeBattery.KEY_BATTERY)) {
            editor.putFloat("WATCH_BATTERY", map.getFloat(BridgeBattery.KEY_BATTERY));
        }
        if (map.containsKey("CONFIG")) {
            editor.putString("CURRENT_DATA", map.getString("CONFIG"));
        }
        editor.apply();
        // apply updates the in-memory preferences at once, so the service asked to redraw here
        // already reads the new values.
        requestWidget(this, new Intent(UpdateWidgetService.getWidgetDrawAction()));
    }
}
