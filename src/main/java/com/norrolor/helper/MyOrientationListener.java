/*
 * Uses the accelerometer and magnetometer to keep a portrait-or-landscape flag up to date, and two
 * optional buttons let the user lock the activity to landscape or to portrait.
 * enableSensorOrientation registers this listener for both sensors. Each reading reaches
 * onSensorChanged, which stores the newest values and runs calculateOrientation. That method uses
 * pitch and roll angles when a magnetometer exists and raw accelerometer axes when it does not.
 * The button handlers and both strategies share isPortraitMode, and after disableSensorOrientation
 * any late readings are ignored.
 */
package com.norrolor.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ImageView;

/**
 * 屏幕方向传感器监听，根据加速计和地磁传感器判断横竖屏。
 */

public class MyOrientationListener implements SensorEventListener {

    private static final String TAG = MyOrientationListener.class.getSimpleName();
    //保存加速数据的数组
    private float[] mAccelerometer = new float[3];
    //保存地磁数据的数组
    private float[] mMagneticField = new float[3];
    //系统感应器变量
    private SensorManager mSensorManager;
    //当前绑定的Activity
    private Activity mActivity;
    //当为竖屏的时候
    private boolean isPortraitMode;
    //当前屏幕的方向
    private int mOrientation;

    private ImageView ivButton1, ivButton2;

    //可用的感应器变量列表
    private Sensor[] mSensors;


