package fr.beldelin.wear.watch.framework;

import android.content.Context;

/**
 * Gives the data-layer paths where the face and its widgets find their data: the config DataMap
 * and the items one side puts for the other ("weather", "phone", "watch").
 */
public class PathGiver {

    private final String mRoot;

    public PathGiver(final Context context) {
        final String name = context.getPackageName();
        // Root is "/" plus the last package segment. For example, a.b.cvoid gives /cvoid/config
        // and /cvoid/data/weather.
        mRoot = "/" + name.substring(name.lastIndexOf('.') + 1);
    }

    public String getConfigPath() {
        return mRoot + "/config";
    }

    public String getDataPath(final String item) {
        return mRoot + "/data/" + item;
    }
}
