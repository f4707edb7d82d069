// Stand-in for Play services' LocationRequest (play-services-location needs the phone's Play services
// program): a request with the defaults, the only kind the app makes.
package com.google.android.gms.location;

public final class LocationRequest {
    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }
}
