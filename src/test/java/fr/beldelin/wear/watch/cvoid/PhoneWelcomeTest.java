package fr.beldelin.wear.watch.cvoid;

import static fr.beldelin.wear.watch.cvoid.PhoneHost.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import fr.beldelin.wear.watch.frameworkmobile.activity.welcome.WelcomeSession;
import weatherserver.WeatherServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = MobileApplication.class)
public class PhoneWelcomeTest {

    private static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private WelcomeActivity mActivity;
    private ViewPager mPager;
    private Button mNext;

    @Before
    public void setUp() {
        mActivity = Robolectric.setupActivity(WelcomeActivity.class);
        mPager = mActivity.findViewById(fr.beldelin.wear.watch.frameworkmobile.R.id.view_pager);
        mNext = mActivity.findViewById(R.id.btn_next);
    }

    @After
    public void tearDown() {
        DataLayerStandIn.reset();
    }

    private void next(final int expectedPage) {
        mNext.performClick();
        PhoneHost.await(() -> true);
        assertEquals(expectedPage, mPager.getCurrentItem());
    }

    private void answer(final int code, final String permission, final int result) {
        mActivity.onRequestPermissionsResult(code, new String[]{permission}, new int[]{result});
    }

    @Test
    public void showsTheSlidesInOrderAndStartOpensTheSettings() {
        final String[] titles = mActivity.getResources().getStringArray(R.array.welcome_title_pager);
        final int[] slides = mActivity.getSlides();
        assertEquals(7, mPager.getAdapter().getCount());
        assertEquals(7, ((LinearLayout) mActivity.findViewById(R.id.layoutDots)).getChildCount());
        for (int i = 0; i < slides.length; i++) {
            final TextView title = ((android.view.View) mPager.getAdapter().instantiateItem(new FrameLayout(mActivity), i)).findViewById(R.id.title);
            assertEquals(i == 0 ? "Welcome to C-Void" : titles[slides[i]], title.getText().toString());
        }
        shadowOf(mActivity.getApplication()).grantPermissions(LOCATION, STORAGE);
        for (final int page : new int[]{1, 2, 3, 3, 4, 4, 5, 6}) {
            next(page);
        }
        assertEquals("START", mNext.getText().toString());
        mNext.performClick();
        assertFalse(new WelcomeSession(mActivity).isFirstTimeLaunch());
        assertEquals("fr.beldelin.wear.watch.cvoid.settings.MainSettingsActivity",
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void permissionPagesHoldUntilAnswered() {
        for (final int page : new int[]{1, 2, 3, 3}) {
            next(page);
        }
        assertEquals(100, shadowOf(mActivity).getLastRequestedPermission().requestCode);
        shadowOf(mActivity.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION, true);
        answer(100, LOCATION, PackageManager.PERMISSION_DENIED);
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        next(3);
        shadowOf(mActivity.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION, false);
        answer(100, LOCATION, PackageManager.PERMISSION_DENIED);
        next(4);
        next(4);
        assertEquals(101, shadowOf(mActivity).getLastRequestedPermission().requestCode);
        answer(101, STORAGE, PackageManager.PERMISSION_GRANTED);
        next(5);
    }

    @Test
    public void grantingLocationStoresTheWeatherThere() throws Exception {
        final WeatherServer server = PhoneHost.startWeather();
        try {
            PhoneHost.setLocation(48.85, 2.35);
            answer(100, LOCATION, PackageManager.PERMISSION_GRANTED);
            assertTrue(PhoneHost.await(() -> prefs().getInt("WEATHER_LAST_RESULT", -99) == 14));
            assertTrue(PhoneHost.await(() -> PhoneHost.item("weather") != null));
            assertEquals(14, PhoneHost.item("weather").getInt("TEMPERATURE"));
        } finally {
            server.stop();
        }
    }
}
