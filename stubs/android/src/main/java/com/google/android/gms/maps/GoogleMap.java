// Stand-in for the Google Maps SDK's GoogleMap (play-services-maps needs the phone's Play services
// program): keeps its markers, camera, settings and location layer switch for real and draws plainly
// in its MapView: each marker is a text with its title where the camera puts it (degrees taken as a
// flat grid), and a marker's open info window is a text with its title above the marker.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    /** The world's width in dp at zoom 0; each zoom step doubles it. */
    private static final double WORLD_DP = 256;
    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;
    /** How far above its marker, in dp, an info window stands. */
    private static final float INFO_WINDOW_DP = 32;

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Placed> markers = new ArrayList<>();
    private final TextView infoWindow;
    private Placed infoWindowOf;
    private LatLng target = new LatLng(0, 0);
    private float zoom = MIN_ZOOM;
    private boolean myLocationEnabled;
    private OnMarkerClickListener onMarkerClickListener;

    public interface OnMarkerClickListener {
        /** True when the click is handled; else the map centres on the marker and opens its info window. */
        boolean onMarkerClick(Marker marker);
    }

    /** A placed marker, its title and the text that shows it. */
    private static final class Placed {
        final LatLng position;
        final String title;
        final TextView text;
        Marker marker;

        Placed(LatLng position, String title, TextView text) {
            this.position = position;
            this.title = title;
            this.text = text;
        }
    }

    GoogleMap(MapView view) {
        this.view = view;
        infoWindow = new TextView(view.getContext());
        infoWindow.setId(android.R.id.title);
        infoWindow.setBackgroundColor(Color.WHITE);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        TextView text = new TextView(view.getContext());
        text.setText(options.getTitle());
        final Placed placed = new Placed(options.getPosition(), options.getTitle(), text);
        placed.marker = new Marker(placed.position, () -> showInfoWindow(placed));
        text.setOnClickListener(v -> click(placed));
        // behind an open info window, which stays in front
        view.addView(text, markers.size(), centred());
        markers.add(placed);
        draw();
        return placed.marker;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /** Throws IllegalStateException for bounds while the map view has no size yet, as the SDK does. */
    public void moveCamera(CameraUpdate update) {
        if (update.bounds == null) {
            target = update.target;
            zoom = clamp(update.zoom);
        } else {
            fit(update.bounds, update.padding);
        }
        draw();
    }

    /** Removes the markers and the info window. */
    public void clear() {
        for (Placed placed : markers) {
            view.removeView(placed.text);
        }
        markers.clear();
        infoWindowOf = null;
        view.removeView(infoWindow);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    private void click(Placed placed) {
        if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(placed.marker)) {
            target = placed.position;
            showInfoWindow(placed);
        }
    }

    /** One info window at a time; a marker that clear() removed opens none. */
    private void showInfoWindow(Placed placed) {
        if (!markers.contains(placed)) return;
        infoWindowOf = placed;
        infoWindow.setText(placed.title);
        if (infoWindow.getParent() == null) {
            view.addView(infoWindow, centred());
        }
        draw();
    }

    private void fit(LatLngBounds bounds, int padding) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            throw new IllegalStateException("Map size can't be 0: the map view has not been laid out yet");
        }
        double width = Math.max(1, view.getWidth() - 2 * padding);
        double height = Math.max(1, view.getHeight() - 2 * padding);
        double latitudeSpan = Math.max(bounds.northeast.latitude - bounds.southwest.latitude, 1e-6);
        double longitudeSpan = Math.max(bounds.northeast.longitude - bounds.southwest.longitude, 1e-6);
        // the world's width in pixels at which the bounds just fit
        double world = Math.min(width * 360 / longitudeSpan, height * 360 / latitudeSpan);
        zoom = clamp((float) (Math.log(world / (WORLD_DP * density())) / Math.log(2)));
        target = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
    }

    /** Places each marker's text, and the info window's, from the camera: its target in the middle. */
    private void draw() {
        double pixelsPerDegree = WORLD_DP * density() * Math.pow(2, zoom) / 360;
        for (Placed placed : markers) {
            place(placed.text, placed.position, pixelsPerDegree, 0);
        }
        if (infoWindowOf != null) {
            place(infoWindow, infoWindowOf.position, pixelsPerDegree, -INFO_WINDOW_DP * density());
        }
    }

    private void place(TextView text, LatLng position, double pixelsPerDegree, float up) {
        text.setTranslationX((float) ((position.longitude - target.longitude) * pixelsPerDegree));
        text.setTranslationY((float) ((target.latitude - position.latitude) * pixelsPerDegree) + up);
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    private static float clamp(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private static FrameLayout.LayoutParams centred() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }
}
