/*
 * Listens to the accelerometer once start has registered it and counts readings whose acceleration
 * is above 13 m/s² inside a half-second window. The fourth such reading in one window calls
 * hearShake and opens a one-second quiet period. All timing uses sensor event timestamps in
 * nanoseconds.
 */
package com.lorlenor.android.owner.ui.widget;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇检测：0.5 秒内有足够多次明显加速即视为摇动，之后静默 1 秒
 */
public class ShakeDetector implements SensorEventListener {

    public interface Listener {
        void hearShake();
    }

    private static final float THRESHOLD = 13f;
    private static final long WINDOW_NS = 500000000L;
    private static final int MIN_HITS = 4;

    private final Listener listener;
    private long windowStart;
    private long quietUntil;
    private int hits;

    public ShakeDetector(Listener listener) {
        this.listener = listener;
    }

    public boolean start(SensorManager sensorManager) {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Returns false when there is no accelerometer or when registration fails, so the caller
        // can tell whether shakes will be reported.
        return sensor != null && sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.timestamp < quietUntil) {
            return;
        }
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // The window restarts at the first reading more than 0.5 s after windowStart, and any hits
        // counted before are dropped.
        if (event.timestamp - windowStart > WINDOW_NS) {
            windowStart = event.timestamp;
            hits = 0;
        }
        // The magnitude includes gravity, about 9.8 at rest, so only real movement crosses 13.
        // Because && short-circuits, hits only grows for readings above the threshold.
        if (Math.sqrt(x * x + y * y + z * z) > THRESHOLD && ++hits >= MIN_HITS) {
            hits = 0;
            // 2 * WINDOW_NS is one second, and readings before quietUntil are dropped at the top
            // of onSensorChanged.
            quietUntil = event.timestamp + 2 * WINDOW_NS;
            listener.hearShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
