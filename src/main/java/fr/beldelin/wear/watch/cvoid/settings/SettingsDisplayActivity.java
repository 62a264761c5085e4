/*
 * Lists the display options, four color pickers defaulting to the same color resources
 * WatchFaceService seeds followed by visibility and animation switches, and passes them to
 * setData.
 */
package fr.beldelin.wear.watch.cvoid.settings;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.cvoid.R;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractMainSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.ConfigData;

import java.util.ArrayList;

public class SettingsDisplayActivity extends AbstractSettingsActivity {

    @Override
    protected void onFetched(final DataMap config) {

        final ArrayList<ConfigData.ConfigItemType> data = new ArrayList<>();

        // Only SMOOTH_ANIM depends on premium access; every other item gets true.
        final boolean canPrem = AbstractMainSettingsActivity.canAccessPremiumSettings();
        // Keep these resource ids in step with setDefaultValuesForMissingConfigKeys in
        // WatchFaceService, or the picker and the face start from different colors.
        data.add(new ConfigData.ColorConfigItem(true, "BG_COLOR", config, getResources().getColor(R.color.grey600_color_widgets_center), R.array.color_main_array, R.string.bgColor));
        data.add(new ConfigData.ColorConfigItem(true, "HOUR_COLOR", config, getResources().getColor(R.color.white), R.array.color_main_array, R.string.hourDateColor));
        // ELEMENTS_COLOR is the key WearApplication reports as its config color.
        data.add(new ConfigData.ColorConfigItem(true, "ELEMENTS_COLOR", config, getResources().getColor(R.color.deeporange400_color_widgets_border), R.array.color_main_array, R.string.elementsColor));
        data.add(new ConfigData.ColorConfigItem(true, "DIGIT_TEXT_COLOR", config, getResources().getColor(R.color.amber100_color_needle), R.array.color_main_array, R.string.digitalTextColor));
        // NEEDLES and SECOND_DOTS default to 1; the battery hide switches and SMOOTH_ANIM default
        // to 0.
        data.add(new ConfigData.SwitchConfigItem(true, "NEEDLES", config, 1, R.string.needles));
        data.add(new ConfigData.SwitchConfigItem(true, "WIDGET_HIDE_BATTERY_M", config, 0, R.string.hideBattM));
        data.add(new ConfigData.SwitchConfigItem(true, "WIDGET_HIDE_BATTERY_W", config, 0, R.string.hideBattW));
        data.add(new ConfigData.SwitchConfigItem(true, "SECOND_DOTS", config, 1, R.string.secondDots));
        data.add(new ConfigData.SwitchConfigItem(canPrem, "SMOOTH_ANIM", config, 0, R.string.sweepingHand));

        setData(data);
    }
}
