package fr.beldelin.wear.watch.cvoid;

import static fr.beldelin.wear.watch.cvoid.PhoneHost.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.android.gms.wearable.DataLayerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import fr.beldelin.wear.watch.frameworkmobile.data.WeatherSequence;
import weatherserver.WeatherServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = MobileApplication.class)
public class PhoneWeatherTest {

    @After
    public void tearDown() {
        DataLayerStandIn.reset();
    }

    private static int execute() {
        final WeatherSequence sequence = new WeatherSequence(PhoneHost.app(), false, true);
        sequence.execute();
        sequence.dispose();
        return prefs().getInt("WEATHER_LAST_RESULT", -99);
    }

    @Test
    public void fetchesTheReadingOfEachLocationInTheWatchUnit() throws Exception {
        final WeatherServer server = PhoneHost.startWeather();
        try {
            PhoneHost.setLocation(51.4, -0.2);
            assertEquals(11, execute());
            PhoneHost.setLocation(35.6, 139.7);
            assertEquals("younger than WEATHER_REFRESH", 11, execute());
            prefs().edit().putString("CURRENT_DATA", "WEATHER_REFRESH=0;WEATHER_UNIT=1;").commit();
            assertEquals(81, execute());
            assertEquals(1, PhoneHost.item("weather").getInt("UNIT"));
        } finally {
            server.stop();
        }
        prefs().edit().clear().putString("WEATHER_SERVER", "http://127.0.0.1:9").commit();
        PhoneHost.setLocation(48.85, 2.35);
        assertEquals(-99, execute());
        assertFalse(prefs().contains("WEATHER_LAST_UPDATE"));
    }
}
