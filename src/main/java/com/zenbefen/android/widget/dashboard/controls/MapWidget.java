/*
 * Shows a map widget's points as pins on an embedded Google map, with an optional location marker
 * and a circle that grows as the camera zooms out. applyWidgetData wires the two buttons, stores
 * the view, project and widget, and asks the MapView for its map. onMapReady then configures the
 * map, calls onWidgetBound to draw the markers, and either restores the camera saved in AppCache
 * or fits it to the pins. recycle removes the map objects, saves the MapView state into mapState
 * for the next onCreate and drops the stored references. Theme colours feed the pin bitmap, the
 * location circle and the animated background behind the rounded map corners.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.support.v4.graphics.ColorUtils;
import android.util.SparseArray;
import android.view.View;

import com.zenbefen.android.util.MainThreadPoster;
import com.zenbefen.android.AppCache;
import cc.zenbefen.export.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.map.Map;
import com.zenbefen.android.model.widget.interfaces.map.Point;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.widgets.MapStyle;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.widget.OffsetImageButton;
import com.zenbefen.android.widget.dashboard.adapters.WidgetAdapter;
import com.zenbefen.android.widget.dashboard.views.map.RoundedMapLayout;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.LinkedList;

public class MapWidget extends WidgetAdapter implements OnMapReadyCallback {

    /**
     * Null until onMapReady runs and again after recycle; each method that draws on the map checks
     * it first.
     */
    private GoogleMap googleMap;
    /**
     * Held between applyWidgetData and recycle so the map callback, the camera-idle listener and
     * the layout polling can reach the view; null means the widget has been recycled.
     */
    private View rootView;
    /**
     * Kept only until onMapReady has used them to draw, then set to null.
     */
    private Project project;
    private Widget widget;
    /**
     * Together with widgetId this keys the camera position saved in AppCache, so each widget of
     * each project restores its own view.
     */
    private int projectId;
    private int widgetId;

    /**
     * Guards MapsInitializer so it runs once per adapter instance.
     */
    private boolean mapInitialized = false;
    /**
     * MapView state written by recycle and passed to the next onCreate; null on the first bind.
     */
    private Bundle mapState = null;

    private Circle myLocationCircle;
    private Marker myLocationMarker;
    /**
     * Copy of the widget's isMyLocationSupported flag, checked before the marker or circle is
     * drawn.
     */
    private boolean myLocationSupported;

    /**
     * Pin markers keyed by point index, so open info windows can be matched across a rebuild.
     */
    private SparseArray<Marker> pinMarkers = new SparseArray<>();

    private int userLocationColor = Color.GREEN;
    private int markerColor = Color.BLACK;
    private int backgroundColor;
    private int activeBackgroundColor;
    /**
     * A soft reference lets the tinted pin bitmap be reclaimed under memory pressure;
     * getMarkerIcon rebuilds it when cleared.
     */
    private SoftReference<Bitmap> bitmapCache;

    /**
     * Edge padding in pixels used when fitting the camera to the pins.
     */
    private int cameraPadding = 0;

    /**
     * Posts the layout-polling task started in onMapReady.
     */
    private MainThreadPoster handler = new MainThreadPoster();

    public MapWidget() {
        super(AppResources.LayoutResources.control_map);
    }

    /**
     * Plays the base deactivation animation together with a fade of the colour behind the rounded
     * map corners, from the active to the normal background.
     */
    @Override
    public Animator animateDeactivate(Context context, View view, AppTheme theme, boolean fromCreate) {
        AnimatorSet animatorSet = new AnimatorSet();
        Animator superAnimator = super.animateDeactivate(context, view, theme, fromCreate);

        RoundedMapLayout mapLayout = (RoundedMapLayout) view.findViewById(AppResources.IdResources.layout_map);
        // The start colour is set first so the corners show the right colour before the first
        // frame.
        mapLayout.setParentBackgroundColor(activeBackgroundColor);

        ValueAnimator animator = ValueAnimator.ofInt(activeBackgroundColor, backgroundColor);
        // ArgbEvaluator interpolates each channel separately; plain int interpolation of packed
        // colours would pass through unrelated hues.
        animator.setEvaluator(new ArgbEvaluator());
        // One object serves as update and lifecycle listener so it can drop its layout reference
        // once the animation ends or is cancelled.
        ColorAnimationListener listener = new ColorAnimationListener(mapLayout);
        animator.addUpdateListener(listener);
        animator.addListener(listener);

        animatorSet.playTogether(superAnimator, animator);

        return animatorSet;
    }

    /**
     * Mirror of animateDeactivate: fades the corner colour from the normal to the active
     * background.
     */
    @Override
    public Animator animateActivate(Context context, View view, AppTheme theme, boolean fromCreate) {
        AnimatorSet animatorSet = new AnimatorSet();
        Animator superAnimator = super.animateActivate(context, view, theme, fromCreate);

        RoundedMapLayout mapLayout = (RoundedMapLayout) view.findViewById(AppResources.IdResources.layout_map);
        mapLayout.setParentBackgroundColor(backgroundColor);

        ValueAnimator animator = ValueAnimator.ofInt(backgroundColor, activeBackgroundColor);
        animator.setEvaluator(new ArgbEvaluator());
        ColorAnimationListener listener = new ColorAnimationListener(mapLayout);
        animator.addUpdateListener(listener);
        animator.addListener(listener);

        animatorSet.playTogether(superAnimator, animator);

        return animatorSet;
    }

    /**
     * Keeps the colour behind the map corners in step with the enabled state, matching the tile
     * background.
     */
    @Override
    public void setChildrenEnabled(View widgetView, Project project, Widget widget, boolean enabled) {
        super.setChildrenEnabled(widgetView, project, widget, enabled);

        RoundedMapLayout mapLayout = (RoundedMapLayout) widgetView.findViewById(AppResources.IdResources.layout_map);
        mapLayout.setEnabled(enabled);
        mapLayout.setParentBackgroundColor(enabled ? activeBackgroundColor : backgroundColor);
    }

    @Override
    protected void applyWidgetData(Context context, View mainView, Project project, Widget widget) {
        // Listeners are created once per bind; onWidgetBound later casts the my-location listener
        // back to set its target, so this must run first.
        OffsetImageButton myLocationButton = (OffsetImageButton) mainView.findViewById(AppResources.IdResources.button_my_location);
        myLocationButton.setOnClickListener(new MyLocationClickListener());

        OffsetImageButton showPinsButton = (OffsetImageButton) mainView.findViewById(AppResources.IdResources.button_show_pins);
        showPinsButton.setOnClickListener(new ShowPinsClickListener());

        projectId = project.getId();
        widgetId = widget.getId();

        // 48 dp converted to pixels for the current screen density.
        cameraPadding = (int) ThemeHelper.dpToPx(48, mainView.getContext());

        this.rootView = mainView;
        this.project = project;
        this.widget = widget;
        MapView mapView = (MapView) mainView.findViewById(AppResources.IdResources.mapview);
        if (!mapInitialized) {
            MapsInitializer.initialize(context);
            mapInitialized = true;
        }
        // The MapView lifecycle is driven by this adapter: onCreate and onResume here, onPause,
        // onSaveInstanceState and onDestroy in recycle.
        mapView.onCreate(mapState);
        // The map arrives later in onMapReady; until then googleMap is null and onWidgetBound
        // draws no markers.
        mapView.getMapAsync(this);
        mapView.onResume();
    }

    @Override
    public void onWidgetBound(View mainView, Project project, Widget widget) {
        if (widget == null) {
            return;
        }

        Map map = (Map) widget;
        if (googleMap != null) {
            ArrayList<Point> points = map.points;

            // Indexes of pins whose info window is open, so those windows can be reopened after
            // the markers are recreated.
            LinkedList<Integer> showedPoints = new LinkedList<>();
            final int markerSize = pinMarkers.size();
            for (int i = 0; i < markerSize; i++) {
                Marker marker = pinMarkers.valueAt(i);
                if (marker.isInfoWindowShown()) {
                    showedPoints.add(pinMarkers.keyAt(i));
                }
                marker.remove();
            }

            pinMarkers.clear();

            myLocationSupported = map.isMyLocationSupported;
            if (myLocationSupported) {
                // The location is redrawn only when no marker exists or its position differs from
                // map.lat or map.lon; Double.compare is exact, so any change triggers a redraw at
                // the current camera zoom.
                if (myLocationMarker != null) {
                    if (Double.compare(myLocationMarker.getPosition().latitude, map.lat) != 0
                            || Double.compare(myLocationMarker.getPosition().longitude, map.lon) != 0) {
                        showMyLocation(new LatLng(map.lat, map.lon), googleMap.getCameraPosition().zoom, mainView.getContext());
                    }
                } else {
                    showMyLocation(new LatLng(map.lat, map.lon), googleMap.getCameraPosition().zoom, mainView.getContext());
                }

                mainView.findViewById(AppResources.IdResources.button_my_location).setVisibility(View.VISIBLE);
            } else {
                if (myLocationMarker != null) {
                    myLocationMarker.remove();
                    myLocationMarker = null;
                }
                if (myLocationCircle != null) {
                    myLocationCircle.remove();
                    myLocationCircle = null;
                }
                mainView.findViewById(AppResources.IdResources.button_my_location).setVisibility(View.INVISIBLE);
            }

            if (!points.isEmpty()) {
                // One bitmap is shared by every pin; if it is null no pins are drawn.
                Bitmap bitmap = getMarkerIcon(mainView.getContext());
                if (bitmap != null) {
                    for (Point point : points) {
                        // Anchor 0.5, 1 puts the bottom centre of the pin image, its tip, on the
                        // coordinate.
                        Marker marker = googleMap.addMarker(new MarkerOptions()
                                .position(new LatLng(point.lat, point.lon))
                                .title(point.label)
                                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                                .anchor(0.5f, 1f));

                        if (showedPoints.contains(point.index)) {
                            marker.showInfoWindow();
                        }

                        pinMarkers.put(point.index, marker);
                    }
                }
            }
        }

        // The cast on the next lines relies on applyWidgetData having installed a
        // MyLocationClickListener; this part runs even before the map is ready.
        OffsetImageButton myLocationButton = (OffsetImageButton) mainView.findViewById(AppResources.IdResources.button_my_location);
        myLocationButton.setColorFilter(markerColor, PorterDuff.Mode.SRC_IN);
        ((MyLocationClickListener) myLocationButton.getOnClickListener()).position = new LatLng(map.lat, map.lon);

        OffsetImageButton showPinsButton = (OffsetImageButton) mainView.findViewById(AppResources.IdResources.button_show_pins);
        showPinsButton.setColorFilter(markerColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Replaces the location marker with a centred icon at latLng and redraws the circle for the
     * given zoom; does nothing without a map or location support.
     */
    private void showMyLocation(LatLng latLng, float zoom, Context context) {
        if (googleMap == null || !myLocationSupported) {
            return;
        }

        if (myLocationMarker != null) {
            myLocationMarker.remove();
        }

        myLocationMarker = googleMap.addMarker(new MarkerOptions()
                .position(latLng)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(AppResources.DrawableResources.icn_my_location_center))
                .title(context.getString(AppResources.StringResources.prompt_my_location))
        );

        updateMyLocationCircle(zoom, context);
    }

    /**
     * Redraws the circle around the location marker; called from showMyLocation and on every
     * camera idle.
     */
    private void updateMyLocationCircle(float zoom, Context context) {
        if (googleMap == null || myLocationMarker == null || !myLocationSupported) {
            return;
        }

        if (myLocationCircle != null) {
            myLocationCircle.remove();
        }

        float divider = googleMap.getMaxZoomLevel() - zoom;

        // the further the camera is zoomed out, the larger the circle around the location
        float coef = divider >= 4 ? divider * 2 : divider;
        // With a max zoom of 21: zoom 15 gives divider 6 and coef 12; zoom 5 gives divider 16,
        // doubled four times to 32, 64, 128, 256; at max zoom divider 0 gives radius 0.
        coef = divider >= 8 ? coef * 2 : coef;
        coef = divider >= 12 ? coef * 2 : coef;
        coef = divider >= 14 ? coef * 2 : coef;

        // Base radius from an integer resource, scaled by coef; the Maps API takes circle radius
        // in metres.
        int maxRadiusAround = context.getResources().getInteger(AppResources.IntegerResources.map_my_loc_around_circle);

        // Fill is the location colour at alpha 122 of 255, stroke is the full colour at 1 dp.
        myLocationCircle = googleMap.addCircle(new CircleOptions()
                .center(myLocationMarker.getPosition())
                .radius(maxRadiusAround * coef)
                .fillColor(ColorUtils.setAlphaComponent(userLocationColor, 122))
                .strokeWidth(ThemeHelper.dpToPx(1, context))
                .strokeColor(userLocationColor)
        );

    }

    /**
     * Removes every marker and circle while the map still exists, then pauses, saves and destroys
     * the MapView and drops the stored references.
     */
    @Override
    public void recycle(View widgetView) {
        if (googleMap != null) {
            final int markerSize = pinMarkers.size();
            for (int i = 0; i < markerSize; i++) {
                int key = pinMarkers.keyAt(i);
                pinMarkers.get(key).remove();
            }
            pinMarkers.clear();
            if (myLocationMarker != null) {
                myLocationMarker.remove();
                myLocationMarker = null;
            }
            if (myLocationCircle != null) {
                myLocationCircle.remove();
                myLocationCircle = null;
            }
        }

        // The saved bundle is what applyWidgetData passes to onCreate on the next bind.
        MapView mapView = (MapView) widgetView.findViewById(AppResources.IdResources.mapview);
        if (mapView != null) {
            mapView.onPause();
            mapState = new Bundle();
            mapView.onSaveInstanceState(mapState);
            mapView.onDestroy();
        }

        // With these null, the camera-idle listener and the layout polling stop touching the view.
        googleMap = null;
        rootView = null;
        project = null;
        widget = null;

        // Clearing the cache makes the next getMarkerIcon call rebuild the bitmap with the marker
        // colour current at that time.
        if (bitmapCache != null) {
            bitmapCache.clear();
        }
    }

    /**
     * The map layout is hidden while attached and shown again on detach.
     */
    @Override
    public void onAttach(View rootView) {
        RoundedMapLayout mapLayout = (RoundedMapLayout) rootView.findViewById(AppResources.IdResources.layout_map);
        mapLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDetach(View rootView) {
        RoundedMapLayout mapLayout = (RoundedMapLayout) rootView.findViewById(AppResources.IdResources.layout_map);
        mapLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Colours are read before getMarkerIcon so a freshly built pin bitmap uses the new marker
     * colour.
     */
    @Override
    protected void applyWidgetTheme(Context context, View rootView, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        MapStyle style = appTheme.widget.map;
        userLocationColor = appTheme.parseColor(style.getUserLocationColor());
        markerColor = appTheme.parseColor(style.getMarkerColor());
        getMarkerIcon(context);

        backgroundColor = appTheme.parseColor(appTheme.projectStyle.getBackgroundColor());
        activeBackgroundColor = appTheme.getProjectActiveBackgroundColor();

        RoundedMapLayout mapLayout = (RoundedMapLayout) rootView.findViewById(AppResources.IdResources.layout_map);
        mapLayout.setCornerRadius((int) ThemeHelper.dpToPx(appTheme.widget.getCornerRadius(), context));
        mapLayout.setParentBackgroundColor(backgroundColor);
    }

    /**
     * Sets the corner colour from whether the project is active, after the base styles are
     * applied.
     */
    @Override
    protected void applyThemeStyles(Context context, View rootView, ThemeManager themeManager, AppTheme appTheme, Project project) {
        super.applyThemeStyles(context, rootView, themeManager, appTheme, project);

        RoundedMapLayout mapLayout = (RoundedMapLayout) rootView.findViewById(AppResources.IdResources.layout_map);
        mapLayout.setParentBackgroundColor(project.isActive() ? activeBackgroundColor : backgroundColor);
    }

    /**
     * The built-in controls are turned off because the widget supplies its own my-location and
     * show-pins buttons.
     */
    @Override
    public void onMapReady(final GoogleMap map) {
        googleMap = map;
        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setIndoorLevelPickerEnabled(false);
        // On each camera idle the position is saved to AppCache for the next bind and the location
        // circle is resized for the new zoom.
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                CameraPosition cameraPosition = map.getCameraPosition();
                AppCache appCache = AppCache.getInstance();
                AppCache.GeoPosition geoPosition = appCache.getGeoPosition(projectId, widgetId);
                if (geoPosition == null) {
                    geoPosition = new AppCache.GeoPosition();
                }
                geoPosition.zoom = cameraPosition.zoom;
                geoPosition.position = cameraPosition.target;
                // The bearing is stored in the accuracy field and read back as bearing when the
                // camera is restored below.
                geoPosition.accuracy = cameraPosition.bearing;
                appCache.setGeoPosition(projectId, widgetId, geoPosition);

                if (rootView != null) {
                    updateMyLocationCircle(cameraPosition.zoom, rootView.getContext());
                }
            }
        });
        // Draws the markers now that googleMap is set, using the references stored by
        // applyWidgetData.
        onWidgetBound(rootView, project, widget);

        AppCache appCache = AppCache.getInstance();
        AppCache.GeoPosition geoPosition = appCache.getGeoPosition(projectId, widgetId);

        // With no saved camera, the view is fitted to the pins; fitting to bounds with padding
        // needs a laid-out map, so the task re-posts itself every 50 ms until the view has a
        // non-zero size.
        if (geoPosition == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (rootView == null) {
                        return;
                    }

                    // wait until the map view has been laid out
                    View mapView = rootView.findViewById(AppResources.IdResources.mapview);
                    if (mapView.getWidth() == 0 || mapView.getHeight() == 0) {
                        handler.postDelayed(this, 50L);
                    } else {
                        fitCameraToPins(false);
                    }
                }
            });
        } else {
            // Restores the last saved bearing, zoom and target without animation.
            map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                            .bearing(geoPosition.accuracy)
                            .zoom(geoPosition.zoom)
                            .target(geoPosition.position)
                            .build()
            ));
        }

        // Released once drawn; later binds receive the widget as a parameter.
        project = null;
        widget = null;
    }

    /**
     * Returns the tinted pin bitmap, building it on first use or after the soft reference was
     * cleared, and otherwise reusing the cached one.
     */
    private Bitmap getMarkerIcon(Context context) {
        Bitmap bitmap;
        if (bitmapCache == null) {
            bitmap = createTintedBitmap(context, AppResources.DrawableResources.map_location_no_label, markerColor);
            bitmapCache = new SoftReference<Bitmap>(bitmap);
            return bitmap;
        }

        bitmap = bitmapCache.get();
        if (bitmap == null) {
            bitmap = createTintedBitmap(context, AppResources.DrawableResources.map_location_no_label, markerColor);
            bitmapCache = new SoftReference<Bitmap>(bitmap);
        }

        return bitmap;
    }

    /**
     * SRC_ATOP keeps the resource's alpha and paints tintColor over each non-transparent pixel, so
     * the shape stays and only the colour changes.
     */
    private Bitmap createTintedBitmap(Context context, int drawableId, int tintColor) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
        Bitmap tintedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(tintedBitmap);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return tintedBitmap;
    }

    /**
     * No pins leaves the camera as it is. One pin zooms to max zoom minus 5, e.g. 21 gives 16,
     * since a one-point bounds has no extent. Several pins are fitted to their bounds with
     * cameraPadding.
     */
    private void fitCameraToPins(boolean withAnimation) {
        if (googleMap == null) {
            return;
        }

        final int count = pinMarkers.size();
        if (count == 0) {
            return;
        }

        if (count == 1) {
            Marker marker = pinMarkers.valueAt(0);
            LatLng latLng = marker.getPosition();
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, googleMap.getMaxZoomLevel() - 5));
            return;
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < count; i++) {
            Marker marker = pinMarkers.valueAt(i);
            builder = builder.include(marker.getPosition());
        }

        if (withAnimation) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), cameraPadding));
        } else {
            // A 1 ms duration makes the move look instant; the callbacks do nothing.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), cameraPadding), 1, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onCancel() {

                }
            });
        }

    }

    private final class ShowPinsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            fitCameraToPins(true);
        }

    }

    private final class MyLocationClickListener implements View.OnClickListener {

        /**
         * Set by onWidgetBound; until then clicks do nothing.
         */
        LatLng position;

        @Override
        public void onClick(View view) {
            if (googleMap == null || position == null) {
                return;
            }

            // Zooms to max zoom minus 5 around the widget's location, the same level used for a
            // single pin.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, googleMap.getMaxZoomLevel() - 5));
        }

    }

    /**
     * Feeds each animated colour to the map layout; the layout reference is dropped when the
     * animation ends or is cancelled, so later updates are ignored.
     */
    private static class ColorAnimationListener implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

        private RoundedMapLayout layout;

        ColorAnimationListener(RoundedMapLayout layout) {
            this.layout = layout;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            if (layout == null) {
                return;
            }

            int color = (Integer) valueAnimator.getAnimatedValue();
            layout.setParentBackgroundColor(color);
        }

        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            layout = null;
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            layout = null;
        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }

    }

}
