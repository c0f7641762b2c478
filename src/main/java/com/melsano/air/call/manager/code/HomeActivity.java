/*
 * Main screen of the app: it wires toggle buttons and menu rows to listeners that store switch
 * states in the Air_Call preferences, start or stop MService and RegisterListenerService, and open
 * other screens, some behind an interstitial ad. onCreate loads the ads and the first-run flag,
 * then calls setScreenView, which binds the views and restores toggle states from preferences, so
 * settings must be assigned before that call. The anti-theft toggle runs a countdown shown in a
 * dialog through MyCountDownTimer, guarded by the shared timerHasStarted flag and timed by
 * startTime, which onResume reads again from the Timer key. Pressing back offers a rate prompt
 * until the user accepts it once.
 */
package com.melsano.air.call.manager.code;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.melsano.air.call.manager.R;

@SuppressWarnings({"SpellCheckingInspection", "ConstantConditions", "WeakerAccess"})
public class HomeActivity extends AppCompatActivity {
    public static final String KEY_p_id = "KEY_test";
    public static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    // Name of the preferences file holding the switch states, Password and Timer values that this
    // screen reads and writes.
    public static final String PREFS_NAME = "Air_Call";
    Boolean isFirstRun;
    String countdown_time;
    Boolean hasRun;
    Boolean isSensorOn;
    Boolean isMusicSensorOn;
    Boolean isAcceptOn;
    Boolean isRejectOn;
    Boolean isAntiTheftOn;
    Dialog dialog = null;
    TelephonyManager telephonyManager;
    PhoneStateListener listener;
    TextView timerTextView;
    private long startTime;
    // Tick period of one second, so each onTick shows whole seconds left.
    private final long interval = 1 * 1000;
    private CountDownTimer countDownTimer;
    // True while a countdown is running: it is set when one starts and cleared in onFinish, so
    // taps during a countdown don't start a second one.
    private boolean timerHasStarted = false;
    Dialog timerDialog = null;
    private ImageView btn_img;
    ProgressDialog progress;
    SharedPreferences.Editor editor;
    SharedPreferences settings;

    ToggleButton sensorToggleButton;
    ToggleButton musicToggleButton;
    ToggleButton antiTheftToggleButton;

    LinearLayout linearLayout2;
    LinearLayout linearLayout4;
    LinearLayout airMediaLinearLayout;
    LinearLayout gallaryLinearlayout;
    LinearLayout helpLinearLayout;
    LinearLayout rateUsLinearLayout;
    LinearLayout settingLinearlayout;

    ImageView settingImageView;
    private InterstitialAd mInterstitialAd;

