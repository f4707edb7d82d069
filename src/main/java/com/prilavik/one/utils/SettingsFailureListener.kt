/*
 * Handles the result of the location-settings check that PermissionsDelegate.getLocation starts. A
 * successful task does nothing. An ApiException with RESOLUTION_REQUIRED starts location updates
 * on the delegate and shows the system resolution dialog under code 44. Any other status code is
 * ignored.
 */
package com.prilavik.one.utils

import android.content.IntentSender
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.prilavik.one.logging.AppLogger

internal class SettingsFailureListener(private val delegate: PermissionsDelegate)
	: com.google.android.gms.tasks.OnCompleteListener<com.google.android.gms.location.LocationSettingsResponse> {
	
	override fun onComplete(it: com.google.android.gms.tasks.Task<com.google.android.gms.location.LocationSettingsResponse>) {
		try {
			// getResult rethrows the task's failure when it is an ApiException, which the catch
			// below handles.
			it.getResult(com.google.android.gms.common.api.ApiException::class.java)
		} catch (e: com.google.android.gms.common.api.ApiException) {
			//Explicity turned Location off, request settings be changed by prompting user, otherwise no fix
			when (e.statusCode) {
				LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
					// Updates are registered before the dialog opens, so a fix that arrives once
					// location is on reaches the delegate's onLocationResult.
					delegate.locationClient.requestLocationUpdates(LocationRequest.create(), delegate, android.os
							.Looper.getMainLooper())

					// Show the dialog by calling startResolutionForResult().
					val resolvable = e as com.google.android.gms.common.api.ResolvableApiException

					resolvable.startResolutionForResult(delegate.activity,
										  44)

				} catch (sendEx: IntentSender.SendIntentException) {
					AppLogger.logEvent("Unable to start location setting dialog.", sendEx)
				}
			}
		}
	}
}
