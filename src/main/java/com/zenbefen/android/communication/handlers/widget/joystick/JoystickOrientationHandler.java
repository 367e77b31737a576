/*
 * Keeps the two-axis joystick told of the screen orientation. getHelper returns a new lifecycle
 * helper on each call. Its onCreate builds a sensor observer that forwards orientation changes,
 * and onResume enables it and also applies the current configuration orientation at once. onPause
 * and onDestroy disable the observer. onCreate must run before the other callbacks, and after
 * onDestroy the helper needs a new onCreate, since the observer field is then null.
 */
package com.zenbefen.android.communication.handlers.widget.joystick;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Bundle;

import com.zenbefen.android.communication.handlers.WidgetHelper;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.util.OrientationObserver;
import com.zenbefen.android.widget.dashboard.adapters.WidgetAdapter;
import com.zenbefen.android.widget.dashboard.controls.TwoAxisJoystickWidget;

public final class JoystickOrientationHandler extends WidgetHelper {

	@Override
	public WidgetHelperBase getHelper() {
		return new WidgetHelperBase() {

			// Owned by this helper only; set in onCreate and dropped in onDestroy.
			private OrientationObserver orientationListener;

			@Override
			public void onCreate(final Context context, Bundle instanceState) {
				orientationListener = new OrientationObserver(context,
						SensorManager.SENSOR_DELAY_NORMAL);
				orientationListener
						.setListener(new OrientationObserver.OrientationListener() {
							@Override
							public void onOrientationChanged(OrientationObserver.Orientation orientation) {
								applyOrientation(orientation);
							}
						});
			}

			@Override
			public void onResume(Context context) {
				orientationListener.enable();

				// Applied straight away so the joystick has an orientation before the first sensor
				// callback arrives; any other configuration value leaves it unchanged.
				int configOrientation = context.getResources()
						.getConfiguration().orientation;
				if (configOrientation == Configuration.ORIENTATION_PORTRAIT) {
					applyOrientation(OrientationObserver.Orientation.PORTRAIT);
				} else if (configOrientation == Configuration.ORIENTATION_LANDSCAPE) {
					applyOrientation(OrientationObserver.Orientation.LANDSCAPE);
				} else if (configOrientation == Configuration.ORIENTATION_UNDEFINED){
                    applyOrientation(OrientationObserver.Orientation.UNKNOWN);
				}
			}

            @Override
            public void onPause(Context context) {
                orientationListener.disable();
            }

            @Override
            public void onDestroy(Context context) {
                orientationListener.disable();
                // Released so the helper no longer holds the observer and its Context after
                // destruction.
                orientationListener = null;
            }

            private void applyOrientation(OrientationObserver.Orientation orientation) {
                // Orientation events that arrive while no host is attached are dropped and not
                // replayed later.
                if (host == null) {
                    return;
                }

                // The adapter registered for TWO_AXIS_JOYSTICK is assumed to be a
                // TwoAxisJoystickWidget; if none is registered, nothing happens.
                WidgetAdapter adapter = host.getDashboard().getWidgetAdapter(WidgetType.TWO_AXIS_JOYSTICK);
                if (adapter != null) {
                    TwoAxisJoystickWidget twoAxisJoystick = (TwoAxisJoystickWidget) adapter;
                    twoAxisJoystick.setScreenOrientation(orientation);
                }
            }
		};
	}
}
