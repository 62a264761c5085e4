/*
 * Opens the watch face's settings screens under Robolectric and checks their menus and rows, and
 * the config they write. The menu's entries depend on three things: the paired_device_os_type
 * global setting, Build.VERSION.SDK_INT, and whether InAppBillingService holds the premium
 * purchase. Choices made in list dialogs land in the config data item read by config(), or are
 * read through a FaceHost. Several tests redraw the face to show that a choice reaches the
 * drawing. FaceHost.idle runs after each start and each choice so queued work has landed before
 * any assertion. tearDown resets DataLayerStandIn and clears test purchases.
 */
package fr.beldelin.wear.watch.cvoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.google.android.gms.wearable.DataLayerStandIn;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import fr.beldelin.wear.watch.cvoid.settings.MainSettingsActivity;
import fr.beldelin.wear.watch.cvoid.settings.SettingsBackgroundActivity;
import fr.beldelin.wear.watch.cvoid.settings.SettingsDisplayActivity;
import fr.beldelin.wear.watch.cvoid.settings.SettingsInteractivityActivity;
import fr.beldelin.wear.watch.cvoid.settings.SettingsWidgetActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractMainSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.SettingsOldColorActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    /**
     * Fixed instant, so two draws differ only by what a test changes.
     */
    private static final long TIME = WatchFaceServiceTest.at(10, 9, 30);

    @After
    public void tearDown() {
        DataLayerStandIn.reset();
        InAppBillingService.clearPurchasesForTest();
    }

    private static Activity start(final Class<? extends Activity> activity) {
        // Robolectric.setupActivity runs the activity through create, start and resume until it is
        // visible.
        final Activity started = Robolectric.setupActivity(activity);
        // Runs work posted during startup, such as writing default config.
        FaceHost.idle();
        return started;
    }

    private static ListView menu() {
        // Each call starts a new menu activity, so the list reflects the current phone type, SDK
        // and purchase state.
        return start(MainSettingsActivity.class).findViewById(R.id.settings_list);
    }

    private static String label(final ListView list, final int position) {
        // Builds the row from the adapter instead of the laid-out list, so no layout pass is
        // needed; each row must be a TextView.
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    private static LinearLayout page(final Class<? extends Activity> activity) {
        return start(activity).findViewById(R.id.settings_items);
    }

    private static String text(final LinearLayout items, final int index) {
        // Each child read this way must be a TextView or the cast fails.
        return ((TextView) items.getChildAt(index)).getText().toString();
    }

    /** Taps a choice row and picks the entry at this position in its list. */
    private static void choose(final View row, final int position) {
        row.performClick();
        // Relies on the row's click opening an AlertDialog; the position is passed as both item
        // position and id.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, position, position);
        FaceHost.idle();
    }

    private static DataMap config() {
        // Takes the first data item at the config path; await() blocks until the result is there.
        return DataMapItem.fromDataItem(Wearable.DataApi.getDataItems(null, Uri.parse("wear://local/cvoid/config"))
                .await().get(0)).getDataMap();
    }

    private static String string(final int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    @Test
    public void menuEntriesFollowWearVersionAndPhone() {
        // The default menu has the 13 entries listed in eachEntryOpensItsPage.
        assertEquals(13, menu().getCount());
        // Value 2 is the phone type that iphoneGetsItsOwnDefaults also uses; three entries drop
        // out of the menu.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "paired_device_os_type", 2);
        assertEquals(10, menu().getCount());
        final int sdk = Build.VERSION.SDK_INT;
        // With SDK 23 the menu shrinks to 3 entries, with colours first, opening
        // SettingsOldColorActivity. The real value is restored in finally so later tests are not
        // affected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            final ListView list = menu();
            assertEquals(3, list.getCount());
            assertEquals(string(R.string.config_colors), label(list, 0));
            list.performItemClick(null, 0, 0);
            final Intent page = shadowOf((Activity) list.getContext()).getNextStartedActivity();
            assertEquals(SettingsOldColorActivity.class.getName(), page.getComponent().getClassName());
            // Picks position 5 in the dialog of the first colour row; displayColourReachesTheFace
            // expects the same colour for the same position.
            choose(page(SettingsOldColorActivity.class).getChildAt(0), 5);
            assertEquals(0xFFE53935, config().getInt("ELEMENTS_COLOR"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @SuppressWarnings("unchecked")
    @Test
    public void eachEntryOpensItsPage() throws ClassNotFoundException {
        final ListView list = menu();
        final List<String> opened = new ArrayList<>();
        // Clicks every entry in order and records the activity each one starts.
        for (int i = 0; i < list.getCount(); i++) {
            list.performItemClick(null, i, i);
            final Class<?> page = Class.forName(shadowOf((Activity) list.getContext()).getNextStartedActivity()
                    .getComponent().getClassName());
            opened.add(page.getSimpleName());
            // Only pages built on AbstractSettingsActivity are opened and must have rows; the
            // companion screens are only recorded.
            if (AbstractSettingsActivity.class.isAssignableFrom(page)) {
                assertTrue(page.getSimpleName(), page((Class<? extends Activity>) page).getChildCount() > 0);
            }
        }
        assertEquals("[SettingsDisplayActivity, SettingsBackgroundActivity, SettingsWidgetActivity, SettingsShortcutActivity, "
                + "SettingsRefreshActivity, SettingsUnitsActivity, SettingsAmbientActivity, SettingsGeneralActivity, "
                + "SettingsInteractivityActivity, CompanionCheckActivity, CompanionWFActivity, CompanionRateActivity, "
                + "CompanionVersionActivity]", opened.toString());
    }

    @Test
    public void premiumOnlyOnceBought() {
        ListView list = menu();
        // No purchase yet: entry 1 has its plain label and premium rows are disabled, while the
        // display row stays enabled.
        assertFalse(AbstractMainSettingsActivity.canAccessPremiumSettings());
        assertEquals(string(R.string.config_background), label(list, 1));
        assertFalse(page(SettingsWidgetActivity.class).getChildAt(0).isEnabled());
        assertFalse(page(SettingsInteractivityActivity.class).getChildAt(1).isEnabled());
        assertTrue(page(SettingsDisplayActivity.class).getChildAt(0).isEnabled());
        // The menu is rebuilt after the purchase so the premium labels and rows take effect.
        InAppBillingService.setPurchasedForTest("premium");
        list = menu();
        assertTrue(AbstractMainSettingsActivity.canAccessPremiumSettings());
        assertEquals(string(R.string.config_background_prem), label(list, 1));
        assertEquals(string(R.string.config_widgets_prem), label(list, 2));
        assertTrue(page(SettingsWidgetActivity.class).getChildAt(0).isEnabled());
    }

    @Test
    public void backgroundSwitchRebuildsThePage() {
        InAppBillingService.setPurchasedForTest("premium");
        menu();
        final LinearLayout items = page(SettingsBackgroundActivity.class);
        // With premium there are four rows: the switch, the background choice, the blend colour
        // and the blend description.
        assertEquals(4, items.getChildCount());
        assertEquals(string(R.string.backgroundIdx) + "\nCarbon", text(items, 1));
        // Index 2 of the relative compound drawables is the end drawable beside the background
        // choice.
        assertNotNull(((TextView) items.getChildAt(1)).getCompoundDrawablesRelative()[2]);
        assertTrue(text(items, 2).startsWith(string(R.string.bgBlendColor)));
        assertEquals(string(R.string.blendDesc), text(items, 3));
        ((Switch) items.getChildAt(0)).performClick();
        FaceHost.idle();
        assertEquals(1, config().getInt("BACKGROUND_SW"));
        assertEquals(2, items.getChildCount());
        assertEquals(string(R.string.backgroundIdx) + "\n\u25CF #000000", text(items, 1));
    }

    @Test
    public void displayColourReachesTheFace() {
        final FaceHost host = new FaceHost(320, true);
        // Copied so that a later draw can be compared with it.
        final Bitmap before = host.draw(TIME).copy(Bitmap.Config.ARGB_8888, false);
        final TextView row = (TextView) page(SettingsDisplayActivity.class).getChildAt(0);
        choose(row, 5);
        // The row's text is a Spanned, and its first ForegroundColorSpan paints the dot.
        final ForegroundColorSpan[] dot = ((Spanned) row.getText()).getSpans(0, row.length(), ForegroundColorSpan.class);
        assertEquals("the row's dot shows the colour", 0xFFE53935, dot[0].getForegroundColor());
        assertEquals(0xFFE53935, host.currentConfig().getInt("BG_COLOR"));
        // BACKGROUND_IDX stays at 10, the default that WatchFaceServiceTest also expects.
        assertEquals(10, host.currentConfig().getInt("BACKGROUND_IDX"));
        assertFalse(before.sameAs(host.draw(TIME)));
    }

    @Test
    public void widgetChoiceReachesTheFace() {
        InAppBillingService.setPurchasedForTest("premium");
        menu();
        final FaceHost host = new FaceHost(320, true);
        final Bitmap before = host.draw(TIME).copy(Bitmap.Config.ARGB_8888, false);
        // Two draws at the same time match, so a later difference can only come from the setting.
        assertTrue(before.sameAs(host.draw(TIME)));
        final LinearLayout items = page(SettingsWidgetActivity.class);
        // Row 2 is the right widget, "Week" by default.
        assertEquals(string(R.string.widgetRight) + "\nWeek", text(items, 2));
        choose(items.getChildAt(2), 7);
        // Position 7 in the right-widget list stores -1.
        assertEquals(-1, host.currentConfig().getInt("WIDGET_RIGHT"));
        assertFalse(before.sameAs(host.draw(TIME)));
    }
}
