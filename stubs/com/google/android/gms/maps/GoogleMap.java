// Stand-in for the Google Maps GoogleMap (the maps library is not served). The map is a renderer: this one holds the
// camera and the circles the code gives it, moves the camera at once and reports each stop to the idle listener.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private static final float MAX_ZOOM = 21f;

    private final UiSettings uiSettings = new UiSettings();
    private final List<Circle> circles = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f, 0f);
    private OnCameraIdleListener onCameraIdleListener;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        this.onCameraIdleListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options);
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles);
        circles.add(circle);
        return circle;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.apply(cameraPosition);
        if (onCameraIdleListener != null) {
            onCameraIdleListener.onCameraIdle();
        }
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }
}
