// Stand-in for the Google Maps SDK's Marker (play-services-maps needs the phone's Play services
// program): a marker that GoogleMap.addMarker placed; its info window shows its title.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final Runnable infoWindow;

    /** Made by GoogleMap.addMarker: {@code infoWindow} opens this marker's info window on the map. */
    public Marker(LatLng position, Runnable infoWindow) {
        this.position = position;
        this.infoWindow = infoWindow;
    }

    public LatLng getPosition() {
        return position;
    }

    public void showInfoWindow() {
        infoWindow.run();
    }
}
