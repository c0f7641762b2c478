/*
 * Shows the stored countdown in the timer field when the screen opens. On save, the new password
 * and the new countdown go into one editor and are committed together before the screen closes. A
 * new password is accepted only when the old-password field equals the stored one, whose default
 * is 1234. On a mismatch a toast is shown and save returns before anything is committed, so a
 * timer change made at the same time is dropped as well.
 */
package com.melsano.air.call.manager.code;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.melsano.air.call.manager.R;

// The anti-theft password and countdown length, saved in prefs "Air_Call" where HomeActivity
// reads them. A field left empty leaves its setting as it was.
public class MySettings extends AppCompatActivity {
    SharedPreferences settings;
    EditText timerEditText;
    EditText oldPasswordEditText;
    EditText newPasswordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.settings);
        HomeActivity.overrideFonts(this, findViewById(android.R.id.content));

        settings = getSharedPreferences(HomeActivity.PREFS_NAME, Context.MODE_PRIVATE);
        timerEditText = findViewById(R.id.timerEditText);
        oldPasswordEditText = findViewById(R.id.oldPasswordEditText);
        newPasswordEditText = findViewById(R.id.newPasswordEditText);
        // Stored in milliseconds, shown in whole seconds.
        timerEditText.setText(String.valueOf(settings.getInt("Timer", 10000) / 1000));

        Button saveButton = findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        SharedPreferences.Editor editor = settings.edit();
        String newPassword = newPasswordEditText.getText().toString();
        if (newPassword.length() > 0) {
            if (!oldPasswordEditText.getText().toString().equals(settings.getString("Password", "1234"))) {
                Toast.makeText(this, "Old password does not match", Toast.LENGTH_SHORT).show();
                return;
            }
            editor.putString("Password", newPassword);
        }
        String seconds = timerEditText.getText().toString();
        if (seconds.length() > 0) {
            // Seconds become milliseconds: entering 5 stores 5000, which onCreate divides back to
            // 5 the next time the screen opens.
            editor.putInt("Timer", Integer.parseInt(seconds) * 1000);
        }
        // commit writes synchronously, so the new values are already stored when this screen
        // finishes and HomeActivity reads them.
        editor.commit();
        finish();
    }
}
