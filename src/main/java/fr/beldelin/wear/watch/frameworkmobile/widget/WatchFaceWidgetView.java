/*
 * Draws the watch face inside a plain view so the service can render it for the home screen. The
 * painter is built once with isWidget set and learns its size, forced round, in onSizeChanged;
 * each onDraw paints it at the current time. The service feeds it through two methods.
 * refreshConfig applies every config key and marks data ready. refreshData rebuilds the watch,
 * phone and weather items from the feeder and the preferences and hands them to five of the
 * painter's widgets, as the data layer would on the watch.
 */
package fr.beldelin.wear.watch.frameworkmobile.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.android.gms.wearable.DataMap;

import java.util.Map;

import fr.beldelin.wear.watch.common.WatchFacePainter;
import fr.beldelin.wear.watch.framework.PathGiver;
import fr.beldelin.wear.watch.framework.bridge.BridgeBattery;
import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.framework.bridge.BridgeWeather;
import fr.beldelin.wear.watch.framework.interactivearea.IInteractiveAreaUser;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaWidget;
import fr.beldelin.wear.watch.frameworkmobile.R;
import fr.beldelin.wear.watch.frameworkmobile.service.UpdateWidgetService;

/**
 * The face as a view for the home-screen widget: the face's painter (isWidget = true), round, fed
 * with what the phone keeps in its preferences.
 */
public class WatchFaceWidgetView extends View implements IInteractiveAreaUser {

    private final PathGiver mPathGiver;
    private final BridgeConfig mConfig;
    private final WatchFacePainter mPainter;

    public WatchFaceWidgetView(final Context context) {
        super(context);
        mPathGiver = new PathGiver(context);
        mConfig = new BridgeConfig(context.getString(R.string.app_name_wf));
        mPainter = new WatchFacePainter(context, this, mPathGiver, mConfig, true);
    }

    @Override
    public void computeWatchFaceStyle() {
        // a home-screen widget has no system style
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        // Every size change drops the cached backgrounds so they are rebuilt at the new size;
        // round is forced because the widget shows the face round.
        mPainter.setSize(w, h);
        mPainter.setRound(true);
        mPainter.needGenerateBackgrounds();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // The time is read at each draw, so the face shows the moment it is drawn.
        mPainter.setTime(System.currentTimeMillis());
        mPainter.draw(canvas);
    }

    /** Hands the painter's widgets the batteries and the weather as the data-layer items would. */
    public void refreshData(final UpdateWidgetService.WidgetFeeder feeder) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The items are built fresh on every call. A value missing from its source leaves its map
        // empty, and that empty map still replaces what each widget kept for the path.
        final DataMap watch = new DataMap();
        final DataMap phone = new DataMap();
        final DataMap weather = new DataMap();
        // The preference decides whether a watch battery is sent, while the value itself comes
        // from the feeder.
        if (preferences.contains("WATCH_BATTERY")) {
            watch.putFloat(BridgeBattery.KEY_BATTERY, feeder.getWatchBattery());
        }
        // A phone level of 0 or below is treated as unknown and left out.
        if (feeder.getMobileBattery() > 0) {
            phone.putFloat(BridgeBattery.KEY_BATTERY, feeder.getMobileBattery());
        }
        if (preferences.contains("WEATHER_LAST_RESULT")) {
            weather.putInt(BridgeWeather.KEY_TEMPERATURE, feeder.getWeatherData());
            // The unit is decoded from the feeder's config, 0 when absent, the same key the phone
            // puts for the watch.
            weather.putInt(BridgeWeather.KEY_UNIT, BridgeConfig.decode(feeder.getConfigData()).getOrDefault("WEATHER_UNIT", 0));
        }
        // All three paths go to every listed widget, whatever its type. Each widget keeps every
        // item, so a later setType replays them to its new bridge.
        for (final InteractiveAreaWidget widget : new InteractiveAreaWidget[]{mPainter.mWBatteryWatch, mPainter.mWBatteryMobile,
                mPainter.mWidgetLeft, mPainter.mWidgetCenter, mPainter.mWidgetRight}) {
            widget.onDataItem(mPathGiver.getDataPath("watch"), watch);
            widget.onDataItem(mPathGiver.getDataPath("phone"), phone);
            widget.onDataItem(mPathGiver.getDataPath("weather"), weather);
        }
    }

    /** Applies each key of the watch's config, then drops the cached backgrounds. */
    public void refreshConfig(final UpdateWidgetService.WidgetFeeder feeder) {
        // Each key updates both the stored config and the painter's UI, one key at a time.
        for (final Map.Entry<String, Integer> entry : BridgeConfig.decode(feeder.getConfigData()).entrySet()) {
            mConfig.setValue(entry.getKey(), entry.getValue());
            mPainter.updateUiForKey(this, entry.getKey(), entry.getValue());
        }
        // The data-ready flag is set only after every key has been applied.
        mPainter.mDataReady.set(true);
        mPainter.needGenerateBackgrounds();
    }
}
