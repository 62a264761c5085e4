package fr.beldelin.wear.watch.cvoid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import fr.beldelin.wear.watch.framework.PathGiver;

/**
 * The watch-face host's part for tests and the start: binds the service, creates its engine, hands
 * it a surface backed by a bitmap, and draws frames at a chosen time.
 */
public class FaceHost {

    public final WatchFaceService service;
    public final WatchFaceService.Engine engine;
    private Bitmap mBitmap;

    /**
     * The order matters. The engine gets its holder before setSurface reads
     * engine.getSurfaceHolder(), and it becomes visible only once it has a size. The final idle
     * runs the work those steps posted.
     */
    public FaceHost(final int size, final boolean round) {
        // UI frames of the pages opened between two draws then do not move the clock.
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        service = Robolectric.buildService(WatchFaceService.class).create().get();
        engine = (WatchFaceService.Engine) service.onCreateEngine();
        engine.onCreate(new BitmapHolder());
        setSurface(size, round);
        engine.dispatchVisibilityChanged(true);
        idle();
    }

    /**
     * This replaces the bitmap. BitmapHolder reads mBitmap on every lock, so the next frame is
     * drawn into the new one.
     */
    public void setSurface(final int size, final boolean round) {
        mBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        engine.onApplyWindowInsets(new WindowInsets.Builder().setRound(round).build());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, size, size);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws one frame at the given wall time, which must not be behind the clock, and returns it. */
    public Bitmap draw(final long millis) {
        // setCurrentTimeMillis returns false when the clock would move back, so a time behind the
        // clock fails the test.
        assertTrue("the clock is already past " + millis, SystemClock.setCurrentTimeMillis(millis));
        idle();
        // The same bitmap is reused and cleared on every draw. Callers that keep a frame must copy
        // it first.
        mBitmap.eraseColor(0);
        engine.drawFrame();
        return mBitmap;
    }

    /** Sends the sticky battery broadcast of the watch at the given percentage. */
    public void sendBattery(final int percent) {
        final Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, percent);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        service.sendStickyBroadcast(battery);
        idle();
    }

    /** Writes config keys into the data layer, as a settings page does. */
    public void putConfig(final Object... keyValues) {
        // The stored config is copied in first, so keys not passed keep their values.
        final PutDataMapRequest request = PutDataMapRequest.create(new PathGiver(service).getConfigPath());
        final DataMap current = currentConfig();
        request.getDataMap().putAll(current);
        // keyValues are (String, Integer) pairs. An odd count throws
        // ArrayIndexOutOfBoundsException, and a non-Integer value throws ClassCastException.
        for (int i = 0; i < keyValues.length; i += 2) {
            request.getDataMap().putInt((String) keyValues[i], (Integer) keyValues[i + 1]);
        }
        Wearable.DataApi.putDataItem(null, request.asPutDataRequest());
        idle();
    }

    public DataMap currentConfig() {
        // An array lets the lambda assign. The result is an empty DataMap when no item has the
        // config path, and the last match wins.
        final DataMap[] found = {new DataMap()};
        Wearable.DataApi.getDataItems(null).await().forEach(item -> {
            if (item.getUri().getPath().equals(new PathGiver(service).getConfigPath())) {
                found[0] = com.google.android.gms.wearable.DataMapItem.fromDataItem(item).getDataMap();
            }
        });
        return found[0];
    }

    /** Surface of the face: the canvas of the current bitmap. */
    private class BitmapHolder implements SurfaceHolder {
        @Override public void addCallback(Callback callback) { }
        @Override public void removeCallback(Callback callback) { }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
        /**
         * A new Canvas on each lock, so a bitmap swapped in by setSurface is used at once.
         */
        @Override public Canvas lockCanvas() { return new Canvas(mBitmap); }
        @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        @Override public void unlockCanvasAndPost(Canvas canvas) { }
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()); }
        @Override public Surface getSurface() { return null; }
    }
}
