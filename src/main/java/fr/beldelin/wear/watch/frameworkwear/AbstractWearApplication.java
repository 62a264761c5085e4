package fr.beldelin.wear.watch.frameworkwear;

import fr.beldelin.wear.watch.framework.AbstractApplication;

/**
 * Base of the watch application: what the shared Wear framework asks of each face.
 */
public abstract class AbstractWearApplication extends AbstractApplication {

    public static AbstractWearApplication getInstance() {
        // Throws ClassCastException if the application instance is an AbstractApplication but not
        // an AbstractWearApplication.
        return (AbstractWearApplication) AbstractApplication.getInstance();
    }

    public abstract String getCompanionCapability();

    public abstract Class<?> getWatchFaceClass();

    /**
     * Name handed to BridgeConfig by the watch face engine when it starts.
     */
    public abstract String getAppNameWF();

    /**
     * Config key whose colour is the face's colour (the Wear 1 colour page edits it).
     */
    public abstract String getConfigColor();
}
