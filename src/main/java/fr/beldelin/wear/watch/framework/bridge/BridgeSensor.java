/*
 * Feeds one sensor widget: the constructor registers this listener, onSensorChanged keeps the
 * event's first value, getValues and getRatio read it, and stop unregisters.
 */
package fr.beldelin.wear.watch.framework.bridge;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import fr.beldelin.wear.watch.framework.PathGiver;

/**
 * Last value of one of the device's sensors (steps, heart rate), with its unit and, where a goal
 * is given, the gauge towards it. No sensor, no values.
 */
public class BridgeSensor extends BridgeData implements SensorEventListener {

    private final SensorManager mSensorManager;
    private final String mUnit;
    private final float mGoal;
    /**
     * -1 means no reading yet; without the sensor it stays so, giving null values and a ratio of
     * -1.
     */
    private float mValue = -1f;

    public BridgeSensor(final Context context, final PathGiver pathGiver, final int sensorType, final String unit, final float goal) {
        super(context, pathGiver);
        mUnit = unit;
        mGoal = goal;
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // With no sensor service or no sensor of this type, nothing is registered.
        final Sensor sensor = mSensorManager == null ? null : mSensorManager.getDefaultSensor(sensorType);
        if (sensor != null) {
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onSensorChanged(final SensorEvent event) {
        mValue = event.values[0];
    }

    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
    }

    @Override
    public Object[] getValues() {
        // Rounded to a whole number, e.g. 72.6 becomes 73, and paired with the unit for the type's
        // format.
        return mValue < 0 ? null : new Object[]{Math.round(mValue), mUnit};
    }

    @Override
    public float getRatio() {
        // Not capped at 1: 12000 steps against a 10000 goal give 1.2; a goal of 0 or less gives
        // -1.
        return mGoal > 0 && mValue >= 0 ? mValue / mGoal : -1f;
    }

    @Override
    public void stop() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }
}
