/*
 * Shows a map whose markers come from bound latitude and longitude values. initializeControl
 * inflates the map view, checks the location permission and requests the current position when
 * asked to, and sizes the map in tenths of the screen height. Each time the field becomes visible,
 * its markers are rebuilt from the view model, one per list item when the items field holds a
 * list. Lifecycle calls are passed on to the map view, and each does nothing until
 * initializeControl has created it.
 */
package com.prilavik.one.views;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;
import com.prilavik.one.app.AppDataField;
import com.prilavik.one.app.CloudApplication;
import com.prilavik.one.app.MapMarker;
import com.prilavik.one.app.ViewModel;
import com.prilavik.one.controls.MapField;
import com.prilavik.one.metrics.Metrics;
import com.prilavik.one.mytemobile.R;
import com.prilavik.one.utils.AppUtils;
import com.prilavik.one.utils.MapDelegate;
import com.prilavik.one.utils.PermissionsDelegate;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class MapFieldLayout extends AppFieldLayout<MapField>
        implements FullWidthField, LifecycleCallbacks {
    private DelegatedMapView mapView;
    private MapDelegate mapDelegate;

    public MapFieldLayout(Context context,
                          CloudApplication application,
                          MapField control,
                          ViewModel viewModel,
                          Metrics.MetricsId metrics,
                          FullScreenWebControl parentScope) {
        super(context, application, control, viewModel, metrics);

        parentScope.attachFieldLayout(this);
    }

    /**
     * Adds at most one marker for one view model and reports whether it did. A null coordinate
     * counts as 0, and a marker is placed only when both values are nonzero, so latitude 0 with
     * longitude 12.5 gives no marker; the title is resolved only when a display member is set.
     */
    private boolean addMarkers(MapDelegate delegate,
                               MapField control,
                               ViewModel source) {
        String longitude = source.resolveBindings(control.getLongitude());
        String latitude = source.resolveBindings(control.getLatitude());
        LatLng coordinates;
        double longitudeValue;
        double latitudeValue;
        // Non-numeric or empty text means no marker.
        try {
            longitudeValue = Double.valueOf(longitude == null ? "0" : longitude);
            latitudeValue = Double.valueOf(latitude == null ? "0" : latitude);
        } catch (NumberFormatException e) {
            return false;
        }

        if (longitudeValue != 0.0 && latitudeValue != 0.0) {
            String title = null;

            coordinates = new LatLng(latitudeValue, longitudeValue);

            if (control.getDisplayMember() != null) {
                title = source.resolveBindings(control.getDisplayMember());
            }

            MapMarker marker = new MapMarker();

            marker.setPosition(coordinates);
            marker.setTitle(title);

            delegate.addMarker(marker);

            return true;
        }

        return false;
    }

    @Override
    public void onStart() {
        if (mapView != null) {
            mapView.onStart();
        }
    }

    @Override
    public void onStop() {
        if (mapView != null) {
            mapView.onStop();
        }
    }

    /**
     * Showing and hiding map to the map view's resume and pause.
     */
    @Override
    public void onShow() {
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onHide() {
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onSaveState(Bundle state) {
        if (mapView != null) {
            mapView.onSaveInstanceState(state);
        }
    }

    @Override
    public void onLowMemory() {
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    protected void initializeControl() {
        ViewGroup.LayoutParams params;

        inflate(getContext(), R.layout.app_map_field, this);

        mapView = findViewById(R.id.map_view);
        mapDelegate = mapView.getMapDelegate();

        // The hosting context must be an AppCompatActivity, or this cast fails.
        AppCompatActivity activity = (AppCompatActivity) getContext();

        if (getOneControl().getShowCurrentPosition()) {
            PermissionsDelegate permissions = PermissionsDelegate.getInstance(activity);

            permissions.checkMapPermission(mapView);
            mapView.getMapDelegate().requestLocation(getOneControl(), getViewModel(), permissions);
        }

        params = mapView.getLayoutParams();

        // Height is counted in tenths of the screen height, with integer division first: a
        // 2000-pixel screen and height 3 give 200 * 3 = 600 pixels. Zero or less keeps the
        // inflated height.
        if (getOneControl().getHeight() > 0) {
            params.height = AppUtils.INSTANCE
                    .getScreenHeight(activity) / 10 * getOneControl().getHeight();
        }

        mapView.setLayoutParams(params);
    }

    @Override
    protected void onBecameVisible() {
        Function0<Unit> callback = createMetricsCallback();

        // Old markers are cleared first so repeated visibility does not pile up duplicates, and
        // refreshMarkers runs once after all additions.
        mapDelegate.clearMarkers();

        AppDataField field = getViewModel().getField(getOneControl().getItems());

        // When the items binding yields a list, each element is treated as a ViewModel and adds
        // its own marker; otherwise the field's own view model supplies a single marker.
        if ((field != null) && (field.getValue() instanceof List)) {
            for (ViewModel valueModel : (List<ViewModel>) field.getValue()) {
                addMarkers(mapDelegate, getOneControl(), valueModel);
            }
        }
        else {
            addMarkers(mapDelegate, getOneControl(), getViewModel());
        }

        mapDelegate.refreshMarkers();

        runCallback(callback);
    }
}
