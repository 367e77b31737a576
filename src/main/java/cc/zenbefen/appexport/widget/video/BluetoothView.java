/*
 * Adapter for Bluetooth widgets that makes the icon blink whenever the device named by the widget
 * is not available. Each bind checks again and starts or stops the endless fade as needed; recycle
 * cancels it.
 */
package cc.zenbefen.appexport.widget.video;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cc.zenbefen.appexport.socione.R;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.other.Bluetooth;
import com.zenbefen.android.util.SystemHelper;
import com.zenbefen.android.widget.dashboard.controls.BluetoothWidget;

public class BluetoothView extends BluetoothWidget {

    private ObjectAnimator blinkAnimator;

    /**
     * Applies nothing; onWidgetBound does the work once the base class has bound the view.
     */
    @Override
    protected void applyWidgetData(Context context, View view, Project project, Widget widget) {
    }

    @Override
    public void onWidgetBound(View view, Project project, Widget widget) {
        super.onWidgetBound(view, project, widget);

        Bluetooth bluetooth = (Bluetooth) widget;
        if (SystemHelper.isBluetoothDeviceAvailable(view.getContext(), bluetooth.getName())) {
            // Dropping the cancelled animator lets a later unavailable bind create a new one.
            if (blinkAnimator != null) {
                blinkAnimator.cancel();
                blinkAnimator = null;
            }
        } else {
            // Only one blink animation is started while the device stays unavailable across
            // rebinds.
            if (blinkAnimator == null) {
                ImageView imageView = (ImageView) view.findViewById(R.id.icon);
                // Alpha runs 1→0→1 over config_longAnimTime, restarting forever.
                blinkAnimator = ObjectAnimator.ofFloat(imageView, "alpha", 1f, 0f, 1f);
                blinkAnimator.setDuration(view.getResources().getInteger(android.R.integer.config_longAnimTime));
                blinkAnimator.setRepeatMode(ValueAnimator.RESTART);
                blinkAnimator.setRepeatCount(ValueAnimator.INFINITE);
                blinkAnimator.start();
            }
        }
    }

    @Override
    public void recycle(View view) {
        if (blinkAnimator != null) {
            blinkAnimator.cancel();
            blinkAnimator = null;
        }
    }

}
