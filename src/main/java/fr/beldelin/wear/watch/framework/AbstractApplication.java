package fr.beldelin.wear.watch.framework;

import android.app.Application;

import fr.beldelin.wear.watch.framework.utils.Logger;

/**
 * Base of the watch and phone applications: the running instance and the store address.
 */
public abstract class AbstractApplication extends Application {

    /**
     * Set in onCreate, so it is null before the application has been created.
     */
    private static AbstractApplication sInstance;

    public static AbstractApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        Logger.activateStack(this);
    }

    public String getPlayStoreUri() {
        return "market://details?id=" + getPackageName();
    }

    /**
     * Last segment of the package name, e.g. "cvoid"; names the data-layer paths and the widget
     * actions.
     */
    public String getShortPackageName() {
        final String name = getPackageName();
        // With no dot, lastIndexOf gives -1 and the whole name is kept.
        return name.substring(name.lastIndexOf('.') + 1);
    }

    public abstract String getAppName();
}
