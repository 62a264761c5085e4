package fr.beldelin.wear.watch.frameworkwear.settings;

import com.google.android.gms.wearable.DataMap;

import java.util.Collections;

import fr.beldelin.wear.watch.frameworkwear.AbstractWearApplication;
import fr.beldelin.wear.watch.frameworkwear.R;

/**
 * The Wear 1 colour page: the colour of the application's config colour key.
 */
public class SettingsOldColorActivity extends AbstractSettingsActivity {

    /**
     * Called with the fetched config. The page holds exactly one colour row, so tests reach the
     * choice as child 0 of the page.
     */
    @Override
    protected void onFetched(final DataMap config) {
        // The default is the face's ELEMENTS_COLOR default, as in WatchFaceService.
        setData(Collections.singletonList(new ConfigData.ColorConfigItem(true, AbstractWearApplication.getInstance().getConfigColor(),
                config, getResources().getColor(R.color.deeporange400_color_widgets_border), R.array.color_main_array,
                R.string.config_colors)));
    }
}
