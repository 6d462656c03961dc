/*
 * Detects shakes from the accelerometer. Samples closer than 70 ms to the last accepted one are
 * dropped. For each accepted sample, the change in acceleration since the previous sample is
 * turned into a speed-like value per millisecond. A shake fires onShake whenever that value
 * reaches the threshold. start registers with the sensor service and stop unregisters; stop must
 * be called to stop receiving events.
 */
package com.daldeto.paiyuanxian.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇监听：加速度传感器两次采样间的变化速度超过阈值即为一次摇动
 */
public class ShakeListener implements SensorEventListener {
	// 速度阈值
	private static final int SPEED_SHRESHOLD = 3000;
	// 两次检测的时间间隔（毫秒）
	private static final int UPTATE_INTERVAL_TIME = 70;

	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	private float lastX, lastY, lastZ;
	private long lastUpdateTime;

	public interface OnShakeListener {
		public void onShake();
	}

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	public void start() {
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// On devices without an accelerometer, nothing is registered and onShake never fires.
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// 采样时间（纳秒）换成毫秒
		long currentUpdateTime = event.timestamp / 1000000;
		long timeInterval = currentUpdateTime - lastUpdateTime;
		if (timeInterval < UPTATE_INTERVAL_TIME) {
			return;
		}
		lastUpdateTime = currentUpdateTime;
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		lastX = x;
		lastY = y;
		lastZ = z;
		// For example, a change of magnitude 25 over 80 ms gives 25 / 80 * 10000 = 3125, which is
		// at least 3000 and counts as a shake. The same change over 100 ms gives 2500 and does
		// not.
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
		// Fires again on every later sample that passes. Nothing here spaces out repeated shakes
		// beyond the 70 ms sampling.
		if (speed >= SPEED_SHRESHOLD && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
