/*
 * Starts each companion screen under Robolectric and checks what it shows and what it launches
 * when its remote_open_button is tapped. Phone presence and capability come from nodes registered
 * with DataLayerStandIn. Remote store openings are read from RemoteIntent.getSentIntents, and
 * local ones from the activity's next started intent. The helpers idle the main looper after setup
 * and after every tap, so posted work such as overlays and toasts has run before asserting.
 * tearDown resets DataLayerStandIn between tests.
 */
package fr.beldelin.wear.watch.frameworkwear.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.wearable.DataLayerStandIn;
import com.google.android.wearable.intent.RemoteIntent;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkwear.AbstractWearApplication;
import fr.beldelin.wear.watch.frameworkwear.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CompanionActivitiesTest {

    static <T extends Activity> T start(final Class<T> screen) {
        // setup() runs create, start and resume; idling then runs what they posted.
        final T activity = Robolectric.buildActivity(screen).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    static String text(final Activity a, final int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the view and returns the text of the last view on the screen (an overlay, if any). */
    static String tap(final Activity a, final int id) {
        a.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
        final ViewGroup content = a.findViewById(android.R.id.content);
        // The overlay, if shown, is the last child of the content view; any non-TextView last
        // child gives null.
        final View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof TextView ? ((TextView) last).getText().toString() : null;
    }

    @After
    public void tearDown() {
        DataLayerStandIn.reset();
    }

    @Test
    public void checkShowsInstalledWhenThePhoneHasTheApp() {
        // A phone with the companion capability counts as having the app installed, so the remote
        // button is hidden.
        DataLayerStandIn.registerNode("phone",
                AbstractWearApplication.getInstance().getCompanionCapability());
        final Activity check = start(CompanionCheckActivity.class);
        assertTrue(text(check, R.id.information_text_view)
                .endsWith(check.getString(R.string.config_settings_installed)));
        assertEquals(View.INVISIBLE, check.findViewById(R.id.remote_open_button).getVisibility());
    }

    @Test
    public void checkOpensTheStoreOnThePhoneWhenTheAppIsMissing() {
        // A phone without the capability counts as missing the app, so the button shows and opens
        // this app's store page remotely.
        DataLayerStandIn.registerNode("phone");
        final Activity check = start(CompanionCheckActivity.class);
        assertTrue(text(check, R.id.information_text_view)
                .endsWith(check.getString(R.string.config_settings_missing)));
        assertEquals(View.VISIBLE, check.findViewById(R.id.remote_open_button).getVisibility());
        // A successful remote send shows an "OK" overlay and records the store intent.
        assertEquals("OK", tap(check, R.id.remote_open_button));
        final List<Intent> sent = RemoteIntent.getSentIntents();
        assertEquals("market://details?id=fr.beldelin.wear.watch.cvoid",
                sent.get(sent.size() - 1).getDataString());
        // With no phone node left, the same tap shows "Failed".
        DataLayerStandIn.unregisterNode("phone");
        assertEquals("Failed", tap(check, R.id.remote_open_button));
    }

    @Test
    public void rateViewsThisAppInTheStoreAndOnlyLogsWithoutIt() {
        final Activity rate = start(CompanionRateActivity.class);
        tap(rate, R.id.remote_open_button);
        final Intent started = shadowOf(rate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=fr.beldelin.wear.watch.cvoid", started.getDataString());
        // checkActivities(true) makes startActivity throw when no activity resolves the intent, so
        // this second tap starts nothing.
        shadowOf(rate.getApplication()).checkActivities(true);
        tap(rate, R.id.remote_open_button);
        assertNull(shadowOf(rate).getNextStartedActivity());
    }

    @Test
    public void moreFacesSearchesTheStoreAndOnlyLogsWithoutIt() {
        final Activity wf = start(CompanionWFActivity.class);
        tap(wf, R.id.remote_open_button);
        assertEquals("market://search?q=themaapps",
                shadowOf(wf).getNextStartedActivity().getDataString());
        // The DEBUG preference plus Logger.activateStack let the failure be logged under the
        // activity's tag.
        PreferenceManager.getDefaultSharedPreferences(wf).edit().putBoolean("DEBUG", true).apply();
        Logger.activateStack(wf);
        shadowOf(wf.getApplication()).checkActivities(true);
        tap(wf, R.id.remote_open_button);
        assertNull(shadowOf(wf).getNextStartedActivity());
        final List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("CompanionWFActivity");
        assertTrue(logs.get(logs.size() - 1).msg.contains("not found"));
    }

    @Test
    public void versionUnlocksDebugOnTheEleventhTap() {
        final Activity version = start(CompanionVersionActivity.class);
        assertEquals(version.getString(R.string.app_name), text(version, R.id.information_text_view));
        assertEquals("1.21.03.1018", text(version, R.id.information_text_version));
        // The first five taps show no toast.
        for (int i = 0; i < 5; i++) {
            tap(version, R.id.remote_open_button);
        }
        assertNull(ShadowToast.getLatestToast());
        // The sixth tap shows "5 steps to go"; four more count down to 1.
        tap(version, R.id.remote_open_button);
        assertEquals("5 steps to go... for debug", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 4; i++) {
            tap(version, R.id.remote_open_button);
        }
        assertEquals("1 steps to go... for debug", ShadowToast.getTextOfLatestToast());
        // Debug stays off until the eleventh tap, which sets DEBUG and activates the Logger stack.
        assertFalse(Logger.isStackActive());
        tap(version, R.id.remote_open_button);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(version).getBoolean("DEBUG", false));
        assertTrue(Logger.isStackActive());
    }
}
