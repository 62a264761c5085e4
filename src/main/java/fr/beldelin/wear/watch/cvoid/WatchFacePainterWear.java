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
     * context and the given bridge key, index and default index.
     */
    @Override
    protected InteractiveAreaComplication newComplication(final IInteractiveAreaUser user, final String BRIDGE, final int index,
                                                          final int defIndex, final PathGiver pathGiver) {
        return new InteractiveAreaComplication(mContext, user, BRIDGE, index, defIndex, pathGiver);
    }

    /**
     * Returns the Wear widget type, so the areas the service later registers are Wear widgets.
     */
    @Override
    protected InteractiveAreaWidget newWidget(final IInteractiveAreaUser user, final String BRIDGE, final int index, final PathGiver pathGiver) {
        return new InteractiveAreaWidgetWear(mContext, user, BRIDGE, index, pathGiver);
    }

    /**
     * Shortcuts take no user or path giver, only the bridge key, its hide key and a default index.
     */
    @Override
    protected InteractiveAreaShortcut newShortcut(final String BRIDGE, final String BRIDGE_HIDE, final int defIndex) {
        return new InteractiveAreaShortcutWear(mContext, BRIDGE, BRIDGE_HIDE, defIndex);
    }
}
