/*
 * Drives UpdateWidgetService directly under Robolectric and checks the bitmap it renders for the
 * widget that PhoneHost places. Each test sends an intent to the service's onStartCommand through
 * the draw helpers, which wrap the call in PhoneHost.redraw and get back the new bitmap. Where a
 * test expects no redraw, it asserts that redraw returns null after a short wait. The painter the
 * service uses is read by reflection, so the battery, weather and watch values it receives can be
 * checked. setUp places the widget and makes one 150 dp draw. tearDown destroys the service and
 * resets DataLayerStandIn so nothing carries into the next test.
 */
package fr.beldelin.wear.watch.cvoid;

import static fr.beldelin.wear.watch.cvoid.PhoneHost.app;
import static fr.beldelin.wear.watch.frameworkmobile.service.UpdateWidgetService.WIDGET_MAX_SIZE_EXTRA;
import static fr.beldelin.wear.watch.frameworkmobile.service.UpdateWidgetService.getWidgetDrawAction;
import static fr.beldelin.wear.watch.frameworkmobile.service.UpdateWidgetService.getWidgetUpdateWeatherAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.PowerManager;

import com.google.android.gms.wearable.DataLayerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import fr.beldelin.wear.watch.common.WatchFacePainter;
import fr.beldelin.wear.watch.frameworkmobile.service.UpdateWidgetService;
import fr.beldelin.wear.watch.frameworkmobile.widget.WatchFaceWidget;

/** The home-screen widget, drawn by UpdateWidgetService (xhdpi: 2 px a dp, 720 px wide). */
@RunWith(PhoneRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneWidgetTest {

    /**
     * Widget id from PhoneHost.placeWidget, passed to every redraw.
     */
    private int mId;
    /**
     * Created once per test; its onStartCommand is called by hand with a chosen startId.
     */
    private UpdateWidgetService mService;

    @Before
    public void setUp() {
        // Placed before the service exists so the first draw below has a widget id to redraw.
        mId = PhoneHost.placeWidget();
        mService = Robolectric.buildService(UpdateWidgetService.class).create().get();
        // Each test starts from a widget already drawn at 150 dp.
        draw(150);
    }

    @After
    public void tearDown() {
        // buildService(...).create() leaves the service running, so it is destroyed here.
        mService.onDestroy();
        DataLayerStandIn.reset();
    }

    private Bitmap draw(final Intent intent) {
        // Waits up to 10 s for the widget's new bitmap; startId is 1 for every draw made this way.
        return PhoneHost.redraw(mId, 10_000, () -> mService.onStartCommand(intent, 0, 1));
    }

    private Bitmap draw(final int sizeDp) {
        // The size is in dp; at xhdpi 150 dp becomes a 300 px bitmap.
        return draw(new Intent(getWidgetDrawAction()).putExtra(WIDGET_MAX_SIZE_EXTRA, sizeDp));
    }

    private static Intent lastStarted() {
        // The shadow application keeps every started-service intent; the last one is what the code
        // under test just started.
        final List<Intent> started = shadowOf(app()).getAllStartedServices();
        return started.get(started.size() - 1);
    }

    private WatchFacePainter painter() {
        // Reads the private mWidgetView of the service, then its private mPainter; renaming either
        // field breaks these tests.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(mService, "mWidgetView"), "mPainter");
    }

    @Test
    public void drawsTheFaceAtTheAskedSizeAndOpensTheSettings() {
        final Bitmap face = draw(150);
        assertEquals(300, face.getWidth());
        int lit = 0;
        // Samples every third pixel of the middle row (100 samples); more than 90 non-transparent
        // ones means the face spans nearly the full width.
        for (int x = 0; x < 300; x += 3) {
            lit += face.getPixel(x, 150) != 0 ? 1 : 0;
        }
        assertTrue("face drawn: " + lit, lit > 90);
        // 500 dp would be 1000 px, but the bitmap is held to the 360 dp screen width: 360 × 2 =
        // 720 px.
        assertEquals("capped at the screen width", 720, draw(500).getWidth());
        PhoneHost.widgets().getViewFor(mId).performClick();
        assertEquals("fr.beldelin.wear.watch.cvoid.settings.MainSettingsActivity",
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resizesToANewSizeOnlyAndNotWithTheScreenOff() {
        final Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 200);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 260);
        // Calls the provider as the launcher would on resize; the resize intent it starts is read
        // back with lastStarted.
        new WatchFaceWidget().onAppWidgetOptionsChanged(app(), AppWidgetManager.getInstance(app()), mId, options);
        final Intent resize = lastStarted();
        // 200 dp × 2 = 400 px, matching the 200 dp width, the smaller of the two limits.
        assertEquals(400, draw(resize).getWidth());
        // The same intent again (startId 2) asks for the size already drawn, so no redraw comes
        // within 300 ms.
        assertNull(PhoneHost.redraw(mId, 300, () -> mService.onStartCommand(resize, 0, 2)));
        // With the screen not interactive, even a plain draw intent gives no redraw.
        shadowOf(app().getSystemService(PowerManager.class)).setIsInteractive(false);
        assertNull(PhoneHost.redraw(mId, 300, () -> mService.onStartCommand(new Intent(getWidgetDrawAction()), 0, 3)));
    }

    @Test
    public void batteryWeatherAndWatchItemsReachTheDrawing() {
        // Level 40 out of scale 100 is shown as "40%".
        final Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 40).putExtra("scale", 100);
        PhoneHost.redraw(mId, 10_000, () -> app().sendStickyBroadcast(battery));
        assertEquals("40%", painter().mWBatteryMobile.getBridgeData().getValues()[0]);
        // Sending the same battery level again gives no redraw.
        assertNull(PhoneHost.redraw(mId, 300, () -> app().sendStickyBroadcast(battery)));
        // commit() writes synchronously, so the weather update right after reads 21.
        PhoneHost.prefs().edit().putInt("WEATHER_LAST_RESULT", 21).commit();
        draw(new Intent(getWidgetUpdateWeatherAction()));
        assertEquals("[21, C]", Arrays.toString(painter().mWidgetLeft.getBridgeData().getValues()));
        // The watch item carries 0.3 and a HOUR_COLOR entry; the test waits until WATCH_BATTERY is
        // stored, then replays the intent the app last started.
        PhoneHost.putWatchItem(0.3f, "HOUR_COLOR=-65536;");
        assertTrue(PhoneHost.await(10_000, () -> PhoneHost.prefs().contains("WATCH_BATTERY")));
        draw(lastStarted());
        assertEquals("30%", painter().mWBatteryWatch.getBridgeData().getValues()[0]);
        // -65536 in the item is 0xFFFF0000 as a signed int, so the colour reaches the painter
        // unchanged.
        assertEquals(0xFFFF0000, (int) ReflectionHelpers.getField(painter(), "mHourColor"));
    }
}
