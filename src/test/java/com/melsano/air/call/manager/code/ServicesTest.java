/*
 * Follows both sensor services from the home-screen toggle to the system call they make. A custom
 * TelecomManager shadow counts accept and end calls in static fields, which are reset before each
 * test. Proximity readings are pushed through the shadow SensorManager to every registered
 * listener. The call state is set on the shadow TelephonyManager so that the service's phone-state
 * listener sees it. Each service is created by Robolectric from the intent its toggle started.
 */
package com.melsano.air.call.manager.code;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.melsano.air.call.manager.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTelecomManager;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServicesTest.RecordingTelecomManager.class)
public class ServicesTest {
    /** Robolectric's own shadow records neither call. */
    @Implements(TelecomManager.class)
    public static class RecordingTelecomManager extends ShadowTelecomManager {
        /**
         * These counters are static and outlive a single test, so setUp sets them back to zero.
         */
        static int accepted;
        static int ended;

        @Implementation
        @Override
        protected void acceptRingingCall() {
            accepted++;
        }

        @Implementation
        @Override
        public boolean endCall() {
            ended++;
            return true;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("Air_Call", Context.MODE_PRIVATE);
    private final SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    private Sensor proximity;

    @Before
    public void setUp() {
        RecordingTelecomManager.accepted = 0;
        RecordingTelecomManager.ended = 0;
        // A fresh proximity sensor is added for each test, so getDefaultSensor finds one when a
        // service registers.
        proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(sensorManager).addSensor(proximity);
    }

    private void wave(float distance) {
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] {distance}).build());
    }

    private void ring(int state) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, "5550100");
        // Idling runs any posted callbacks, so callState is updated before the next wave.
        shadowOf(getMainLooper()).idle();
    }

    /** Toggles the button on from the home screen, checks the saved flag and creates the started service. */
    private HomeActivity toggleOnStarts(int toggleId, String flag, Class<? extends Service> service) {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(toggleId).performClick();
        assertTrue(prefs.getBoolean(flag, false));
        // Robolectric records startService without running it; the service is then created by hand
        // from that same intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), started.getComponent().getClassName());
        // create() runs onCreate, which is where the services register their listeners.
        Robolectric.buildService(service, started).create();
        return home;
    }

    /** Toggles a running service's button off and returns the service that was stopped. */
    private String toggleOffStops(HomeActivity home, int toggleId, Class<?> service) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, service);
        // The service is reported as running before the click, and switching the toggle off is
        // then expected to issue a stop for it.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
        home.findViewById(toggleId).performClick();
        return shadowOf(app).getNextStoppedService().getComponent().getClassName();
    }

    @Test
    public void airCallToggleStartsServiceThatAnswersRingingCallOnWave() {
        HomeActivity home = toggleOnStarts(R.id.sensorToggleButton, "isSensorOn", RegisterListenerService.class);

        // A near reading while idle: callState is not ringing, so nothing is accepted.
        wave(0f);
        assertEquals(0, RecordingTelecomManager.accepted);
        ring(TelephonyManager.CALL_STATE_RINGING);
        wave(0f);
        assertEquals(1, RecordingTelecomManager.accepted);
        assertEquals(0, RecordingTelecomManager.ended);

        assertEquals(RegisterListenerService.class.getName(), toggleOffStops(home, R.id.sensorToggleButton, RegisterListenerService.class));
        assertFalse(prefs.getBoolean("isSensorOn", true));
    }

    @Test
    public void airCallRejectsRingingCallWhenRejectIsOn() {
        // Both flags are written, because accept is checked first and would win if it were set.
        prefs.edit().putBoolean("isAcceptOn", false).putBoolean("isRejectOn", true).commit();
        // Created without an intent or a home screen; onCreate alone registers everything the
        // service needs.
        Robolectric.buildService(RegisterListenerService.class).create();
        ring(TelephonyManager.CALL_STATE_RINGING);
        wave(0f);
        assertEquals(1, RecordingTelecomManager.ended);
        assertEquals(0, RecordingTelecomManager.accepted);
    }

    @Test
    public void musicToggleStartsServiceThatSkipsTrackOnNearWaveOnly() {
        HomeActivity home = toggleOnStarts(R.id.musicToggleButton, "isMusicSensorOn", MService.class);

        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // 5 truncates to 5, not 0, so this far reading sends no key.
        wave(5f);
        assertTrue(shadowOf(audioManager).getDispatchedMediaKeyEvents().isEmpty());
        wave(0f);
        // Two events: the down and the up of one next-track press.
        assertEquals(2, shadowOf(audioManager).getDispatchedMediaKeyEvents().size());
        for (KeyEvent key : shadowOf(audioManager).getDispatchedMediaKeyEvents()) {
            assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, key.getKeyCode());
        }

        // A second home screen, with isMusicSensorOn still saved as true, starts MService again on
        // its own.
        Robolectric.setupActivity(HomeActivity.class);
        assertEquals(MService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        assertEquals(MService.class.getName(), toggleOffStops(home, R.id.musicToggleButton, MService.class));
        assertFalse(prefs.getBoolean("isMusicSensorOn", true));
    }
}
