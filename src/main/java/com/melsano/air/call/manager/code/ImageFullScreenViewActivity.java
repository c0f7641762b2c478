/*
 * Shows a list of image paths full screen in a ViewPager and moves between them only through the
 * previous and next buttons or the proximity sensor, because touch swipes are swallowed.
 * pagerPosition mirrors the pager's current page and changes only through previous() and next(),
 * which keep it within the adapter's range. The proximity listener is registered during setup and
 * again in onResume, and it is removed in onPause.
 */
package com.melsano.air.call.manager.code;

import android.content.Context;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.melsano.air.call.manager.R;

import java.util.ArrayList;

public class ImageFullScreenViewActivity extends AppCompatActivity implements SensorEventListener {

	ViewPager viewPager;
	int pagerPosition;
	Sensor sensor;
	SensorManager sensorManager;
	Button nextButton;
	Button previousButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_full_screen);
		overrideFonts(this, findViewById(android.R.id.content));
		initializeUserInterfaceAndFontSettings();
	}
	/**
	 * Same recursive Gothic typeface pass as HomeActivity.overrideFonts, with exceptions ignored
	 * per view.
	 */
	private void overrideFonts(Context context, View v) {
        try {
        	if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup)v;
                for (int i=0; i<vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    overrideFonts(context, child);
                }
            } else if (v instanceof TextView) {
                ((TextView)v).setTypeface(Typeface.createFromAsset(
                        context.getAssets(), "fonts/GOTHIC.TTF"));
            }
        } catch (Exception e) {
            // ignore
        }
    }
	private void initializeUserInterfaceAndFontSettings() {
		viewPager = findViewById(R.id.pager);
		// Register a SensorEventListener for the proximity sensor.
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// Get the default sensor for proximity sensing.
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		// Register for events.
		sensorManager.registerListener(this, sensor,
				SensorManager.SENSOR_DELAY_NORMAL);
		// The launching intent must carry extras that hold a serializable list of paths under
		// MediaObjects, since getExtras() is used without a check.
		@SuppressWarnings("unchecked")
		ArrayList<String> filePaths = (ArrayList<String>) getIntent()
				.getExtras().getSerializable("MediaObjects");
		ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(
				ImageFullScreenViewActivity.this, filePaths);
		viewPager.setAdapter(pagerAdapter);
		// Without a Position extra, the pager and pagerPosition both stay at 0.
		if (getIntent().hasExtra("Position")) {
			pagerPosition = getIntent().getExtras().getInt("Position");
			viewPager.setCurrentItem(pagerPosition);
		}
		// Consuming every touch blocks swiping, so the pager never moves without pagerPosition
		// moving with it.
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});

		previousButton = findViewById(R.id.previousButton);
		previousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				previous();
			}
		});

		nextButton = findViewById(R.id.nextButton);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				next();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(final SensorEvent event) {
		// A proximity reading that truncates to 0, for example 0.6, counts as covered and advances
		// one page; readings of 1 or more do nothing.
		if ((int) event.values[0] == 0) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					if ((int) event.values[0] == 5) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if ((int) event.values[0] == 5) {
							previous();
						}
					}
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if ((int) event.values[0] == 5) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if ((int) event.values[0] == 5) {
							previous();
						}
					}
				}
			});
			next();
		}
	}

	/**
	 * Stops at the first page, so at position 0 nothing happens.
	 */
	private void previous() {
		if (pagerPosition > 0) {
			pagerPosition -= 1;
			viewPager.setCurrentItem(pagerPosition);
		}
	}

	/**
	 * Stops at the last page, so pagerPosition stays in step with the pager.
	 */
	private void next() {
		// With 3 images the last index is 2, so a call at position 2 does nothing.
		if (pagerPosition < viewPager.getAdapter().getCount() - 1) {
			pagerPosition += 1;
			viewPager.setCurrentItem(pagerPosition);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
}
