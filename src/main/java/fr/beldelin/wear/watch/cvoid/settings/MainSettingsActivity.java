/*
 * Builds the main settings menu as an ordered list of entries, each pairing a screen's activity
 * class with an icon and a label. The list takes one of three shapes: three entries when mIsWear2
 * is false, ten when it is true and mIsIphone is set, and thirteen otherwise. Premium access never
 * adds or removes entries; it only swaps the label of the background, widgets, shortcuts and
 * interactivity entries for their premium variant.
 */
package fr.beldelin.wear.watch.cvoid.settings;

import fr.beldelin.wear.watch.common.WatchFaceConfig;
import fr.beldelin.wear.watch.cvoid.R;
import fr.beldelin.wear.watch.frameworkwear.activity.CompanionCheckActivity;
import fr.beldelin.wear.watch.frameworkwear.activity.CompanionRateActivity;
import fr.beldelin.wear.watch.frameworkwear.activity.CompanionVersionActivity;
import fr.beldelin.wear.watch.frameworkwear.activity.CompanionWFActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractMainSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.SettingsOldColorActivity;

public class MainSettingsActivity extends AbstractMainSettingsActivity {

    @Override
    protected String getInAppPurchasePublicKey() {
        // The purchase key is the three WatchFaceConfig parts joined in this order; any other
        // order yields a different string.
        return WatchFaceConfig.base64EncodedPublicKey1 + WatchFaceConfig.base64EncodedPublicKey2 + WatchFaceConfig.base64EncodedPublicKey3;
    }

    @Override
    protected void initializeElements() {

        // Clearing first lets this method run again without duplicating entries.
        mElements.clear();

        if (!mIsWear2) {
            // Without Wear 2 the colors entry opens the older color screen instead of
            // SettingsDisplayActivity, and only a companion check entry and a version entry
            // follow.
            mElements.add(new MainSettingsElement(SettingsOldColorActivity.class, R.drawable.config_colors, R.string.config_colors));
            mElements.add(new MainSettingsElement(CompanionCheckActivity.class, R.drawable.config_more, R.string.config_settings));
            mElements.add(new MainSettingsElement(CompanionVersionActivity.class, R.drawable.config_version, R.string.config_version));
        } else {
            // Read once, so every label in this pass reflects the same premium state.
            final boolean canAccessPrem = canAccessPremiumSettings();
            if (mIsIphone) {
                // The iPhone list drops the refresh, units and companion check entries of the
                // other Wear 2 list; the remaining entries keep the same relative order.
                mElements.add(new MainSettingsElement(SettingsDisplayActivity.class, R.drawable.config_colors, R.string.config_colors));
                // Example: with premium access this entry shows config_background_prem, without it
                // config_background; the target activity is the same either way.
                mElements.add(new MainSettingsElement(SettingsBackgroundActivity.class, R.drawable.config_bg, (canAccessPrem ? R.string.config_background_prem : R.string.config_background)));
                mElements.add(new MainSettingsElement(SettingsWidgetActivity.class, R.drawable.config_widgets, (canAccessPrem ? R.string.config_widgets_prem : R.string.config_widgets)));
                mElements.add(new MainSettingsElement(SettingsShortcutActivity.class, R.drawable.config_shortcuts, (canAccessPrem ? R.string.config_shortcuts_prem : R.string.config_shortcuts)));
                mElements.add(new MainSettingsElement(SettingsAmbientActivity.class, R.drawable.config_ambient, R.string.config_ambient));
                mElements.add(new MainSettingsElement(SettingsGeneralActivity.class, R.drawable.config_settings, R.string.config_general));
                mElements.add(new MainSettingsElement(SettingsInteractivityActivity.class, R.drawable.config_interactivity, (canAccessPrem ? R.string.config_interactivity_prem : R.string.config_interactivity)));
                mElements.add(new MainSettingsElement(CompanionWFActivity.class, R.drawable.config_wf, R.string.config_wf));
                mElements.add(new MainSettingsElement(CompanionRateActivity.class, R.drawable.config_rate, R.string.config_rate));
                // The version entry closes every list, including the pre-Wear 2 one.
                mElements.add(new MainSettingsElement(CompanionVersionActivity.class, R.drawable.config_version, R.string.config_version));
            } else {
                mElements.add(new MainSettingsElement(SettingsDisplayActivity.class, R.drawable.config_colors, R.string.config_colors));
                mElements.add(new MainSettingsElement(SettingsBackgroundActivity.class, R.drawable.config_bg, (canAccessPrem ? R.string.config_background_prem : R.string.config_background)));
                mElements.add(new MainSettingsElement(SettingsWidgetActivity.class, R.drawable.config_widgets, (canAccessPrem ? R.string.config_widgets_prem : R.string.config_widgets)));
                mElements.add(new MainSettingsElement(SettingsShortcutActivity.class, R.drawable.config_shortcuts, (canAccessPrem ? R.string.config_shortcuts_prem : R.string.config_shortcuts)));
                // The refresh and units screens appear only in this branch.
                mElements.add(new MainSettingsElement(SettingsRefreshActivity.class, R.drawable.config_refresh, R.string.config_refresh));
                mElements.add(new MainSettingsElement(SettingsUnitsActivity.class, R.drawable.config_units, R.string.config_units));
                mElements.add(new MainSettingsElement(SettingsAmbientActivity.class, R.drawable.config_ambient, R.string.config_ambient));
                mElements.add(new MainSettingsElement(SettingsGeneralActivity.class, R.drawable.config_settings, R.string.config_general));
                mElements.add(new MainSettingsElement(SettingsInteractivityActivity.class, R.drawable.config_interactivity, (canAccessPrem ? R.string.config_interactivity_prem : R.string.config_interactivity)));
                // Companion check appears here and in the pre-Wear 2 list, but not in the iPhone
                // list.
                mElements.add(new MainSettingsElement(CompanionCheckActivity.class, R.drawable.config_more, R.string.config_settings));
                mElements.add(new MainSettingsElement(CompanionWFActivity.class, R.drawable.config_wf, R.string.config_wf));
                mElements.add(new MainSettingsElement(CompanionRateActivity.class, R.drawable.config_rate, R.string.config_rate));
                mElements.add(new MainSettingsElement(CompanionVersionActivity.class, R.drawable.config_version, R.string.config_version));
            }
        }
    }
}
