/*
 * Renders the watch face through FaceHost, which hosts the service's engine on a round or square
 * surface, and checks whole frames or single pixels at fixed times built by at. Tests change state
 * through the engine (ambient mode, properties, complication data, taps) or through putConfig,
 * then redraw and compare. RIM_X and RIM_Y point at the rim so one pixel shows whether colours are
 * kept. Tap tests read launched activities with started(), which takes each intent once. tearDown
 * resets DataLayerStandIn so config written in one test is not seen by the next.
 */
package fr.beldelin.wear.watch.cvoid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationText;
import android.support.wearable.watchface.WatchFaceService;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.wearable.DataLayerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFaceServiceTest {

    /** A point of the orange rim ring of the round face (400 px). */
    private static final int RIM_X = 200, RIM_Y = 3;

    /**
     * Fixed local day with milliseconds cleared, so equal arguments give equal instants; only the
     * hour, minute and second vary between frames.
     */
    static long at(final int h, final int m, final int s) {
        final Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.DECEMBER, 12, h, m, s);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static int[] pixels(final Bitmap frame) {
        // Row by row with a stride of the width, so Arrays.equals compares two whole frames.
        final int[] out = new int[frame.getWidth() * frame.getHeight()];
        frame.getPixels(out, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        return out;
    }

    private static int[] frame(final FaceHost host, final long time) {
        return pixels(host.draw(time));
    }

    @After
    public void tearDown() {
        DataLayerStandIn.reset();
    }

    @Test
    public void drawsTheTimeOnRoundAndSquareSurfaces() {
        final FaceHost host = new FaceHost(400, true);
        // Copied so the next draw can be compared with it.
        final Bitmap first = host.draw(at(10, 9, 30)).copy(Bitmap.Config.ARGB_8888, false);
        // The rim pixel has the rim colour on the 400 px round face in interactive mode.
        assertEquals(0xFFFF7043, first.getPixel(RIM_X, RIM_Y));
        assertFalse("seconds move the face", first.sameAs(host.draw(at(10, 9, 31))));
        // Switches to a 320 px square surface; a non-zero pixel at (2, 2) shows the corners are
        // painted.
        host.setSurface(320, false);
        final Bitmap square = host.draw(at(10, 9, 31));
        assertEquals(320, square.getWidth());
        assertNotEquals("square corners are drawn", 0, square.getPixel(2, 2));
    }

    @Test
    public void ambientDropsColoursUnlessKeptAndBurnProtectionShifts() {
        final FaceHost host = new FaceHost(400, true);
        host.engine.dispatchAmbientModeChanged(true);
        final Bitmap ambient = host.draw(at(10, 9, 30)).copy(Bitmap.Config.ARGB_8888, false);
        assertNotEquals(0xFFFF7043, ambient.getPixel(RIM_X, RIM_Y));
        final Bitmap next = host.draw(at(10, 9, 31));
        // Per the assertion message, the box x 300–339, y 222–249 holds the seconds; in ambient it
        // stays unchanged from second 30 to 31.
        for (int x = 300; x < 340; x++) {
            for (int y = 222; y < 250; y++) {
                assertEquals("no seconds in ambient", ambient.getPixel(x, y), next.getPixel(x, y));
            }
        }

        // Reference frame without burn protection.
        final int[] still = pixels(next);
        // With BURNPROTECT = 1 the same instant draws a different frame.
        host.putConfig("BURNPROTECT", 1);
        assertFalse("burn protection shifts the frame", Arrays.equals(still, frame(host, at(10, 9, 31))));

        // putConfig takes key/value pairs; AMBIENT_FULL = 2 keeps the rim colour in ambient mode.
        host.putConfig("BURNPROTECT", 0, "AMBIENT_FULL", 2);
        assertEquals(0xFFFF7043, host.draw(at(10, 9, 31)).getPixel(RIM_X, RIM_Y));

        // Back in interactive mode, consecutive seconds give different frames again.
        host.engine.dispatchAmbientModeChanged(false);
        assertFalse(Arrays.equals(frame(host, at(10, 9, 32)), frame(host, at(10, 9, 33))));
    }

    @Test
    public void missingKeysGetDefaultsAndChangesReachTheFace() {
        final FaceHost host = new FaceHost(400, true);
        // Defaults filled in: BACKGROUND_IDX 10, WIDGET_LEFT 0, and no default system complication
        // for slot 0.
        assertEquals(10, host.currentConfig().getInt("BACKGROUND_IDX"));
        assertEquals(0, host.currentConfig().getInt("WIDGET_LEFT"));
        assertNull(host.engine.getDefaultSystemComplicationProvider(0));

        final int[] before = frame(host, at(10, 9, 30));
        host.putConfig("HOUR_COLOR", 0xFFFF0000);
        final int[] red = frame(host, at(10, 9, 30));
        assertFalse(Arrays.equals(before, red));
        // Four keys in one call, all changing the frame.
        host.putConfig("TWELVE_MODE", 1, "SECOND_TIMEZONE", 3, "BACKGROUND_IDX", 2, "WIDGET_CENTER", -1);
        assertFalse(Arrays.equals(red, frame(host, at(10, 9, 30))));
        // HOUR_COLOR is not named in the later call but keeps the value set earlier.
        assertEquals("a key the user set is kept", 0xFFFF0000, host.currentConfig().getInt("HOUR_COLOR"));
    }

    @Test
    public void iphoneGetsItsOwnDefaults() {
        // Phone type 2 gives WIDGET_LEFT 8 and the provider pair {4, 3} for slot 0.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                "paired_device_os_type", 2);
        final FaceHost host = new FaceHost(400, true);
        assertEquals(8, host.currentConfig().getInt("WIDGET_LEFT"));
        assertArrayEquals(new int[]{4, 3}, host.engine.getDefaultSystemComplicationProvider(0));

        final Intent tapped = new Intent("complication.TAPPED");
        // Short-text data whose tap action broadcasts complication.TAPPED; FLAG_IMMUTABLE is
        // required for PendingIntents on recent SDKs.
        host.engine.onComplicationDataUpdate(0, new ComplicationData.Builder(ComplicationData.TYPE_SHORT_TEXT)
                .setShortText(ComplicationText.plainText("1234"))
                .setTapAction(PendingIntent.getBroadcast(host.service, 0, tapped, PendingIntent.FLAG_IMMUTABLE))
                .build());
        // (170, 109) falls in slot 0, so the tap fires the complication's PendingIntent, which
        // shows up as a broadcast.
        tap(host, 170, 109);
        assertEquals("complication.TAPPED", shadowOf(host.service.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    private static void tap(final FaceHost host, final int x, final int y) {
        // Event time 0; the idle afterwards runs any posted work so launched activities are
        // recorded.
        host.engine.onTapCommand(WatchFaceService.TAP_TYPE_TAP, x, y, 0);
        FaceHost.idle();
    }

    private static Intent started(final FaceHost host) {
        // getNextStartedActivity consumes the intent and returns null if none is left, so each
        // call sees only launches made since the last one.
        return shadowOf(host.service.getApplication()).getNextStartedActivity();
    }

    @Test
    public void tapsDoWhatTheirAreaStandsFor() {
        final FaceHost host = new FaceHost(400, true);
        // (73, 73) opens the alarms and (40, 153) opens battery usage.
        tap(host, 73, 73);
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, started(host).getAction());
        tap(host, 40, 153);
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, started(host).getAction());

        final int[] withHands = frame(host, at(10, 9, 30));
        // A centre tap toggles the hands.
        tap(host, 200, 200);
        assertFalse("toggle hides the hands", Arrays.equals(withHands, frame(host, at(10, 9, 30))));

        // A touch is not a completed tap, so nothing launches.
        host.engine.onTapCommand(WatchFaceService.TAP_TYPE_TOUCH, 73, 73, 0);
        assertNull("a touch that is no tap does nothing", started(host));
    }

    @Test
    public void lockerLocksTheOtherAreasAndShowsInTheHourColour() {
        final FaceHost host = new FaceHost(400, true);
        // LOCKER = 1 shows a padlock at (240, 340); tapping it locks, and the locked body is drawn
        // in HOUR_COLOR.
        host.putConfig("LOCKER", 1, "HOUR_COLOR", 0xFFFF0000);
        tap(host, 240, 340);
        assertEquals("the locked padlock's body", 0xFFFF0000, host.draw(at(10, 9, 30)).getPixel(240, 340));
        // While locked, a tap on the alarm area starts nothing; tapping the padlock again unlocks
        // it.
        tap(host, 73, 73);
        assertNull(started(host));
        tap(host, 240, 340);
        tap(host, 73, 73);
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, started(host).getAction());
    }

    @Test
    public void lowBitAmbientDrawsWithoutAntiAlias() {
        final FaceHost host = new FaceHost(400, true);
        host.engine.dispatchAmbientModeChanged(true);
        final int[] smooth = frame(host, at(10, 9, 30));
        final Bundle properties = new Bundle();
        properties.putBoolean(WatchFaceService.PROPERTY_LOW_BIT_AMBIENT, true);
        // The low-bit property is set, then ambient is left and entered again before the frame is
        // compared with the anti-aliased one.
        host.engine.onPropertiesChanged(properties);
        host.engine.dispatchAmbientModeChanged(false);
        host.engine.dispatchAmbientModeChanged(true);
        assertFalse(Arrays.equals(smooth, frame(host, at(10, 9, 30))));
    }
}
