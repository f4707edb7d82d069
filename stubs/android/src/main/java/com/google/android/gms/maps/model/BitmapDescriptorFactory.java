// Stand-in for the Google Maps SDK's BitmapDescriptorFactory (play-services-maps needs the phone's
// Play services program): the default pin in a hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /** The default pin in {@code hue}, degrees from 0 to 360. */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
