package fr.beldelin.wear.watch.framework.interactivearea;

/**
 * What hosts the interactive areas: the watch face engine (or the phone widget view).
 */
public interface IInteractiveAreaUser {

    /** Builds the system style again, since what the areas show changed. */
    void computeWatchFaceStyle();
}
