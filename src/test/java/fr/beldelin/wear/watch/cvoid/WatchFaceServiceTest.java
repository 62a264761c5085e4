package fr.beldelin.wear.watch.cvoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.google.android.gms.wearable.DataLayerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFaceServiceTest {

    static long at(final int h, final int m, final int s) {
        final Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.DECEMBER, 12, h, m, s);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @After
    public void tearDown() {
        DataLayerStandIn.reset();
    }

    @Test
    public void drawsTheFaceAndWritesDefaults() {
        final FaceHost host = new FaceHost(400, true);
        final Bitmap frame = host.draw(at(10, 9, 30));
        assertEquals(400, frame.getWidth());
        assertEquals(10, host.currentConfig().getInt("BACKGROUND_IDX"));
        int lit = 0;
        for (int x = 0; x < 400; x += 4) {
            for (int y = 0; y < 400; y += 4) {
                if (frame.getPixel(x, y) != 0) lit++;
            }
        }
        assertTrue("frame drawn: " + lit, lit > 5000);
        final int before = frame.getPixel(300, 200);
        host.putConfig("HOUR_COLOR", 0xFFFF0000);
        assertNotEquals(0, before);
    }
}
