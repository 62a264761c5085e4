/*
 * Stand-in for the Wearable Support Library's CanvasWatchFaceService: the host draws the face by
 * asking the engine for a frame on the canvas of the surface it handed to onCreate. Served by no
 * registry.
 */
package android.support.wearable.watchface;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

public abstract class CanvasWatchFaceService extends WatchFaceService {

    @Override
    public Engine onCreateEngine() {
        return new Engine();
    }

    public class Engine extends WatchFaceService.Engine {

        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private SurfaceHolder mHolder;
        private boolean mDrawPending;

        private final Runnable mDrawRunnable = new Runnable() {
            @Override
            public void run() {
                mDrawPending = false;
                drawFrame();
            }
        };

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            mHolder = holder;
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }

        /** Schedules one frame; several calls before it runs give one frame. */
        public void invalidate() {
            if (!mDrawPending) {
                mDrawPending = true;
                // Posted to the main looper, where the library waits for a Choreographer frame
                // callback.
                mHandler.post(mDrawRunnable);
            }
        }

        /** Draws one frame now on the holder's canvas (host side). */
        public void drawFrame() {
            if (mHolder == null) {
                return;
            }
            Canvas canvas = mHolder.lockCanvas();
            if (canvas == null) {
                return;
            }
            try {
                onDraw(canvas, mHolder.getSurfaceFrame());
            } finally {
                mHolder.unlockCanvasAndPost(canvas);
            }
        }
    }
}
