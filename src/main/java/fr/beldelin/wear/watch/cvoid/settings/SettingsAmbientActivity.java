/*
 * Once the config is fetched, lists the ambient-mode options, each item built from config, its key
 * and a fallback value, and passes the list to setData.
 */
package fr.beldelin.wear.watch.cvoid.settings;

import android.graphics.Color;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.cvoid.R;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractMainSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.ConfigData;

import java.util.ArrayList;

public class SettingsAmbientActivity extends AbstractSettingsActivity {

    @Override
    protected void onFetched(final DataMap config) {
        final ArrayList<ConfigData.ConfigItemType> data = new ArrayList<>();
        // Premium access gates only AMBIENT_FULL and AMBIENT_KEEP; every other item gets true as
        // its first argument.
        final boolean canPrem = AbstractMainSettingsActivity.canAccessPremiumSettings();
        // Spinner default is 0; -1 stands where SettingsBackgroundActivity passes a second array
        // resource.
        data.add(new ConfigData.SpinnerConfigItem(canPrem, "AMBIENT_FULL", config, 0,
                R.string.ambientFull, R.array.ambientFull_arrays, -1));
        // Helper items carry an empty key and only a description, and sit right after the item
        // they explain.
        data.add(new ConfigData.InnerHelperConfigItem("", config, R.string.ambientFullDesc));
        data.add(new ConfigData.ColorConfigItem(true, "AMBIENT_LUMINOSITY", config, Color.WHITE, R.array.color_ambient_array, R.string.ambientColor));
        data.add(new ConfigData.InnerHelperConfigItem("", config, R.string.ambientColorDesc));
        // Ambient switches default to 1, except BURNPROTECT and AMBIENT_KEEP, which default to 0.
        data.add(new ConfigData.SwitchConfigItem(true, "AMBIENT_DECO", config, 1, R.string.ambientDeco));
        data.add(new ConfigData.SwitchConfigItem(true, "NEEDLESAMB", config, 1, R.string.needlesamb));
        data.add(new ConfigData.SwitchConfigItem(true, "DIGITALAMB", config, 1, R.string.digitalamb));
        data.add(new ConfigData.SwitchConfigItem(true, "BATTERYAMB", config, 1, R.string.batteryamb));
        data.add(new ConfigData.SwitchConfigItem(true, "DATEAMB", config, 1, R.string.dateamb));
        data.add(new ConfigData.SwitchConfigItem(true, "BURNPROTECT", config, 0, R.string.ambientProtect));
        data.add(new ConfigData.InnerHelperConfigItem("", config, R.string.ambientProtectDesc));
        data.add(new ConfigData.SwitchConfigItem(canPrem, "AMBIENT_KEEP", config, 0, R.string.ambientKeep));
        data.add(new ConfigData.InnerHelperConfigItem("", config, R.string.ambientKeepDesc));
        setData(data);
    }
}