    /**
     * Either button may be null and is then neither stored nor wired. A click on the first locks
     * the activity to landscape and a click on the second locks it to portrait.
     */
    public MyOrientationListener(Activity activity, ImageView ivButton1, ImageView ivButton2) {
        mActivity = activity;
        mSensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
        if (ivButton1 != null) {
            this.ivButton1 = ivButton1;
            this.ivButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLandscape();
                }
            });
        }

        if (ivButton2 != null) {
            this.ivButton2 = ivButton2;
            this.ivButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPortrait();
                }
            });
        }
    }

    /**
     * Builds the listener with only a landscape button.
     */
    public MyOrientationListener(Activity activity, ImageView ivButton1) {
        this(activity, ivButton1, null);
    }

    /**
     * 当传感器的状态改变的时候
     *
     * @param event 传感器事件
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                // Only the values array of the newest event for each sensor type is kept, by
                // reference. Every event, of either type, triggers a recalculation from both
                // stored arrays.
                mAccelerometer = event.values;
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                mMagneticField = event.values;
                break;
            default:
        }
        //调用计算方向
        calculateOrientation();

    }

    /***
     * 当传感器的精度改变的时候，目前不做处理
     *
     * @param sensor 传感器
     * @param accuracy 精度
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {


    }

    private void onLandscape() {
        // SENSOR_LANDSCAPE lets the sensor choose between the two landscape directions. The flag
        // records the choice, so the sensor strategies leave it alone until a reading points the
        // other way.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        isPortraitMode = false;
    }

    private void onPortrait() {
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        isPortraitMode = true;
    }

    /**
     * 启用感应器监听变化
     */
    public void enableSensorOrientation() {


        // Enabling again is a no-op while the sensors are registered. The requested orientation is
        // captured on each call that registers them.
        if (mSensors == null) {
            mOrientation = mActivity.getRequestedOrientation();
            mSensors = new Sensor[2];
            // mSensors doubles as the registered flag, and enable, disable and
            // calculateOrientation each test it for null. getDefaultSensor leaves slot 1 null on a
            // device without a magnetometer.
            mSensors[0] = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mSensors[1] = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

            mSensorManager.registerListener(this, mSensors[0], SensorManager.SENSOR_DELAY_NORMAL);
            mSensorManager.registerListener(this, mSensors[1], SensorManager.SENSOR_DELAY_NORMAL);

        }
    }

    /**
     * 解绑感应器
     */
    public void disableSensorOrientation() {
        // Clearing mSensors lets a later enable register again and makes calculateOrientation drop
        // readings that are still in flight.
        if (mSensors != null) {
            mSensorManager.unregisterListener(this, mSensors[0]);
            mSensorManager.unregisterListener(this, mSensors[1]);
            mSensors = null;
        }
    }

    //计算当前方向
    private void calculateOrientation() {
        // r receives the 3x3 rotation matrix and temp receives azimuth, pitch and roll in radians.
        // The inclination matrix is not needed, so null is passed for it.
        float[] temp = new float[3];
        float[] r = new float[9];

        //第一步，确定方向
        SensorManager.getRotationMatrix(r, null, mAccelerometer, mMagneticField);
        //用于确定设备围绕三个轴的相对位置的实用函数
        SensorManager.getOrientation(r, temp);

        // With no magnetometer, only the accelerometer axes are used and the computed angles are
        // ignored.
        if (mSensors != null) {
            if (mSensors[1] == null) {
                calculateByAccelerometer(mAccelerometer);
            } else {
                calculateByOrientation(temp);
            }
        }
    }

    //通过加速计计算方向
    private void calculateByAccelerometer(float[] accelerometer) {
        // isPortraitMode starts false, so landscape readings change nothing until a button press
        // or a portrait reading has set it. The requested orientation lets a branch return early
        // when the activity is already locked to the target orientation.
        int currentOrientation = mActivity.getRequestedOrientation();

        //竖屏改成横屏的时候
        if (-2f < accelerometer[1] && accelerometer[1] <= 2f && accelerometer[0] < 0) {
            // Gravity on y within ±2 with negative x means the device lies on its side. For
            // example, x = -9.5 and y = 0.5 select this branch, which clears the flag if it was
            // portrait and the activity isn't locked to landscape.
            if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || !isPortraitMode) {
                return;
            }
            isPortraitMode = false;

        } else if (4f < accelerometer[1] && accelerometer[1] < 10f) {
            // A y value between 4 and 10 (upright), or between -10 and -4 in the next branch
            // (upside down), means portrait. A y value between 2 and 4 in magnitude matches no
            // branch and leaves the flag as it was.
            if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || isPortraitMode) {
                return;
            }
            isPortraitMode = true;
        } else if (-10 < accelerometer[1] && accelerometer[1] < -4f) {

            if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || isPortraitMode) {
                return;
            }
            isPortraitMode = true;

        } else if (-2f < accelerometer[1] && accelerometer[1] <= 2f && accelerometer[0] > 0) {
            if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || !isPortraitMode) {
                return;
            }
            isPortraitMode = false;
        }
    }

    private void calculateByOrientation(float[] orientation) {
        // getOrientation yields radians, so the angles are converted in place to make the
        // thresholds below degrees. For example, a pitch of 0.87 rad becomes about 50° and lands
        // in the portrait branch.
        orientation[0] = (float) Math.toDegrees(orientation[0]);
        orientation[1] = (float) Math.toDegrees(orientation[1]);
        orientation[2] = (float) Math.toDegrees(orientation[2]);

        int currentOrientation = mActivity.getRequestedOrientation();

        // A pitch within ±10° with roll below -40°, or above +40° in the last branch, means
        // landscape. A pitch between 40° and 90° in either direction means portrait, and any other
        // angle keeps the flag.
        if (-10f < orientation[1] && orientation[1] <= 10f && orientation[2] < -40f) {
            if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || !isPortraitMode) {
                return;
            }
            isPortraitMode = false;
        } else if (40f < orientation[1] && orientation[1] < 90f) {
            if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || isPortraitMode) {
                return;
            }
            isPortraitMode = true;
        } else if (-90f < orientation[1] && orientation[1] < -40f) {
            if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || isPortraitMode) {
                return;
            }
            isPortraitMode = true;
        } else if (-10f < orientation[1] && orientation[1] <= 10f && orientation[2] > 40f) {
            // Unlike the first landscape branch, this one compares against REVERSE_LANDSCAPE
            // before clearing the flag.
            if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE || !isPortraitMode) {
                return;
            }
            isPortraitMode = false;
        }
    }
}
