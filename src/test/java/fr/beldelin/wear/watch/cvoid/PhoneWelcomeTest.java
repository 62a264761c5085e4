/*
 * Tests the welcome carousel, its two permission pages, and the weather fetch that a location
 * grant starts. Each test gets a fresh activity from setUp(). next() clicks and checks the page
 * reached, and answer() delivers a permission result straight to the activity, with the rationale
 * flag it will read. Location uses request code 100 and storage uses 101.
 */
package fr.beldelin.wear.watch.cvoid;

import static fr.beldelin.wear.watch.cvoid.PhoneHost.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.wearable.DataLayerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import fr.beldelin.wear.watch.frameworkmobile.activity.welcome.WelcomeSession;
import fr.beldelin.wear.watch.frameworkmobile.data.WeatherSequence;
import weatherserver.WeatherServer;

/** The welcome carousel and its permission steps, and the weather. */
@RunWith(PhoneRunner.class)
public class PhoneWelcomeTest {

    private static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private WelcomeActivity mActivity;
    private ViewPager mPager;

    @Before
    public void setUp() {
        mActivity = Robolectric.setupActivity(WelcomeActivity.class);
        mPager = mActivity.findViewById(R.id.view_pager);
    }

    @After
    public void tearDown() {
        DataLayerStandIn.reset();
    }

    /**
     * One click per expected page, each followed by one looper idle; a repeated page number means
     * that click must leave the page where it is.
     */
    private void next(final int... expectedPages) {
        for (final int page : expectedPages) {
            mActivity.findViewById(R.id.btn_next).performClick();
            PhoneHost.await(0, () -> true);
            assertEquals(page, mPager.getCurrentItem());
        }
    }

    /**
     * Clearing Activity's mHasCurrentPermissionsRequest lets the activity's next permission
     * request go through; 0 and -1 are the granted and denied codes.
     */
    private void answer(final int code, final String permission, final boolean granted, final boolean rationale) {
        shadowOf(mActivity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, rationale);
        ReflectionHelpers.setField(Activity.class, mActivity, "mHasCurrentPermissionsRequest", false);
        mActivity.onRequestPermissionsResult(code, new String[]{permission}, new int[]{granted ? 0 : -1});
    }

    /**
     * Runs one sequence on the calling thread and disposes of it; -99 means no result was stored.
     */
    private static int execute() {
        final WeatherSequence sequence = new WeatherSequence(PhoneHost.app(), false, true);
        sequence.execute();
        sequence.dispose();
        return prefs().getInt("WEATHER_LAST_RESULT", -99);
    }

    @Test
    public void showsTheSlidesInOrderAndStartOpensTheSettings() {
        final String[] titles = mActivity.getResources().getStringArray(R.array.welcome_title_pager);
        final int[] slides = mActivity.getSlides();
        assertEquals(7, mPager.getAdapter().getCount());
        assertEquals(7, ((LinearLayout) mActivity.findViewById(R.id.layoutDots)).getChildCount());
        for (int i = 0; i < slides.length; i++) {
            final View slide = (View) mPager.getAdapter().instantiateItem(new FrameLayout(mActivity), i);
            // The first slide's title is fixed text; the others come from the titles array,
            // indexed through getSlides().
            assertEquals(i == 0 ? "Welcome to C-Void" : titles[slides[i]], ((TextView) slide.findViewById(R.id.title)).getText().toString());
        }
        shadowOf(mActivity.getApplication()).grantPermissions(LOCATION, STORAGE);
        // Even with both permissions granted, pages 3 and 4 each take two clicks.
        next(1, 2, 3, 3, 4, 4, 5, 6);
        final Button start = mActivity.findViewById(R.id.btn_next);
        assertEquals("START", start.getText().toString());
        start.performClick();
        // Start ends the first launch and opens the main settings.
        assertFalse(new WelcomeSession(mActivity).isFirstTimeLaunch());
        assertEquals("fr.beldelin.wear.watch.cvoid.settings.MainSettingsActivity",
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void permissionPagesHoldUntilAnswered() {
        next(1, 2, 3, 3);
        // The second click on page 3 is the one that requests location.
        assertEquals(100, shadowOf(mActivity).getLastRequestedPermission().requestCode);
        // A denial with a rationale shows a dialog and keeps the page at 3.
        answer(100, LOCATION, false, true);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        next(3);
        // A denial without a rationale lets page 3 pass; on page 4 the second click then requests
        // storage.
        answer(100, LOCATION, false, false);
        next(4, 4);
        assertEquals(101, shadowOf(mActivity).getLastRequestedPermission().requestCode);
        answer(101, STORAGE, false, true);
        next(4);
        // Storage: a denial with a rationale holds at 4, and a grant moves on to 5.
        answer(101, STORAGE, true, false);
        next(5);
    }

    @Test
    public void grantingLocationFetchesTheWeatherOfEachPlace() throws Exception {
        final WeatherServer server = PhoneHost.startWeather();
        try {
            PhoneHost.setLocation(48.85, 2.35);
            answer(100, LOCATION, true, false);
            // The grant itself starts the fetch; the test waits up to 10 s for the "weather" data
            // item.
            assertTrue(PhoneHost.await(10_000, () -> PhoneHost.item("weather") != null));
            assertEquals(14, PhoneHost.item("weather").getInt("TEMPERATURE"));
            assertEquals(14, prefs().getInt("WEATHER_LAST_RESULT", -99));
            PhoneHost.setLocation(35.6, 139.7);
            // A new place within the refresh window still returns the stored 14.
            assertEquals("younger than WEATHER_REFRESH", 14, execute());
            // WEATHER_REFRESH=0 forces a new fetch, and WEATHER_UNIT=1 changes the unit of the 81
            // that follows.
            prefs().edit().putString("CURRENT_DATA", "WEATHER_REFRESH=0;WEATHER_UNIT=1;").commit();
            assertEquals(81, execute());
        } finally {
            server.stop();
        }
        // With the server stopped and the stored result removed, a run stores nothing, so the -99
        // default comes back.
        prefs().edit().remove("WEATHER_LAST_RESULT").commit();
        assertEquals("server down", -99, execute());
    }
}