    // Walks the view tree depth first and gives every TextView, including subclasses such as
    // Button, the bundled Gothic typeface. Each recursive call has its own catch, so an exception
    // on one view is ignored and its siblings are still visited.
    static void overrideFonts(Context context, View v) {
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    overrideFonts(context, child);
                }
            } else if (v instanceof TextView) {
                ((TextView) v).setTypeface(Typeface.createFromAsset(
                        context.getAssets(), "fonts/GOTHIC.TTF"));
            }
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /** Remove title bar */
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        // The interstitial is created and its first load is requested up front, so it may be ready
        // by the time a menu row is tapped.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(AD_UNIT_ID);
        requestNewInterstitial();

        overrideFonts(this, findViewById(android.R.id.content));
        AdView adView = this.findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("B38F5B425B4ED84AD3389CBB29E9A4F4").build();
        adView.loadAd(adRequest);
        // The first-run flag lives in a separate PREFERENCE file and is read only here; open()
        // sets it to false when the user agrees to rate.
        SharedPreferences appRater = this.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
        isFirstRun = appRater.getBoolean("isFirstRun", true);

        // settings must be set before setScreenView, which edits it and reads it.
        settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        setScreenView();
    }

    // Binds the toggles and rows to their listeners and restores toggle state from preferences. It
    // first stores isAcceptOn as true and isRejectOn as false, so the reads below see those values
    // each time the screen is created.
    private void setScreenView() {
        editor = settings.edit();
        editor.putBoolean("isAcceptOn", true);
        editor.putBoolean("isRejectOn", false);
        editor.commit();

        sensorToggleButton = findViewById(R.id.sensorToggleButton);
        musicToggleButton = findViewById(R.id.musicToggleButton);
        airMediaLinearLayout = findViewById(R.id.linearLayout3);
        helpLinearLayout = findViewById(R.id.helpLinearLayout);
        gallaryLinearlayout = findViewById(R.id.gallaryLinearlayout);
        settingLinearlayout = findViewById(R.id.settingLinearlayout);
        gallaryLinearlayout.setOnClickListener(mGallaryListener);
        airMediaLinearLayout.setOnClickListener(airMediaListener);
        helpLinearLayout.setOnClickListener(helpListener);
        sensorToggleButton.setOnClickListener(aircallListener);
        musicToggleButton.setOnClickListener(musicToggleListener);
        antiTheftToggleButton = findViewById(R.id.antiTheftToggleButton);
        antiTheftToggleButton.setOnClickListener(mAntiTheftListener);

        settingLinearlayout.setOnClickListener(settingClickListener);
        isSensorOn = settings.getBoolean("isSensorOn", false);
        isMusicSensorOn = settings.getBoolean("isMusicSensorOn", false);
        isAcceptOn = settings.getBoolean("isAcceptOn", false);
        isRejectOn = settings.getBoolean("isRejectOn", false);
        // Countdown length in milliseconds, 10000 (ten seconds) when no Timer value is stored.
        startTime = settings.getInt("Timer", 10000);

        if (isSensorOn) {
            sensorToggleButton.setChecked(true);
            sensorToggleButton.setBackgroundResource(R.drawable.on_button);
        } else {
            sensorToggleButton.setChecked(false);
            sensorToggleButton.setBackgroundResource(R.drawable.off_button);
        }
        // A saved music switch that is on restarts MService each time this screen is created, not
        // only when the toggle is tapped.
        if (isMusicSensorOn) {
            musicToggleButton.setChecked(true);
            musicToggleButton.setBackgroundResource(R.drawable.on_button);
            Intent startMusicSensorService = new Intent(HomeActivity.this, MService.class);
            startService(startMusicSensorService);
        } else {
            musicToggleButton.setChecked(false);
            musicToggleButton.setBackgroundResource(R.drawable.off_button);
        }
    }

    // If an interstitial is loaded, it is shown first and MySettings opens only when the ad
    // closes; otherwise MySettings opens at once. The ad listener is set again on each click and
    // replaces any earlier one, so the destination of the last tap wins.
    View.OnClickListener settingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                mInterstitialAd.setAdListener(new AdListener() {
                    public void onAdClosed() {
                        // Load the next interstitial.
                        requestNewInterstitial();
                        Intent SettingsIntent = new Intent(getContext(), MySettings.class);
                        startActivity(SettingsIntent);
                    }
                });
            } else {
                Intent SettingsIntent = new Intent(getContext(), MySettings.class);
                startActivity(SettingsIntent);
            }
        }
    };

    // Starts loading the next interstitial; isLoaded() stays false until it arrives, so taps in
    // the meantime skip the ad.
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("474A86D084F480AD4C8D6AEB94A43ADB").build();
        mInterstitialAd.loadAd(adRequest);
    }

    // Same ad-then-navigate pattern as settingClickListener, leading to
    // ChooseFoldertoaddInPhotovoltActivity.
    View.OnClickListener mGallaryListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                mInterstitialAd.setAdListener(new AdListener() {
                    public void onAdClosed() {
                        // Load the next interstitial.
                        requestNewInterstitial();
                        Intent gallaryShowIntent = new Intent(getContext(), ChooseFoldertoaddInPhotovoltActivity.class);
                        startActivity(gallaryShowIntent);
                    }
                });
            } else {
                Intent gallaryShowIntent = new Intent(getContext(), ChooseFoldertoaddInPhotovoltActivity.class);
                startActivity(gallaryShowIntent);
            }
        }
    };

    View.OnClickListener airMediaListener = new View.OnClickListener() {
        public void onClick(View v) {
        }
    };

    // Shows the popup layout as a full-width dialog sized to its content, with a close button that
    // only dismisses it.
    View.OnClickListener helpListener = new View.OnClickListener() {
        @SuppressLint("SetJavaScriptEnabled")
        public void onClick(View v) {
            final Dialog dialogShow = new Dialog(getContext());
            final Window window = dialogShow.getWindow();

            dialogShow.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogShow.setContentView(R.layout.popup);

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            // Copies the current window attributes so that only width and height change.
            lp.copyFrom(window.getAttributes());
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);

            dialogShow.show();
            Button btn_close = window.findViewById(R.id.btn_close);
            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogShow.dismiss();
                }
            });
        }
    };

    // When switched on, starts RegisterListenerService if accept or reject is enabled, and stores
    // isSensorOn either way. When switched off, stores false and stops the service if it is
    // running. isAcceptOn and isRejectOn hold the values setScreenView read back right after
    // storing true and false.
    View.OnClickListener aircallListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (sensorToggleButton.isChecked()) {
                sensorToggleButton.setBackgroundResource(R.drawable.on_button);
                if ((isAcceptOn || isRejectOn)) {
                    Intent intent = new Intent(getContext(), RegisterListenerService.class);
                    startService(intent);
                } else {
                    Toast.makeText(getContext(), "Please Select Accept Button OR Reject Button", Toast.LENGTH_SHORT).show();
                }

                // commit() writes synchronously, so the new value is stored before onClick
                // returns.
                settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                editor = settings.edit();
                editor.putBoolean("isSensorOn", true);
                editor.commit();
            } else {
                sensorToggleButton.setBackgroundResource(R.drawable.off_button);
                settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                editor = settings.edit();
                editor.putBoolean("isSensorOn", false);
                editor.commit();

                // Stops the service only when the running-services list contains its class name;
                // Integer.MAX_VALUE asks for the whole list.
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
                    if (RegisterListenerService.class.getName().equals(info.service.getClassName())) {
                        getApplicationContext().stopService(new Intent(getApplicationContext(), RegisterListenerService.class));
                    }
                }

            }
        }
    };

    // On switch-on, stores isSirenOn and starts the countdown. If the stored password is unset or
    // still 1234, the password notice from setPassword is shown first and starting the countdown
    // is left to it.
    View.OnClickListener mAntiTheftListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (antiTheftToggleButton.isChecked()) {

                settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                editor = settings.edit();
                editor.putBoolean("isSirenOn", true);
                editor.commit();

                antiTheftToggleButton.setBackgroundResource(R.drawable.on_button);

                SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                // An unset Password reads as 1234, so a fresh install goes through setPassword.
                String password = settings.getString("Password", "1234");
                if (password.equals("1234")) {
                    setPassword();
                } else {
                    // A new timer is built on each tap from the current startTime, but it only
                    // starts if timerHasStarted is false.
                    countDownTimer = new MyCountDownTimer(startTime, interval);
                    timerDialog = new Dialog(getContext());
                    final Window w = timerDialog.getWindow();
                    timerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    timerDialog.setContentView(R.layout.timer_alert_dialog);

                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(w.getAttributes());
                    lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    w.setAttributes(lp);

                    // onTick and onFinish write to whichever text view was stored here last.
                    timerTextView = w.findViewById(R.id.timerTextView);
                    if (!timerHasStarted) {
                        timerDialog.show();
                        countDownTimer.start();
                        timerHasStarted = true;
                    }
                }
            }
        }
    };

    // Counts down from startTime in one-second ticks and writes the whole seconds left to
    // timerTextView; at the end it clears timerHasStarted and dismisses timerDialog. It is an
    // inner class so that it can reach these shared fields of the activity.
    public class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            timerTextView.setText("Time's up!");
            countDownTimer.cancel();
            // Clearing the flag lets the next switch-on start a fresh countdown.
            timerHasStarted = false;
            timerDialog.dismiss();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 7400 ms left shows 7; the spaces pad the
            // text on both sides.
            timerTextView.setText("         " + millisUntilFinished / 1000 + "         ");

        }
    }

    // When on, stores isMusicSensorOn and starts MService. When off, stores false and stops
    // MService if it appears among the running services.
    View.OnClickListener musicToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (musicToggleButton.isChecked()) {
                musicToggleButton.setBackgroundResource(R.drawable.on_button);
                settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                editor = settings.edit();
                editor.putBoolean("isMusicSensorOn", true);
                editor.commit();
                Intent startMusicSensorService = new Intent(HomeActivity.this, MService.class);
                startService(startMusicSensorService);
            } else {
                musicToggleButton.setBackgroundResource(R.drawable.off_button);

                settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                editor = settings.edit();
                editor.putBoolean("isMusicSensorOn", false);
                editor.commit();

                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
                    if (MService.class.getName().equals(info.service.getClassName())) {
                        getApplicationContext().stopService(new Intent(getApplicationContext(), MService.class));
                    }
                }
            }
        }
    };

    // Shows the password layout with both fields hidden and uses the save button as a notice of
    // the default password. Tapping the button starts the countdown dialog the same way
    // mAntiTheftListener does. Pressing back starts the countdown without a visible dialog. Both
    // paths dismiss the password dialog.
    private void setPassword() {
        final Dialog passwordDialog = new Dialog(getContext());
        final Window w = passwordDialog.getWindow();
        passwordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


        passwordDialog.setContentView(R.layout.password);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(w.getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        w.setAttributes(lp);
        TextView oldPasswordEditText = w.findViewById(R.id.oldPasswordEditText);
        TextView newPasswordEditText = w.findViewById(R.id.newPasswordEditText);

        Button saveButton = w.findViewById(R.id.saveButton);

        oldPasswordEditText.setVisibility(View.GONE);
        newPasswordEditText.setVisibility(View.GONE);
        saveButton.setText("Default password is 1234");

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countDownTimer = new MyCountDownTimer(startTime, interval);
                timerDialog = new Dialog(getContext());
                final Window w = timerDialog.getWindow();
                timerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                timerDialog.setContentView(R.layout.timer_alert_dialog);

                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(w.getAttributes());
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                w.setAttributes(lp);

                timerTextView = w.findViewById(R.id.timerTextView);
                if (!timerHasStarted) {
                    timerDialog.show();
                    countDownTimer.start();
                    timerHasStarted = true;
                }
                passwordDialog.dismiss();
            }
        });

        // Returns true for every key, so all key events are consumed here, including back, which
        // therefore never cancels the dialog by itself. Back arrives as both a down and an up
        // event; the isShowing() check and timerHasStarted keep the countdown from starting twice.
        passwordDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (passwordDialog.isShowing()) {
                        countDownTimer = new MyCountDownTimer(startTime, interval);
                        // The timer writes to a dialog that is never shown.
                        timerTextView = new TextView(getContext());
                        timerDialog = new Dialog(getContext());
                        if (!timerHasStarted) {
                            countDownTimer.start();
                            timerHasStarted = true;
                        }
                        passwordDialog.dismiss();
                    }
                }
                return true;
            }
        });
        passwordDialog.show();
    }

    // Returns the activity itself, which the listeners use as the context for dialogs, intents and
    // toasts.
    private Context getContext() {
        return this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on return from MySettings, which may have changed it.
        startTime = settings.getInt("Timer", 10000);
    }

    // Shows the rate prompt while isFirstRun is true; otherwise it just closes the screen.
    @Override
    public void onBackPressed() {
        SharedPreferences appRater = getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (isFirstRun) {
            open();
        } else {
            finish();
        }
    }

    // Ok stores isFirstRun as false, so later launches close on back without asking; it then opens
    // the store page for this package and closes. Remind me later only closes and leaves the flag
    // set.
    public void open() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Rate App");
        builder.setMessage("If you enjoy using " + getResources().getString(R.string.app_name)
                + ", please take a moment to rate it. Thanks for your support!");

        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor edit = getSharedPreferences(
                                "PREFERENCE", Context.MODE_PRIVATE).edit();
                        edit.putBoolean("isFirstRun", false); /* change sharepreference */
                        edit.commit();
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri
                                .parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                        startActivity(i);
                        finish();
                    }
                });

        builder.setNegativeButton("Remind me later",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }
}
