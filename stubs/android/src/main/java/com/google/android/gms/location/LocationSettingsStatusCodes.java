// Stand-in for Play services' LocationSettingsStatusCodes (play-services-location needs the phone's
// Play services program): the status of a failed location settings check that the user can resolve.
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class LocationSettingsStatusCodes {
    public static final int RESOLUTION_REQUIRED = CommonStatusCodes.RESOLUTION_REQUIRED;

    private LocationSettingsStatusCodes() {
    }
}
