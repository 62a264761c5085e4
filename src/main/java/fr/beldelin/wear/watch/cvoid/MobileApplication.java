package fr.beldelin.wear.watch.cvoid;

import fr.beldelin.wear.watch.cvoid.settings.MainSettingsActivity;
import fr.beldelin.wear.watch.frameworkmobile.AbstractMobileApplication;

/**
 * The phone program's application; its configuration screen is the face's settings menu.
 */
public class MobileApplication extends AbstractMobileApplication {

    /**
     * Configuration is handled by the same main settings activity that the face uses.
     */
    @Override
    public Class<?> getConfigClass() {
        return MainSettingsActivity.class;
    }

    /**
     * This returns a drawable resource id, not a bitmap.
     */
    @Override
    public int getPreviewIcon() {
        return R.drawable.widget_preview;
    }
}
