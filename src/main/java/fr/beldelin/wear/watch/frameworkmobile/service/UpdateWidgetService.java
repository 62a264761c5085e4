/*
 * Keeps the app's home-screen widgets up to date by drawing a WatchFaceWidgetView into one shared
 * off-screen bitmap and pushing that bitmap to every placed widget through RemoteViews. Work
 * arrives through onStartCommand (draw, resize, weather-update and wakeup actions), through the
 * time and screen receiver registered in onCreate, and through the battery receiver owned by
 * WidgetFeeder. Background threads create or resize the view and bitmap, and all drawing into the
 * bitmap runs in updateWidgetBitmap under mCacheMutex, so a resize cannot recycle the bitmap
 * mid-draw. WidgetFeeder collects weather, watch battery and config values from default shared
 * preferences, plus the phone battery level, and the view reads them from it. Weather fetches pass
 * two checks: at most one attempt every five minutes, and only when the stored last update is more
 * than two hours old.
 */
package fr.beldelin.wear.watch.frameworkmobile.service;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RemoteViews;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.AbstractMobileApplication;
import fr.beldelin.wear.watch.frameworkmobile.R;
import fr.beldelin.wear.watch.frameworkmobile.data.WeatherSequence;
import fr.beldelin.wear.watch.frameworkmobile.utils.NotificationCreator;
import fr.beldelin.wear.watch.frameworkmobile.widget.WatchFaceWidget;
import fr.beldelin.wear.watch.frameworkmobile.widget.WatchFaceWidgetView;

/**
 * onBind returns null, so the service is driven only by start intents, and on Android O and later
 * it promotes itself to the foreground on every start command.
 */
public class UpdateWidgetService extends Service {

    /**
     * Read only in onCreate, so it must be set before the service is created to have any effect.
     */
    public static boolean hasWidgetWeather = true;
    /**
     * Extra holding the requested maximum size in dp, which getSize converts to pixels; the resize
     * action defaults to 600 when it is absent, and the draw action uses -1 to mean no size was
     * sent.
     */
    public final static String WIDGET_MAX_SIZE_EXTRA = "WIDGET_MAX_SIZE";

    private static final String TAG = "UpdateWidgetService";
    /**
     * 120 minutes, that is 7,200,000 ms; stored weather younger than this is treated as still
     * current.
     */
    private static final long THRESHOLD_MILLIS = 120* DateUtils.MINUTE_IN_MILLIS;
    /**
     * Built once in the static block and shared by every instance; TIME_TICK arrives once per
     * minute and is delivered only to receivers registered at runtime, as this one is.
     */
    private static final IntentFilter mIntentFilter;
    private boolean mIsReceiverRegistered = false;

    /**
     * Created lazily by reDrawThread; several onStartCommand branches treat null as nothing having
     * been drawn yet.
     */
    private WatchFaceWidgetView mWidgetView = null;
    /**
     * Square ARGB bitmap sized in pixels by getSize; it is replaced, with the old one recycled,
     * only while holding mCacheMutex.
     */
    private Bitmap mCached;
    /**
     * Requested size in dp; it stays 200 until an intent carries a different value.
     */
    private int mSizeMax = 200;

    private WidgetFeeder mWidgetFeeder;
    /**
     * Stays null when hasWidgetWeather is false, which turns weatherThread into a no-op.
     */
    private WeatherSequence mWeatherRetriever = null;

