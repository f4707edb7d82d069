/*
 * Runnable that gives the location as a LatLng to setCameraTarget, then calls
 * onVisibilityChanged(true).
 */
package com.prilavik.one.utils

internal class MapLocationUpdater(private val mapDelegate: MapDelegate,
		private val location: android.location.Location) : Runnable {
	override fun run() {
		mapDelegate.setCameraTarget(com.google.android.gms.maps.model.LatLng(location.latitude, location.longitude))
		mapDelegate
				.onVisibilityChanged(true)
	}
}
