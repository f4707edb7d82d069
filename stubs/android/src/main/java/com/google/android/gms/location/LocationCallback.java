// Stand-in for Play services' LocationCallback (play-services-location needs the phone's Play
// services program): what FusedLocationProviderClient.requestLocationUpdates tells of each location.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
