/*
 * Joins two system callbacks. The telephony listener stores the latest call state in callState,
 * and the proximity listener acts only when a near reading arrives while that state is ringing.
 * Both listeners are registered in onCreate and removed in onDestroy. The prefs are read again on
 * every qualifying reading, so changing accept or reject takes effect without restarting the
 * service, and with neither flag set a wave does nothing.
 */
package com.melsano.air.call.manager.code;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

// Air Call: while it runs, a hand waved over the proximity sensor answers or rejects a ringing
// call, as isAcceptOn / isRejectOn in HomeActivity's prefs say.
public class RegisterListenerService extends Service implements SensorEventListener {
    SensorManager sensorManager;
    TelephonyManager telephonyManager;
    /**
     * Starts idle, so a wave before the first call-state callback does nothing.
     */
    int callState = TelephonyManager.CALL_STATE_IDLE;

    PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            callState = state;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),
                SensorManager.SENSOR_DELAY_NORMAL);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A reading that truncates to 0 is a hand near the sensor.
        if ((int) event.values[0] == 0 && callState == TelephonyManager.CALL_STATE_RINGING) {
            SharedPreferences settings = getSharedPreferences(HomeActivity.PREFS_NAME, Context.MODE_PRIVATE);
            TelecomManager telecomManager = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
            // Accept is checked first, so with both flags set the call is answered, not rejected.
            if (settings.getBoolean("isAcceptOn", false)) {
                telecomManager.acceptRingingCall();
            } else if (settings.getBoolean("isRejectOn", false)) {
                telecomManager.endCall();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onDestroy() {
        sensorManager.unregisterListener(this);
        // LISTEN_NONE cancels the call-state callbacks that onCreate asked for.
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
