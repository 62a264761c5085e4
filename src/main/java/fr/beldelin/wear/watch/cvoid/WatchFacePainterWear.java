package fr.beldelin.wear.watch.cvoid;

import android.content.Context;

import fr.beldelin.wear.watch.common.WatchFacePainter;
import fr.beldelin.wear.watch.framework.PathGiver;
import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.framework.interactivearea.IInteractiveAreaUser;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaShortcut;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaWidget;
import fr.beldelin.wear.watch.frameworkwear.interactivearea.InteractiveAreaComplication;
import fr.beldelin.wear.watch.frameworkwear.interactivearea.InteractiveAreaShortcutWear;
import fr.beldelin.wear.watch.frameworkwear.interactivearea.InteractiveAreaWidgetWear;

/**
 * Wear-specific painter that builds the Wear flavours of complication, widget and shortcut areas;
 * the shared painter logic stays in the superclass.
 */
public class WatchFacePainterWear extends WatchFacePainter {

    public WatchFacePainterWear(final Context context, final IInteractiveAreaUser user, final PathGiver pathGiver, final BridgeConfig config) {
        // The trailing false is fixed here for every Wear painter; this subclass never passes
        // true.
        super(context, user, pathGiver, config, false);
    }

    /**
     * Factory hook for the superclass, so each complication area is built with this painter's
     * context and the given config key, default type and slot id.
     */
    @Override
    protected InteractiveAreaComplication newComplication(final IInteractiveAreaUser user, final String key, final int defaultType,
                                                          final int slotId, final PathGiver pathGiver) {
        return new InteractiveAreaComplication(mContext, user, key, defaultType, slotId, pathGiver);
    }

    /**
     * Returns the Wear widget type, so the areas the service later registers are Wear widgets.
     */
    @Override
    protected InteractiveAreaWidget newWidget(final IInteractiveAreaUser user, final String key, final int defaultType, final PathGiver pathGiver) {
        return new InteractiveAreaWidgetWear(mContext, user, key, defaultType, pathGiver);
    }

    /**
     * Shortcuts take no user or path giver, only the config key, its custom value key and a default type.
     */
    @Override
    protected InteractiveAreaShortcut newShortcut(final String key, final String valueKey, final int defaultType) {
        return new InteractiveAreaShortcutWear(mContext, key, valueKey, defaultType);
    }
}
