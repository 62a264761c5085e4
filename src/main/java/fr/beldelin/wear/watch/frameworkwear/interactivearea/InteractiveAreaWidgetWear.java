/*
 * Adds two widget types that read the watch's own sensors: type 7 reads the step counter with a
 * 10000 goal, and type 10 reads heart rate with a bpm unit and a goal of 0. Every other type goes
 * to the shared widget's bridges.
 */
package fr.beldelin.wear.watch.frameworkwear.interactivearea;

import android.content.Context;
import android.hardware.Sensor;

import fr.beldelin.wear.watch.framework.PathGiver;
import fr.beldelin.wear.watch.framework.bridge.BridgeData;
import fr.beldelin.wear.watch.framework.bridge.BridgeSensor;
import fr.beldelin.wear.watch.framework.interactivearea.IInteractiveAreaUser;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaWidget;

/**
 * The watch's widget: the shared types plus those fed by the watch's own sensors.
 */
public class InteractiveAreaWidgetWear extends InteractiveAreaWidget {

    public static final int TYPE_STEPS = 7;
    public static final int TYPE_HEART_RATE = 10;
    /**
     * Passed to the step bridge with the step counter; the heart-rate bridge gets 0 in the same
     * place.
     */
    private static final float STEPS_GOAL = 10000f;

    public InteractiveAreaWidgetWear(final Context context, final IInteractiveAreaUser user, final String key, final int defaultType,
                                     final PathGiver pathGiver) {
        super(context, user, key, defaultType, pathGiver);
    }

    @Override
    protected BridgeData createBridge(final int type) {
        switch (type) {
            case TYPE_STEPS:
                return new BridgeSensor(mContext, mPathGiver, Sensor.TYPE_STEP_COUNTER, "", STEPS_GOAL);
            case TYPE_HEART_RATE:
                return new BridgeSensor(mContext, mPathGiver, Sensor.TYPE_HEART_RATE, "bpm", 0f);
            default:
                return super.createBridge(type);
        }
    }
}
