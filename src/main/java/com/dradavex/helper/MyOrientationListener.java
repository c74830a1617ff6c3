/*
 * Tracks device tilt from the accelerometer and magnetometer to keep a portrait-or-landscape flag,
 * and lets up to two image buttons request landscape or portrait for the activity. The owner turns
 * sensor listening on with enableSensorOrientation and off with disableSensorOrientation. Each
 * sensor event stores its reading and reruns calculateOrientation, which picks an angle rule or a
 * raw-acceleration rule. Only the button clicks call setRequestedOrientation; the sensor path only
 * flips isPortraitMode, using the activity's current requested orientation as a guard.
 */
package com.dradavex.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ImageView;

public class MyOrientationListener implements SensorEventListener {

	private static final String TAG = MyOrientationListener.class.getSimpleName();
	private Activity mActivity;
	private ImageView ivButton1, ivButton2;
	private SensorManager mSensorManager;
	private int mOrientation;
	private Sensor[] mSensors;
	private float[] mAccelerometer = new float[3];
	private float[] mMagneticField = new float[3];
	/**
	 * Set by the buttons and by the tilt rules; each rule fires only while the flag is in the
	 * opposite state, so it toggles instead of re-setting the same value.
	 */
	private boolean isPortraitMode;

	public MyOrientationListener(Activity activity, ImageView iv1) {
		this(activity, iv1, null);
	}

	public MyOrientationListener(Activity activity, ImageView iv1,
			ImageView iv2) {
		this.mActivity = activity;
		mSensorManager = (SensorManager) mActivity
				.getSystemService(Context.SENSOR_SERVICE);
		if (iv1 != null) {
			this.ivButton1 = iv1;
			ivButton1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onLandscape();
				}
			});
		}
		if (iv2 != null) {
			this.ivButton2 = iv2;
			ivButton2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onPortrait();
				}
			});
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			mAccelerometer = event.values;
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			mMagneticField = event.values;
			break;
		}
		// Runs after every event of either type, pairing the newest value of one sensor with the
		// last stored value of the other.
		calculateOrientation();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private void onLandscape() {
		mActivity
				.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);// 沉浸式横屏
		isPortraitMode = false;
	}

	private void onPortrait() {
		mActivity
				.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);// 沉浸式竖屏
		isPortraitMode = true;
	}

	/**
	 * Registers only once, since a non-null mSensors means listening is already on;
	 * getDefaultSensor may return null for a missing magnetometer, which later selects the
	 * accelerometer-only rule.
	 */
	public void enableSensorOrientation() {
		if (mSensors == null) {
			mOrientation = mActivity.getRequestedOrientation();
			mSensors = new Sensor[2];
			mSensors[0] = mSensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			mSensors[1] = mSensorManager
					.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			mSensorManager.registerListener(this, mSensors[0],
					SensorManager.SENSOR_DELAY_NORMAL);// 加速度传感器
			mSensorManager.registerListener(this, mSensors[1],
					SensorManager.SENSOR_DELAY_NORMAL);// 磁场传感器
		}
	}

	/**
	 * Clearing mSensors makes later calculateOrientation calls do nothing and lets
	 * enableSensorOrientation register again.
	 */
	public void disableSensorOrientation() {
		if (mSensors != null) {
			mSensorManager.unregisterListener(this, mSensors[0]);
			mSensorManager.unregisterListener(this, mSensors[1]);
			mSensors = null;
		}
	}

	private void calculateOrientation() {
		float[] values = new float[3];
		float[] R = new float[9];
		// getRotationMatrix builds R from gravity and field, and getOrientation turns it into
		// azimuth, pitch and roll in radians in values[0..2].
		SensorManager.getRotationMatrix(R, null, mAccelerometer, mMagneticField);// 填充R
		SensorManager.getOrientation(R, values);// 具体解析
		if (mSensors != null) {
			// 没有磁场传感器时只按加速度计算
			if (mSensors[1] == null)
				calculateByAccelerometer(mAccelerometer);
			else
				calculateByOrientation(values);
		}
	}

	/**
	 * Works on raw acceleration: y near zero (-2 to 2) with x negative or positive clears the
	 * flag, and y between 4 and 10 in either sign sets it. For example, x=-9.5 and y=0.5 with the
	 * flag true and a requested orientation other than LANDSCAPE clear the flag.
	 */
	private void calculateByAccelerometer(float[] values) {
		int orientation = mActivity.getRequestedOrientation();
		if (((-2 < values[1] && values[1] <= 2) && values[0] < 0)
				&& orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				&& isPortraitMode) {
			isPortraitMode = false;
		} else if ((4 < values[1] && values[1] < 10)
				&& orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				&& !isPortraitMode) {
			isPortraitMode = true;
		} else if ((-10 < values[1] && values[1] < -4)
				&& orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				&& !isPortraitMode) {
			isPortraitMode = true;
		}
		if ((-2 < values[1] && values[1] <= 2) && values[0] > 0
				&& orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				&& isPortraitMode) {
			isPortraitMode = false;
		}
	}

	/**
	 * Converts the radians to degrees in place, then uses wider bands. Pitch 5 with roll -55, the
	 * flag true and a requested orientation other than LANDSCAPE clear the flag; pitch 60 with the
	 * flag false and a requested orientation other than PORTRAIT sets it.
	 */
	private void calculateByOrientation(float[] values) {
		// 现将values转换为角度
		values[0] = (float) Math.toDegrees(values[0]);
		values[1] = (float) Math.toDegrees(values[1]);
		values[2] = (float) Math.toDegrees(values[2]);
		int orientation = mActivity.getRequestedOrientation();
		if ((-10 < values[1] && values[1] <= 10) && values[2] < -40
				&& orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				&& isPortraitMode) {
			isPortraitMode = false;
		} else if ((40 < values[1] && values[1] < 90)
				&& orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				&& !isPortraitMode) {
			isPortraitMode = true;
		} else if ((-90 < values[1] && values[1] < -40)
				&& orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				&& !isPortraitMode) {
			isPortraitMode = true;
		} else if ((-10 < values[1] && values[1] <= 10) && values[2] > 40
				&& orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
				&& isPortraitMode) {
			isPortraitMode = false;
		}

	}
}
