/*
 * Gives the shared wear application base this face's companion capability, its app names read from
 * string resources, WatchFaceService as the face class, and the config key that holds its color.
 */
package fr.beldelin.wear.watch.cvoid;

import fr.beldelin.wear.watch.frameworkwear.AbstractWearApplication;

public class WearApplication extends AbstractWearApplication {

    @Override
    public String getCompanionCapability() {
        return getResources().getString(R.string.capabilityCompanion);
    }

    @Override
    public Class<?> getWatchFaceClass() {
        return WatchFaceService.class;
    }

    @Override
    public String getAppName() {
        return getResources().getString(R.string.app_name);
    }

    @Override
    public String getAppNameWF() {
        return getResources().getString(R.string.app_name_wf);
    }

    @Override
    public String getConfigColor() {
        return "ELEMENTS_COLOR";
    }
}
