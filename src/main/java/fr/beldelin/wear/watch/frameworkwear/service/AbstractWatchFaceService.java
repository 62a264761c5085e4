/*
 * Runs a canvas watch face whose look follows an integer config stored on the Wear data layer.
 * Once connected, the engine reads every data item, takes the one at the config path, fills in
 * missing defaults, applies the map, and writes it back only when keys were added. Later changes
 * at that path are applied the same way, and items at other paths go to the widgets. Applying a
 * config passes only the changed keys to the painter, then refreshes ambient colours, backgrounds,
 * style, the timer and the item the phone reads. Taps go to the locker first, then to the areas in
 * the order they were added.
 */
package fr.beldelin.wear.watch.frameworkwear.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.DataApi;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import fr.beldelin.wear.watch.framework.AbstractWatchFacePainter;
import fr.beldelin.wear.watch.framework.PathGiver;
import fr.beldelin.wear.watch.framework.bridge.BridgeBattery;
import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.framework.interactivearea.IInteractiveAreaUser;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveArea;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaLocker;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaShortcut;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaWidget;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkwear.AbstractWearApplication;
import fr.beldelin.wear.watch.frameworkwear.interactivearea.InteractiveAreaComplication;

/**
 * Base of the watch face service: its engine takes the config DataMap from the data layer (writing
 * back the defaults it lacked), hands every key to the painter, redraws each second while
 * interactive, routes taps and complication data to the registered areas, and puts the watch's
 * battery and config where the phone reads them.
 */
public abstract class AbstractWatchFaceService extends CanvasWatchFaceService {

    private static final String TAG = "AbstractWatchFaceServ";

    /** Settings.Global key of the paired phone's OS: 1 Android, 2 iPhone. */
    public static final String PAIRED_DEVICE_OS_TYPE = "paired_device_os_type";
    /**
     * Any other value counts as not an iPhone, including the default 1 used when the setting is
     * absent.
     */
    public static final int PAIRED_OS_IPHONE = 2;
    /** Largest shift in pixels of the ambient frame when burn-in protection is on. */
    static final int BURN_IN_SHIFT = 4;

    protected abstract AbstractEngine createEngine();

    @Override
    public Engine onCreateEngine() {
        return createEngine();
    }