    static {
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_TIME_TICK);
        mIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        mIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        mIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
    }

    /**
     * Each action string embeds the application's short package name, so every app built on this
     * framework gets its own set of actions.
     */
    public static String getWidgetUpdateWeatherAction() {
        return "fr.beldelin.wear.watch."
                + AbstractMobileApplication.getInstance().getShortPackageName()
                + ".WIDGET_UPDATEWEATHER_ACTION";
    }

    public static String getWidgetDrawAction() {
        return "fr.beldelin.wear.watch."
                + AbstractMobileApplication.getInstance().getShortPackageName()
                + ".WIDGET_DRAW_ACTION";
    }

    public static String getWidgetResizeAction() {
        return "fr.beldelin.wear.watch."
                + AbstractMobileApplication.getInstance().getShortPackageName()
                + ".WIDGET_RESIZE_ACTION";
    }

    public static String getWidgetWakeupAction() {
        return "fr.beldelin.wear.watch."
                + AbstractMobileApplication.getInstance().getShortPackageName()
                + ".WIDGET_WAKEUP_ACTION";
    }

    private void weatherThread() {
        if(mWeatherRetriever == null) {
            return;
        }

        final long now = System.currentTimeMillis();
        // mLastWeatherThread starts at -1, so the first call always passes; calls at 10:00 and
        // 10:03 would run only the first.
        if(now - mLastWeatherThread < 5 * DateUtils.MINUTE_IN_MILLIS) {
            Logger.d(TAG, "weatherThread: weatherThread performed lately...");
            return;
        }

        Logger.d(TAG, "weatherThread: weatherThread perform now!");
        // Stamped before the worker starts, so the five-minute window counts attempts even when
        // the worker then decides not to fetch.
        mLastWeatherThread = now;
        new Thread(new Runnable() {
            public void run() {
                Logger.d(TAG, "run: mWeatherThread");
                final long lastUpdateMillis = PreferenceManager.getDefaultSharedPreferences(UpdateWidgetService.this.getApplicationContext())
                        .getLong("WEATHER_LAST_UPDATE", 0);
                Logger.d(TAG, "run: weather lastUpdateMillis = " + lastUpdateMillis);
                Logger.d(TAG, "run: weather now = " + now);
                // With no stored value lastUpdateMillis is 0, so the difference is huge and a
                // fetch runs; an update 90 minutes old gives 5,400,000 < 7,200,000 and is skipped.
                if (now - lastUpdateMillis > THRESHOLD_MILLIS) {
                    Logger.d(TAG, "run: weather exec!!");
                    mWeatherRetriever.execute();
                } else {
                    Logger.d(TAG, "run: weather still accurate, do not update...");
                }
            }
        }).start();
    }

    /**
     * Builds the feeder and the view on first use, sizes the view and bitmap to getSize, then
     * draws with a config reload; any exception is logged and the widget keeps its last image.
     */
    private void reDrawThread() {
        new Thread(new Runnable() {
            public void run() {
                Logger.d(TAG, "run: mDrawingThread");
                try {
                    int newSizeMax = (int) getSize(UpdateWidgetService.this);
                    Logger.d(TAG, "run: Size is " + newSizeMax);
                    if (mWidgetFeeder == null) {
                        // The WidgetFeeder constructor registers the battery receiver, so creating
                        // it here also starts battery updates.
                        mWidgetFeeder = new WidgetFeeder(getApplicationContext());
                    }
                    if (mWidgetView == null) {
                        Logger.d(TAG, "run: Create view");
                        mWidgetView = new WatchFaceWidgetView(UpdateWidgetService.this);
                        // Measured and laid out as a square using the pixel value directly,
                        // matching the bitmap created below.
                        mWidgetView.measure(newSizeMax, newSizeMax);
                        mWidgetView.layout(0, 0, newSizeMax, newSizeMax);
                        synchronized (mCacheMutex) {
                            if (mCached != null && !mCached.isRecycled()) {
                                mCached.recycle();
                            }
                            mCached = Bitmap.createBitmap(newSizeMax, newSizeMax, Bitmap.Config.ARGB_8888);
                        }
                    }
                    updateWidgetBitmap(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Reuses the existing view and feeder, only remeasuring the view and replacing the bitmap,
     * then draws without reloading the view's config.
     */
    private void resizeThread() {
        new Thread(new Runnable() {
            public void run() {
                Logger.d(TAG, "run: resizeThread");
                try {
                    int newSizeMax = (int) getSize(UpdateWidgetService.this);
                    Logger.d(TAG, "run: New size is " + newSizeMax);
                    mWidgetView.measure(newSizeMax, newSizeMax);
                    mWidgetView.layout(0, 0, newSizeMax, newSizeMax);
                    // Holding the lock while recycling keeps updateWidgetBitmap from drawing into
                    // a bitmap that is being freed.
                    synchronized (mCacheMutex) {
                        if (!(mCached == null || mCached.isRecycled())) {
                            mCached.recycle();
                        }
                        mCached = Bitmap.createBitmap(newSizeMax, newSizeMax, Bitmap.Config.ARGB_8888);
                    }
                    updateWidgetBitmap(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Converts mSizeMax from dp to pixels and caps it at the screen's real width; for example 200
     * dp at density 2.0 gives 400 px, and on a screen 1080 px wide the result is 400.
     */
    protected float getSize(Context context) {
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point realSize = new Point();
        display.getRealSize(realSize);

        int sizemax = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, mSizeMax, context
                        .getResources().getDisplayMetrics());
        return Math.min(realSize.x, sizemax);
    }

    /**
     * Lock object guarding mCached and every draw into it.
     */
    private String mCacheMutex = "mutex";

    /**
     * Called from receivers on the main thread and from the worker threads; it returns silently
     * until both the bitmap and the view exist. The order matters: the feeder rereads preferences,
     * the view takes that data (and config if requested), then it paints and the result is sent to
     * all widgets.
     */
    private void updateWidgetBitmap(boolean refreshConfig) {
        synchronized (mCacheMutex) {
            if (mCached == null || mCached.isRecycled() || mWidgetView == null) {
                return;
            }

            try {
                mWidgetFeeder.refresh();
                mWidgetView.refreshData(mWidgetFeeder);
                if(refreshConfig) {
                    mWidgetView.refreshConfig(mWidgetFeeder);
                }
                Canvas canvas = new Canvas(mCached);
                mWidgetView.draw(canvas);
                drawAllWidgetInstances(mCached);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True until a sized draw action first starts reDrawThread (or a resize does so with no view);
     * the draw branch uses it to choose between building the view and resizing it.
     */
    private boolean mNeedFirstData = true;
    /**
     * Every placed instance of WatchFaceWidget receives the same bitmap; with no widgets placed
     * the id array is empty and nothing is sent.
     */
    private synchronized void drawAllWidgetInstances(Bitmap bitmapCompleted) {
        Logger.d(TAG, "drawAllWidgetInstances: ");
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        ComponentName componentName = new ComponentName(getApplicationContext(),
                WatchFaceWidget.class);

        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);

        for (int widgetId : appWidgetIds) {
            drawWidget(getApplicationContext(), appWidgetManager, widgetId,
                    bitmapCompleted);
        }
    }

    /**
     * Builds a fresh RemoteViews for one widget id each time; the bitmap is set after the preview
     * icon, so the rendered bitmap is what is shown.
     */
    private synchronized void drawWidget(Context context,
                                         AppWidgetManager appWidgetManager, int widgetId,
                                         Bitmap bitmapCompleted) {
        Logger.d(TAG, "drawWidget: " + widgetId);
        AbstractMobileApplication app = AbstractMobileApplication.getInstance();

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.widget);
        remoteViews.setContentDescription(R.id.clock, app.getAppName());
        remoteViews.setImageViewResource(R.id.clock, app.getPreviewIcon());
        remoteViews.setImageViewBitmap(R.id.clock, bitmapCompleted);
        // A tap opens the app's config activity; if building that intent fails, the widget is
        // still updated, just without a click action.
        try {
            Intent clockIntent = new Intent(context, app.getConfigClass());
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, clockIntent, 0);
            remoteViews.setOnClickPendingIntent(R.id.clock, pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        appWidgetManager.updateAppWidget(widgetId, remoteViews);
    }

    /**
     * Runs every minute and on time, timezone or screen-on changes, but only while the screen is
     * interactive; each time it checks the weather and redraws without reloading config.
     */
    private final BroadcastReceiver timeChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "onReceive: " + intent.getAction());
            if (isScreenOn()) {
                weatherThread();
                updateWidgetBitmap(false);
            }
        }
    };

    /**
     * Makes the first start command that carries an intent try a weather fetch, whatever its
     * action.
     */
    private boolean mFirst = true;
    private long mLastWeatherThread = -1;
    @Override
    public void onCreate() {
        super.onCreate();

        Logger.d(TAG, "onCreate: ");
        if (!mIsReceiverRegistered) {
            mIsReceiverRegistered = true;
            registerReceiver(timeChangedReceiver, mIntentFilter);
        }
        // The two boolean arguments to WeatherSequence are passed as shown; the retriever is
        // disposed again in onDestroy.
        if (hasWidgetWeather) {
            mWeatherRetriever = new WeatherSequence(this,true,true);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG, "onDestroy: ");
        // Releases the retriever, the feeder's battery receiver and the time receiver, in that
        // order, before the base class tears down.
        if (mWeatherRetriever != null) {
            mWeatherRetriever.dispose();
        }
        if (mWidgetFeeder != null) {
            mWidgetFeeder.dispose();
        }
        if (mIsReceiverRegistered) {
            mIsReceiverRegistered = false;
            unregisterReceiver(timeChangedReceiver);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs before the null check, so restarts with no intent also enter the foreground.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCreator.createNotificationChannel(this);
            startForeground(NotificationCreator.getNotificationId(), NotificationCreator.getNotification(this));
        }
        // A sticky service restarted by the system receives a null intent; it just stays alive
        // until the next real command.
        if(intent == null) {
            return START_STICKY;
        }
        Logger.d(TAG, "onStartCommand: " + intent.getAction());
        if (mFirst || getWidgetWakeupAction().equals(intent.getAction())) {
            mFirst = false;
            weatherThread();
        }
        // Once a view exists, commands are ignored while the screen is off; before the first view
        // exists they are handled regardless, so the widget can be built.
        if (mWidgetView == null || isScreenOn()) {
            if (getWidgetResizeAction().equals(intent.getAction())) {
                // For example, with mSizeMax at 200 and no extra, newSize is 600, which differs,
                // so the view is built or resized to 600 dp.
                int newSize = intent.getIntExtra(WIDGET_MAX_SIZE_EXTRA,
                        600);

                if (newSize != mSizeMax) {
                    Logger.d(TAG, "onStartCommand: Resize to " + newSize + "!");
                    mSizeMax = newSize;
                    if (mWidgetView == null) {
                        // No view exists yet: build it now instead of resizing
                        Logger.d(TAG, "onStartCommand: For some reason the first update did not set any size... nothing was created... create now");
                        mNeedFirstData = false;
                        reDrawThread();
                    } else {
                        resizeThread();
                    }
                } else {
                    Logger.d(TAG, "onStartCommand: No resize to " + newSize + ", same size...");
                }
            } else if (getWidgetDrawAction().equals(intent.getAction())) {
                Logger.d(TAG, "onStartCommand: Update!");
                // -1 means no size was sent and a plain redraw with config reload follows; 0 is
                // rejected; an unchanged size also leads to a plain redraw.
                int newSize = intent.getIntExtra(WIDGET_MAX_SIZE_EXTRA, -1);

                if(newSize != -1) {
                    Logger.d(TAG, "onStartCommand: ...but try resize");
                    if (newSize != mSizeMax) {
                        if (newSize == 0) {
                            Logger.d(TAG, "onStartCommand: Resize to 0 not accepted...");
                        } else {
                            Logger.d(TAG, "onStartCommand: Resize to " + newSize + "!");
                            mSizeMax = newSize;
                            // The first sized draw builds the view and bitmap; later size changes
                            // only resize them.
                            if(mNeedFirstData) {
                                mNeedFirstData = false;
                                reDrawThread();
                            } else {
                                resizeThread();
                            }
                        }
                    } else if (mWidgetView != null) {
                        Logger.d(TAG, "onStartCommand: No resize to " + newSize + ", same size...");
                        updateWidgetBitmap(true);
                    }
                } else if(mWidgetView != null) {
                    Logger.d(TAG, "onStartCommand: ...but just update");
                    updateWidgetBitmap(true);
                }
            } else if(getWidgetUpdateWeatherAction().equals(intent.getAction())) {
                // Redraws without reloading config; the feeder rereads WEATHER_LAST_RESULT from
                // preferences while redrawing.
                if(mWidgetView != null) {
                    Logger.d(TAG, "onStartCommand: Update for weather!");
                    updateWidgetBitmap(false);
                }
            }
        }
        return START_STICKY;
    }

    /**
     * Uses isInteractive from API 20 and isScreenOn before that; if the query throws, the screen
     * is assumed on so updates keep flowing.
     */
    private boolean isScreenOn() {
        try {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                return powerManager.isInteractive();
            } else {
                return powerManager.isScreenOn();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Inner, non-static class so its battery receiver can reach the service's view and
     * updateWidgetBitmap.
     */
    public class WidgetFeeder {

        private Context mContext;

        private int mWeatherData;
        /**
         * mMobileBattery is the level divided by the scale, changed only by the battery receiver;
         * mWatchBattery comes from preferences.
         */
        private float mWatchBattery = 0, mMobileBattery = 0;
        private String mConfigData = "";
        private boolean mRegistered;

        public WidgetFeeder(Context context) {
            mContext = context;
            registerBatteryReceiver();
        }

        public void dispose() {
           unregisterBatteryReceiver();
        }

        public float getWatchBattery() {
            return mWatchBattery;
        }

        public float getMobileBattery() {
            return mMobileBattery;
        }

        public int getWeatherData() {
            return mWeatherData;
        }

        public String getConfigData() {
            return mConfigData;
        }

        /**
         * Rereads the preference-backed values on every redraw; mMobileBattery is left untouched
         * here.
         */
        public void refresh() {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());

            mWeatherData = preferences.getInt("WEATHER_LAST_RESULT", 0);
            mWatchBattery = preferences.getFloat("WATCH_BATTERY", 0);
            mConfigData = preferences.getString("CURRENT_DATA", "");
        }

        private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // ACTION_BATTERY_CHANGED is sticky, so the current value arrives as soon as the
                // receiver is registered; level 45 with scale 100 gives 0.45.
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                float newMobileBatteryValue = (float)level / scale;
                // The broadcast also fires for changes that leave the level the same, so the
                // widget is redrawn only when the fraction actually differs.
                if(mMobileBattery != newMobileBatteryValue) {
                    mMobileBattery = newMobileBatteryValue;
                    Logger.d(TAG, "onReceive: mMobileBattery = "+mMobileBattery);
                    if(mWidgetView != null) {
                        updateWidgetBitmap(false);
                    }
                }
            }
        };

        /**
         * The mRegistered flag keeps the receiver from being registered twice, and lets dispose
         * unregister only when it is registered.
         */
        private void registerBatteryReceiver() {
            if(mRegistered) return;
            mRegistered = true;

            UpdateWidgetService.this.registerReceiver(this.mBatInfoReceiver,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }

        private void unregisterBatteryReceiver() {
            if(!mRegistered) return;
            mRegistered = false;

            UpdateWidgetService.this.unregisterReceiver(this.mBatInfoReceiver);
        }
    }
}
