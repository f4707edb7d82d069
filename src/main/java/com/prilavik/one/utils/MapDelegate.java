/*
 * Places a list of markers on a GoogleMap and positions its camera, coping with a map that arrives
 * later through onMapReady. Markers added before then wait in the list and are placed when the map
 * is set. Each placed MapMarker keeps its Marker handle so camera bounds use placed positions. If
 * the map view is not laid out yet, a camera move is retried once on the next layout pass, and the
 * location layer is turned on only after onVisibilityChanged has run.
 */
package com.prilavik.one.utils;

import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.prilavik.one.app.MapMarker;
import com.prilavik.one.app.ViewModel;
import com.prilavik.one.controls.MapField;
import com.prilavik.one.imagetools.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class MapDelegate {
    private static final LatLng DEFAULT_LOCATION = new LatLng(0, 0);

    private GoogleMap map;
    /**
     * Stays at 0,0 until setCameraTarget, and is used only while the list holds no markers.
     */
    private LatLng cameraTarget = DEFAULT_LOCATION;
    private List<MapMarker> markers = new ArrayList<>();
    private boolean mapShown;
    /**
     * Set when a marker is placed on the map and cleared by refreshMarkers, so a refresh runs only
     * after a placement since the last one.
     */
    private boolean markersAdded;
    private View mapView;

    private MapDelegate() {

    }

    public MapDelegate(View mapView) {
        this();
        this.mapView = mapView;
    }

    /**
     * Does nothing before onMapReady; the marker stays in the list and onMapReady places it then.
     */
    private void placeMarker(MapMarker mapMarker) {
        if (isMapReady()) {
            GoogleMap mapInstance = map;
            MarkerOptions markerOptions = new MarkerOptions();

            // Hue 210 tints the default pin; the returned Marker is saved on the MapMarker so
            // camera bounds can read its placed position.
            markerOptions
                    .position(mapMarker.getPosition())
                    .title(mapMarker.getTitle())
                    .icon(BitmapDescriptorFactory.defaultMarker(210));

            Marker marker = mapInstance.addMarker(markerOptions);
            mapMarker.setIcon(marker);

            markersAdded = true;
        }
    }

    private void addAllMarkers() {
        for (MapMarker marker : markers) {
            placeMarker(marker);
        }
    }

    private void enableMyLocationLayer() {
        map.setMyLocationEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(true);
    }

    private boolean isMapReady() {
        return map != null;
    }

    private void moveCameraToMarkers() {
        CameraUpdate bounds;
        LatLng target = null;

        // No markers gives the camera target at zoom 15; one marker gives its position at zoom 15;
        // two or more fit the bounds of the placed markers.
        if (markers.isEmpty()) {
            target = cameraTarget;
        } else if (markers.size() == 1) {
            target = markers.get(0).getPosition();
        }

        if (target != null) {
            bounds = CameraUpdateFactory.newLatLngZoom(target, 15);
        } else {
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

            for (MapMarker marker : markers) {
                Marker icon = marker.getIcon();

                if (icon != null) {
                    boundsBuilder.include(icon.getPosition());
                }
            }

            // A 50 dp padding, converted to pixels, keeps edge markers off the map border.
            bounds = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), ImageUtils.dpToPx(50));
        }

        try {
            map.moveCamera(bounds);
        } catch (IllegalStateException e) {
            // The map view has not been laid out yet; retry once it has
            if (mapView == null || !mapView.getViewTreeObserver().isAlive())
                return;

            final CameraUpdate pendingUpdate = bounds;
            // The listener removes itself on the first layout pass, so the pending move runs once.
            mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    map.moveCamera(pendingUpdate);
                }
            });
        }
    }

    private void updateCamera(boolean zoomToMarkers) {
        if (map != null) {
            if (zoomToMarkers)
                moveCameraToMarkers();

            // The location layer is enabled only after onVisibilityChanged has set mapShown.
            if (mapShown)
                enableMyLocationLayer();
        }
    }

    public void addMarker(MapMarker marker) {
        // Markers equal to one already listed are ignored so none is placed twice.
        if (!markers.contains(marker)) {
            markers.add(marker);
            placeMarker(marker);
        }
    }

    public void clearMarkers() {
        // Clearing the map removes placed markers; clearing the list stops onMapReady or
        // refreshMarkers from placing them again.
        if (map != null)
            map.clear();

        markers.clear();
    }

    void onVisibilityChanged(boolean isVisible) {
        // mapShown becomes true even when the map is hidden; only the camera zoom depends on
        // isVisible.
        mapShown = true;
        updateCamera(isVisible);
    }

    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;

        UiSettings mapSettings = map.getUiSettings();
        mapSettings.setZoomControlsEnabled(true);
        mapSettings.setCompassEnabled(true);
        mapSettings.setMapToolbarEnabled(true);

        // Add Markers
        addAllMarkers();

        // Move the camera to wherever
        updateCamera(true);

        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                marker.showInfoWindow();

                // Returning false keeps the map's default marker click handling in addition to the
                // explicit info window.
                return false;
            }
        });
    }


    public void refreshMarkers() {
        // Wipes the map, re-places every listed marker, then refits the camera.
        if (markersAdded && isMapReady()) {
            map.clear();
            addAllMarkers();
            moveCameraToMarkers();
            markersAdded = false;
        }
    }

    void setCameraTarget(LatLng target) {
        this.cameraTarget = target;
        updateCamera(true);
    }

    public void requestLocation(MapField field, ViewModel viewModel, PermissionsDelegate permissionsDelegate) {
        permissionsDelegate.getLocation(this, field, viewModel);
    }

    public interface MapDelegateHost {
        MapDelegate getMapDelegate();
    }
}
