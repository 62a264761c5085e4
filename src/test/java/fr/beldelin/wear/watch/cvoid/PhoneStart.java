/*
 * Runs the phone program's start as a test. It fixes the clock, starts the weather server, sets
 * the phone's location and clicks Next through the welcome carousel, printing each slide until the
 * activity finishes. It then prints the activity Start opened and the fetched temperature. Next it
 * puts a watch item, places a widget, sends the phone's battery level, and has UpdateWidgetService
 * redraw the widget into target/widget.png.
 */
package fr.beldelin.wear.watch.cvoid;

import static fr.beldelin.wear.watch.cvoid.PhoneHost.app;
import static fr.beldelin.wear.watch.cvoid.PhoneHost.prefs;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.wearable.DataLayerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import fr.beldelin.wear.watch.frameworkmobile.service.UpdateWidgetService;
import weatherserver.WeatherServer;

/**
 * Starts the phone program (README): the weather replacement, the welcome carousel walked through
 * and printed, and the home-screen widget drawn into target/widget.png.
 */
@RunWith(PhoneRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneStart {

    @After
    public void tearDown() {
        // The data layer is reached through static calls, so it is reset after the test.
        DataLayerStandIn.reset();
    }

    @Test
    public void start() throws Exception {
        // The clock is set first, before the server, the carousel or the widget read the time.
        SystemClock.setCurrentTimeMillis(WatchFaceServiceTest.at(10, 9, 30));
        final WeatherServer server = PhoneHost.startWeather();
        System.out.println("Weather replacement at " + prefs().getString("WEATHER_SERVER", ""));
        PhoneHost.setLocation(48.85, 2.35);
        // With storage already granted, the storage page needs no answer from the user.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
        final ViewPager pager = activity.findViewById(R.id.view_pager);
        final TextView next = activity.findViewById(R.id.btn_next);
        while (!activity.isFinishing()) {
            final int page = pager.getCurrentItem();
            // The slide is instantiated into a throwaway FrameLayout so its texts can be read
            // without touching the pager's own views.
            final View slide = (View) pager.getAdapter().instantiateItem(new FrameLayout(activity), page);
            System.out.printf("Slide %d: %s | %s [%s]%n", page + 1, ((TextView) slide.findViewById(R.id.title)).getText(),
                    ((TextView) slide.findViewById(R.id.desc)).getText(), next.getText());
            next.performClick();
            // If a click leaves the page unchanged while the activity is still open, a second
            // click moves on; as PhoneWelcomeTest shows, pages 3 and 4 each take two clicks even
            // with the permissions granted.
            if (page == pager.getCurrentItem() && !activity.isFinishing()) {
                next.performClick();
            }
            // A zero wait idles the main looper once, running the work the clicks posted.
            PhoneHost.await(0, () -> true);
        }
        System.out.println("Start opened " + shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Waits up to 10 s for the fetch to store its result; if it never does, 0 is printed.
        PhoneHost.await(10_000, () -> prefs().contains("WEATHER_LAST_RESULT"));
        System.out.println("Weather at the phone's location: " + prefs().getInt("WEATHER_LAST_RESULT", 0) + " C");
        server.stop();

        PhoneHost.putWatchItem(0.62f, "WEATHER_UNIT=0;");
        final int id = PhoneHost.placeWidget();
        // The watch item is put before the widget is placed, and the test waits for its battery to
        // reach the preferences.
        PhoneHost.await(10_000, () -> prefs().contains("WATCH_BATTERY"));
        // Sticky broadcast of the phone at 80 of 100.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        final UpdateWidgetService service = Robolectric.buildService(UpdateWidgetService.class).create().get();
        // Asks for a draw of at most 180 px with start id 1, and waits up to 10 s for the widget's
        // view to be replaced.
        final Bitmap face = PhoneHost.redraw(id, 10_000, () -> service.onStartCommand(new Intent(UpdateWidgetService.getWidgetDrawAction())
                .putExtra(UpdateWidgetService.WIDGET_MAX_SIZE_EXTRA, 180), 0, 1));
        try (FileOutputStream out = new FileOutputStream("target/widget.png")) {
            face.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Widget drawn into target/widget.png, " + face.getWidth() + " px");
        service.onDestroy();
    }
}
