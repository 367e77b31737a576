/*
 * Hosts a Google Maps view that fills this frame and keeps scrolling ancestors from taking its
 * gestures. The overridden init() creates a TouchInterceptMapView with MATCH_PARENT size and adds
 * it as a child. setEnabled passes the flag on to that map view. The nested view reads the flag
 * when each touch begins and ends, and asks the parent chain to stop or resume intercepting.
 */
package com.zenbefen.android.widget.dashboard.views.map;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.widget.BaseFrameLayout;
import com.google.android.gms.maps.MapView;

/**
 * Map frame.
 *
 */
public class RoundedMapLayout extends BaseFrameLayout {

    /**
     * Created in init(), so it stays null until then.
     */
    private MapView mapView;

    public RoundedMapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedMapLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RoundedMapLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public RoundedMapLayout(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();
        mapView = new TouchInterceptMapView(getContext());
        mapView.setId(AppResources.IdResources.mapview);
        mapView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mapView);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Guards against a call that comes before init() has created the map view.
        if (mapView != null) {
            mapView.setEnabled(enabled);
        }
    }

    /**
     * Makes a press on the map claim the touch stream, so a scrolling ancestor cannot turn a pan
     * into its own scroll.
     */
    private static final class TouchInterceptMapView extends MapView {

        public TouchInterceptMapView(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            // When disabled, no request is made, so ancestors may intercept as usual.
            if (!isEnabled()) {
                return false;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    // requestDisallowInterceptTouchEvent travels up the whole ancestor chain, so
                    // every enclosing scroll container leaves the gesture to the map.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    // Ending the gesture clears the request; without this, ancestors would stay
                    // blocked from intercepting later touches.
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }

            return super.onInterceptTouchEvent(event);
        }
    }

}
