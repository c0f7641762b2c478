/*
 * Drives HomeActivity and MySettings end to end under Robolectric. Each test builds the activity,
 * clicks real views, then inspects the shown dialogs, toasts, started intents and the prefs both
 * activities share. Timed behaviour is checked by advancing the main looper's clock instead of
 * waiting. MySettings is built from the intent HomeActivity actually started, so the wiring
 * between the two screens is covered as well.
 */
package com.melsano.air.call.manager.code;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.melsano.air.call.manager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * The same prefs file that HomeActivity and MySettings use; Robolectric gives each test fresh
     * preferences, so every test starts from the defaults.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Air_Call", Context.MODE_PRIVATE);

    @Test
    public void homeScreenShowsSavedToggleStatesInBundledFont() {
        // Written before setup so that onCreate finds these states when it sets the toggles.
        prefs.edit().putBoolean("isSensorOn", true).putBoolean("isMusicSensorOn", false).commit();
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        ToggleButton sensorToggle = home.findViewById(R.id.sensorToggleButton);
        assertTrue(sensorToggle.isChecked());
        assertFalse(((ToggleButton) home.findViewById(R.id.musicToggleButton)).isChecked());
        assertNotEquals(Typeface.DEFAULT, sensorToggle.getTypeface());
    }

    @Test
    public void helpRowOpensDialogThatCloseDismisses() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.helpLinearLayout).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        help.findViewById(R.id.btn_close).performClick();
        assertFalse(help.isShowing());
    }

    @Test
    public void ratePromptOkClearsFlagAndOpensStore() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        AlertDialog prompt = pressBackForRatePrompt(home);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's effects may be posted; idling the main looper lets them run before the
        // checks.
        shadowOf(getMainLooper()).idle();
        // The rate flag lives in a separate file, PREFERENCE, and is read with default true, so
        // reading false proves the click wrote it.
        assertFalse(home.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getBoolean("isFirstRun", true));
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
        assertTrue(home.isFinishing());
    }

    @Test
    public void ratePromptRemindLaterClosesAndKeepsFlag() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        pressBackForRatePrompt(home).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // This reads true whether the flag is absent or set, so it only shows that remind-later
        // did not clear it.
        assertTrue(home.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getBoolean("isFirstRun", true));
        assertTrue(home.isFinishing());
    }

    private AlertDialog pressBackForRatePrompt(HomeActivity home) {
        // Back is expected to show the rate prompt, not to close the screen at once.
        home.onBackPressed();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // The prompt is identified by its title in appcompat's alertTitle view, because the latest
        // dialog could be any dialog.
        assertEquals("Rate App", ((TextView) prompt.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        return prompt;
    }

    @Test
    public void antiTheftNoticeButtonRunsCountdownDialogToTheEnd() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.antiTheftToggleButton).performClick();
        assertTrue(prefs.getBoolean("isSirenOn", false));
        Dialog notice = ShadowDialog.getLatestDialog();
        Button noticeButton = notice.findViewById(R.id.saveButton);
        assertEquals("Default password is 1234", noticeButton.getText().toString());
        noticeButton.performClick();
        assertFalse(notice.isShowing());
        Dialog countdown = ShadowDialog.getLatestDialog();
        assertTrue(countdown.isShowing());
        TextView timer = countdown.findViewById(R.id.timerTextView);
        // The first tick is posted, so one idle is needed; 10 is the Timer default of 10000 ms
        // shown in seconds.
        shadowOf(getMainLooper()).idle();
        assertEquals("10", timer.getText().toString().trim());
        // Eleven seconds of looper time carry the ten-second count past zero: the text ends on
        // Time's up! and the dialog closes.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("Time's up!", timer.getText().toString());
        assertFalse(countdown.isShowing());
    }

    @Test
    public void backOnNoticeRunsCountdownWithoutDialog() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.antiTheftToggleButton).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        notice.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(notice.isShowing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11));
        // The latest dialog is still the notice after 11 seconds, so backing out never showed the
        // countdown dialog.
        assertEquals(notice, ShadowDialog.getLatestDialog());
    }

    @Test
    public void settingsSaveIsReadBackByAntiTheft() {
        // A controller is kept instead of calling setupActivity, so the home screen can be paused
        // and resumed after settings close.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // The old password 1234 is the default and therefore matches; 5 seconds is saved as 5000
        // ms.
        MySettings settings = openSettings(home, "1234", "4321", "5");
        assertTrue(settings.isFinishing());
        // The home screen is paused and resumed, as it would be on returning from settings, before
        // anti-theft reads the saved timer.
        controller.pause().resume();
        home.findViewById(R.id.antiTheftToggleButton).performClick();
        TextView timer = ShadowDialog.getLatestDialog().findViewById(R.id.timerTextView);
        shadowOf(getMainLooper()).idle();
        assertEquals("5", timer.getText().toString().trim());
    }

    @Test
    public void settingsRefuseWrongOldPassword() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // An empty seconds field leaves the timer untouched, so only the password check is
        // exercised.
        MySettings settings = openSettings(home, "0000", "4321", "");
        assertEquals("Old password does not match", ShadowToast.getTextOfLatestToast());
        // The failed check returned before finish, so the settings screen stays open.
        assertFalse(settings.isFinishing());
        assertEquals("1234", prefs.getString("Password", "1234"));
    }

    private MySettings openSettings(HomeActivity home, String oldPassword, String newPassword, String seconds) {
        home.findViewById(R.id.settingLinearlayout).performClick();
        // Robolectric records started activities without launching them, so MySettings is built
        // from the intent that home just started.
        MySettings settings = Robolectric.buildActivity(MySettings.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) settings.findViewById(R.id.oldPasswordEditText)).setText(oldPassword);
        ((EditText) settings.findViewById(R.id.newPasswordEditText)).setText(newPassword);
        ((EditText) settings.findViewById(R.id.timerEditText)).setText(seconds);
        settings.findViewById(R.id.saveButton).performClick();
        return settings;
    }
}
