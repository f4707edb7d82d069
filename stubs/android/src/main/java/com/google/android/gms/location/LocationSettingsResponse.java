// Stand-in for Play services' LocationSettingsResponse (play-services-location needs the phone's Play
// services program): the answer of a location settings check that passed.
package com.google.android.gms.location;

public final class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
