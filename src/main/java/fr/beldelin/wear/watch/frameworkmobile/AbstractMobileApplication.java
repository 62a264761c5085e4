package fr.beldelin.wear.watch.frameworkmobile;

import fr.beldelin.wear.watch.framework.AbstractApplication;

/**
 * Base of the phone application: its configuration screen and the widget's preview icon.
 */
public abstract class AbstractMobileApplication extends AbstractApplication {

    public static AbstractMobileApplication getInstance() {
        return (AbstractMobileApplication) AbstractApplication.getInstance();
    }

    /** Activity that the carousel's end and a tap on the widget open. */
    public abstract Class<?> getConfigClass();

    /** Drawable shown by the widget before its first drawing. */
    public abstract int getPreviewIcon();

    @Override
    public String getAppName() {
        return getString(R.string.app_name);
    }
}
