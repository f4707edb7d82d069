// Stand-in for the Google Maps SDK's BitmapDescriptor (play-services-maps needs the phone's Play
// services program): a marker's icon, here the hue of the default pin (the plain map draws titles).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