    public abstract class AbstractEngine extends CanvasWatchFaceService.Engine implements IInteractiveAreaUser,
            GoogleApiClient.ConnectionCallbacks, DataApi.DataListener {

        protected AbstractWatchFacePainter mPainter;
        protected BridgeConfig mConfig;
        protected PathGiver mPathGiver;
        protected boolean mIsIphone;

        /**
         * Every area is kept here in the order it was added, which is the order taps try them.
         * Widgets and shortcuts are also listed apart for data dispatch, bridge stopping and
         * style.
         */
        private final List<InteractiveArea> mAreas = new ArrayList<>();
        private final List<InteractiveAreaWidget> mWidgets = new ArrayList<>();
        private final List<InteractiveAreaShortcut> mShortcuts = new ArrayList<>();
        /**
         * Set by addLocker. When it is present and the LOCKER setting is on, it sees each tap
         * before any area.
         */
        private InteractiveAreaLocker mLocker;
        private GoogleApiClient mGoogleApiClient;
        /**
         * Last value applied for each key. applyConfig compares against it to skip unchanged keys,
         * and putWatchItem turns it into text.
         */
        private final DataMap mCurrentConfig = new DataMap();
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private boolean mIsRound = true;
        private boolean mBurnInProtection;
        /**
         * -1 until a battery broadcast gives a level. putWatchItem leaves the battery out while
         * this is negative.
         */
        private float mWatchBattery = -1f;
        /**
         * Guards unregisterReceiver, which throws for a receiver that is not registered, and
         * prevents registering twice.
         */
        private boolean mReceiversRegistered;

        private final Runnable mSecondTick = new Runnable() {
            @Override
            public void run() {
                invalidate();
                if (shouldTimerBeRunning()) {
                    // With smooth animation on, the face redraws every 40 ms. Otherwise the tick
                    // waits for the next whole second: at 12345 ms the delay is 1000 - 345 = 655
                    // ms.
                    final long delay = mConfig.getSmoothAnim() != 0 ? 40 : 1000 - System.currentTimeMillis() % 1000;
                    mHandler.postDelayed(this, delay);
                }
            }
        };

        private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                    final float level = BridgeBattery.levelOf(intent);
                    // Only a valid level that differs from the last one is pushed to the phone, so
                    // repeated broadcasts don't rewrite the same item.
                    if (level >= 0 && level != mWatchBattery) {
                        mWatchBattery = level;
                        putWatchItem();
                    }
                }
                // Both battery and timezone broadcasts redraw the face.
                invalidate();
            }
        };

        @Override
        public void onCreate(final SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            final Context context = AbstractWatchFaceService.this;
            mPathGiver = new PathGiver(context);
            mConfig = new BridgeConfig(AbstractWearApplication.getInstance().getAppNameWF());
            // Read once at creation, so a phone paired later is not seen until a new engine is
            // made.
            mIsIphone = Settings.Global.getInt(getContentResolver(), PAIRED_DEVICE_OS_TYPE, 1) == PAIRED_OS_IPHONE;
            mPainter = createPainter();
            initializeComplications();
            // mConfig and the shortcut list must exist here, because the style reads the
            // SHORTCUT_HIDE and AMBIENT_KEEP values.
            computeWatchFaceStyle();

            mGoogleApiClient = new GoogleApiClient.Builder(context)
                    .addApi(Wearable.API)
                    .addConnectionCallbacks(this)
                    .build();
            // Connection completes asynchronously. onConnected then adds the data listener and
            // fetches the config.
            mGoogleApiClient.connect();
        }

        @Override
        public void onDestroy() {
            // Stops the tick, the receiver, the data listener and each widget's bridge, so nothing
            // keeps posting or sensing after the engine ends.
            mHandler.removeCallbacks(mSecondTick);
            unregisterReceivers();
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                Wearable.DataApi.removeListener(mGoogleApiClient, this);
                mGoogleApiClient.disconnect();
            }
            for (final InteractiveAreaWidget widget : mWidgets) {
                if (widget.getBridgeData() != null) {
                    widget.getBridgeData().stop();
                }
            }
            super.onDestroy();
        }

        protected abstract AbstractWatchFacePainter createPainter();

        /** Makes the three widget slots complication slots (ids 0, 1, 2). */
        protected void initializeComplications() {
            setActiveComplications(0, 1, 2);
        }

        /** Framework defaults of the config keys that every face reads; faces add theirs after. */
        protected void setDefaultValuesForMissingConfigKeys(final DataMap mapToAddTo) {
            addIntKeyIfMissing(mapToAddTo, "AMBIENT_FULL", 0);
            addIntKeyIfMissing(mapToAddTo, "AMBIENT_LUMINOSITY", Color.WHITE);
            addIntKeyIfMissing(mapToAddTo, "AMBIENT_DECO", 1);
            addIntKeyIfMissing(mapToAddTo, "NEEDLES", 1);
            addIntKeyIfMissing(mapToAddTo, "NEEDLESAMB", 1);
            addIntKeyIfMissing(mapToAddTo, "DIGITALAMB", 1);
            addIntKeyIfMissing(mapToAddTo, "BATTERYAMB", 1);
            addIntKeyIfMissing(mapToAddTo, "DATEAMB", 1);
            addIntKeyIfMissing(mapToAddTo, "SECOND_DOTS", 1);
            addIntKeyIfMissing(mapToAddTo, "SMOOTH_ANIM", 0);
            addIntKeyIfMissing(mapToAddTo, "WIDGET_HIDE_BATTERY_M", 0);
            addIntKeyIfMissing(mapToAddTo, "WIDGET_HIDE_BATTERY_W", 0);
            addIntKeyIfMissing(mapToAddTo, "BURNPROTECT", 0);
            addIntKeyIfMissing(mapToAddTo, "AMBIENT_KEEP", 0);
            addIntKeyIfMissing(mapToAddTo, "TWELVE_MODE", 0);
            addIntKeyIfMissing(mapToAddTo, "LEADING_ZERO", 0);
            addIntKeyIfMissing(mapToAddTo, "SECOND_TIMEZONE", 0);
            addIntKeyIfMissing(mapToAddTo, "EUROPEAN_DATE", 1);
            addIntKeyIfMissing(mapToAddTo, "FORCED_US_DATE", 0);
            addIntKeyIfMissing(mapToAddTo, "SHORTCUT_HIDE", 0);
            addIntKeyIfMissing(mapToAddTo, "LOCKER", 0);
            addIntKeyIfMissing(mapToAddTo, "BRAND_NAME", 1);
            addIntKeyIfMissing(mapToAddTo, "WEATHER_UNIT", 0);
            addIntKeyIfMissing(mapToAddTo, "WEATHER_REFRESH", 60);
        }

        protected void addIntKeyIfMissing(final DataMap config, final String key, final int value) {
            // Existing values are kept, so a default never overwrites a value the phone already
            // set.
            if (!config.containsKey(key)) {
                config.putInt(key, value);
            }
        }

        /**
         * Widgets are detected by type, so complication areas added here also get complication
         * data and data items.
         */
        public void addInteractiveArea(final InteractiveArea area) {
            mAreas.add(area);
            if (area instanceof InteractiveAreaWidget) {
                mWidgets.add((InteractiveAreaWidget) area);
            }
        }

        public void addWidgetInteractiveArea(final InteractiveAreaWidget widget) {
            addInteractiveArea(widget);
        }

        public void addShortcutInteractiveArea(final InteractiveAreaShortcut shortcut) {
            addInteractiveArea(shortcut);
            // Shortcuts are also listed apart so computeWatchFaceStyle can check the top ones.
            mShortcuts.add(shortcut);
        }

        public void addLocker(final InteractiveAreaLocker locker) {
            mLocker = locker;
        }

        @Override
        public void computeWatchFaceStyle() {
            // The status icons would sit on the top shortcut labels: hidden while one is shown.
            boolean topShortcut = false;
            for (final InteractiveAreaShortcut shortcut : mShortcuts) {
                // A shortcut counts only if its key starts with SHORTCUT_T, it is shown, and
                // SHORTCUT_HIDE is off. Any one such shortcut hides the status bar.
                topShortcut |= shortcut.getKey().startsWith("SHORTCUT_T") && shortcut.isShown() && !mConfig.getShortcutHide();
            }
            setWatchFaceStyle(new WatchFaceStyle.Builder(AbstractWatchFaceService.this)
                    .setAcceptsTapEvents(true)
                    .setHideStatusBar(topShortcut)
                    .setAmbientPeekMode(mConfig.getAmbientKeep() ? WatchFaceStyle.AMBIENT_PEEK_MODE_HIDDEN
                            : WatchFaceStyle.AMBIENT_PEEK_MODE_VISIBLE)
                    .build());
        }

        // ---------------------------------------------------------------- data layer

        @Override
        public void onConnected(final Bundle connectionHint) {
            Logger.d(TAG, "onConnected");
            Wearable.DataApi.addListener(mGoogleApiClient, this);
            // Every stored item is read. The one at the config path becomes the config, and all
            // others go to the widgets as if they had just changed.
            Wearable.DataApi.getDataItems(mGoogleApiClient).setResultCallback(buffer -> {
                DataMap config = null;
                for (final DataItem item : buffer) {
                    final DataMap map = DataMapItem.fromDataItem(item).getDataMap();
                    if (mPathGiver.getConfigPath().equals(item.getUri().getPath())) {
                        config = map;
                    } else {
                        dispatchDataItem(item.getUri().getPath(), map);
                    }
                }
                buffer.release();
                // With no config item yet, an empty map receives every default, is applied, and is
                // then written back.
                onConfigFetched(config == null ? new DataMap() : config);
            });
        }

        @Override
        public void onConnectionSuspended(final int cause) {
            Logger.d(TAG, "onConnectionSuspended: " + cause);
        }

        /** Completes the fetched config with its defaults, writes back what it lacked, applies it. */
        private void onConfigFetched(final DataMap config) {
            // A change in size shows that defaults were added. Only then is the completed map
            // written, so a complete config causes no write.
            final int before = config.size();
            setDefaultValuesForMissingConfigKeys(config);
            applyConfig(config);
            if (config.size() != before) {
                final PutDataMapRequest request = PutDataMapRequest.create(mPathGiver.getConfigPath());
                request.getDataMap().putAll(config);
                Wearable.DataApi.putDataItem(mGoogleApiClient, request.asPutDataRequest());
            }
        }

        @Override
        public void onDataChanged(final DataEventBuffer events) {
            for (final DataEvent event : events) {
                // Deleted items are ignored, so a removed config keeps its last applied values.
                if (event.getType() != DataEvent.TYPE_CHANGED) {
                    continue;
                }
                final String path = event.getDataItem().getUri().getPath();
                final DataMap map = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
                if (mPathGiver.getConfigPath().equals(path)) {
                    applyConfig(map);
                } else {
                    dispatchDataItem(path, map);
                }
            }
            // Releases the event buffer once it has been read, then redraws for any widget data
            // that came in.
            events.release();
            invalidate();
        }

        private void dispatchDataItem(final String path, final DataMap map) {
            for (final InteractiveAreaWidget widget : mWidgets) {
                widget.onDataItem(path, map);
            }
        }

        /** Hands every changed key to the painter, then refreshes its paints and cached backgrounds. */
        private void applyConfig(final DataMap config) {
            for (final String key : config.keySet()) {
                // Each value is read as an int, the type that the default keys are written with.
                final int value = config.getInt(key);
                // A key already held with the same value is skipped, so the painter hears only
                // real changes. The first config passes every key.
                if (mCurrentConfig.containsKey(key) && mCurrentConfig.getInt(key) == value) {
                    continue;
                }
                mCurrentConfig.putInt(key, value);
                mConfig.setValue(key, value);
                mPainter.updateUiForKey(this, key, value);
            }
            // Marked after every apply, even when no key changed.
            mPainter.mDataReady.set(true);
            // Keys such as AMBIENT_FULL change which colours the paints take in ambient.
            mPainter.updateForAmbientMode(isInAmbientMode());
            mPainter.needGenerateBackgrounds();
            computeWatchFaceStyle();
            // Sends the phone the full current config after each apply. The timer then restarts,
            // so a SMOOTH_ANIM change sets the new tick rate.
            putWatchItem();
            updateTimer();
            invalidate();
        }

        /** Puts the watch's battery and config where the phone reads them. */
        private void putWatchItem() {
            // Nothing is sent before the client connects. The battery level is kept and goes out
            // with the next write.
            if (mGoogleApiClient == null || !mGoogleApiClient.isConnected()) {
                return;
            }
            final StringBuilder text = new StringBuilder();
            for (final String key : mCurrentConfig.keySet()) {
                // Example: NEEDLES = 1 and SMOOTH_ANIM = 0 give "NEEDLES=1;SMOOTH_ANIM=0;", in the
                // map's key order.
                text.append(key).append('=').append(mCurrentConfig.getInt(key)).append(';');
            }
            final PutDataMapRequest request = PutDataMapRequest.create(mPathGiver.getDataPath("watch"));
            request.getDataMap().putString("CONFIG", text.toString());
            if (mWatchBattery >= 0) {
                request.getDataMap().putFloat(BridgeBattery.KEY_BATTERY, mWatchBattery);
            }
            Wearable.DataApi.putDataItem(mGoogleApiClient, request.asPutDataRequest());
        }

        // ---------------------------------------------------------------- host callbacks

        @Override
        public void onApplyWindowInsets(final WindowInsets insets) {
            super.onApplyWindowInsets(insets);
            mIsRound = insets.isRound();
            // Before the first onSurfaceChanged the painter has no size. The stored roundness is
            // applied there instead.
            if (mPainter.hasSize()) {
                mPainter.setRound(mIsRound);
                mPainter.needGenerateBackgrounds();
            }
        }

        @Override
        public void onSurfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
            super.onSurfaceChanged(holder, format, width, height);
            mPainter.setSize(width, height);
            mPainter.setRound(mIsRound);
            mPainter.updateForAmbientMode(isInAmbientMode());
            mPainter.needGenerateBackgrounds();
            invalidate();
        }

        @Override
        public void onPropertiesChanged(final Bundle properties) {
            super.onPropertiesChanged(properties);
            mPainter.setLowBitAmbient(properties.getBoolean(PROPERTY_LOW_BIT_AMBIENT, false));
            // Hardware burn-in protection. The BURNPROTECT setting can turn the shift on even
            // without it.
            mBurnInProtection = properties.getBoolean(PROPERTY_BURN_IN_PROTECTION, false);
        }

        @Override
        public void onAmbientModeChanged(final boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);
            mPainter.setAmbientMode(inAmbientMode);
            // Entering ambient stops the per-second tick, and leaving it starts the tick again.
            updateTimer();
            invalidate();
        }

        @Override
        public void onTimeTick() {
            super.onTimeTick();
            // In ambient this per-minute call is the only regular redraw, because the tick is
            // stopped there.
            invalidate();
        }

        @Override
        public void onVisibilityChanged(final boolean visible) {
            super.onVisibilityChanged(visible);
            if (visible) {
                // Receivers live only while the face is visible. Registering for the sticky
                // battery broadcast delivers the current level at once.
                registerReceivers();
            } else {
                unregisterReceivers();
            }
            updateTimer();
        }

        private void registerReceivers() {
            if (mReceiversRegistered) {
                return;
            }
            mReceiversRegistered = true;
            final IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            registerReceiver(mReceiver, filter);
        }

        private void unregisterReceivers() {
            if (mReceiversRegistered) {
                mReceiversRegistered = false;
                unregisterReceiver(mReceiver);
            }
        }

        private boolean shouldTimerBeRunning() {
            return isVisible() && !isInAmbientMode();
        }

        private void updateTimer() {
            // Removing first keeps a single chain of ticks. Without it, each call would start
            // another chain and redraw more often.
            mHandler.removeCallbacks(mSecondTick);
            if (shouldTimerBeRunning()) {
                mHandler.post(mSecondTick);
            }
        }

        @Override
        public void onTapCommand(final int tapType, final int x, final int y, final long eventTime) {
            // Only a completed tap acts; touches and cancelled taps are ignored.
            if (tapType != TAP_TYPE_TAP) {
                return;
            }
            // With the locker active, it gets the tap first. If it does not use the tap and stays
            // locked, no area gets it.
            if (mLocker != null && mConfig.getLockerActivated()) {
                if (mLocker.onTap(x, y)) {
                    invalidate();
                    return;
                }
                if (mLocker.isLocked()) {
                    return;
                }
            }
            // The first area in the order added that handles the tap wins, so later overlapping
            // areas never see it.
            for (final InteractiveArea area : mAreas) {
                if (area.onTap(x, y)) {
                    invalidate();
                    return;
                }
            }
        }

        @Override
        public void onComplicationDataUpdate(final int watchFaceComplicationId, final ComplicationData data) {
            for (final InteractiveAreaWidget widget : mWidgets) {
                // Every complication widget with that slot id receives the data; other widgets are
                // untouched.
                if (widget instanceof InteractiveAreaComplication
                        && ((InteractiveAreaComplication) widget).getSlotId() == watchFaceComplicationId) {
                    ((InteractiveAreaComplication) widget).setComplicationData(data);
                }
            }
            invalidate();
        }

        @Override
        public void onDraw(final Canvas canvas, final Rect bounds) {
            final long now = System.currentTimeMillis();
            mPainter.setTime(now);
            // The frame shifts only in ambient, when the hardware asks for burn-in protection or
            // the BURNPROTECT setting is on. save and restore keep the shift out of later drawing.
            final boolean shift = isInAmbientMode() && (mBurnInProtection || mConfig.getBurnProtect());
            if (shift) {
                canvas.save();
                // Local-time minutes since the epoch. Minute 1000 gives x = 1000 % 9 - 4 = -3.
                // Minute 1000 / 3 = 333 gives y = 333 % 9 - 4 = -4.
                final long minute = (now + TimeZone.getDefault().getOffset(now)) / 60000L;
                canvas.translate(burnInOffset(minute), burnInOffset(minute / 3));
            }
            mPainter.draw(canvas);
            if (shift) {
                canvas.restore();
            }
        }
    }

    /** Shift of the ambient frame for a minute count: walks from -BURN_IN_SHIFT to BURN_IN_SHIFT. */
    static int burnInOffset(final long minute) {
        // The modulus 2 * 4 + 1 = 9 gives offsets from -4 to 4, one step per minute: minute 0
        // gives -4, minute 8 gives 4, and minute 9 wraps back to -4.
        return (int) (minute % (2 * BURN_IN_SHIFT + 1)) - BURN_IN_SHIFT;
    }
}
