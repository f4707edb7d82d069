/*
 * Coordinates location permission, location settings and location fetches for one activity, and
 * feeds the results into map fields and map delegates. getInstance keeps one instance per activity
 * until ON_DESTROY. The Job-returning getLocation reads the last known location on a main-thread
 * scope. With a fix it writes the coordinates through ViewModel.fillField and posts a
 * MapLocationUpdater; without one it writes zeroes and parks a PendingRequest until a permission
 * grant or onLocationResult supplies a fix. Permission and settings outcomes reach this class only
 * through onRequestPermissionsResult and reRequestLocationPermission, so the host activity has to
 * call them.
 */
package com.prilavik.one.utils

import android.annotation.SuppressLint
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationSettingsRequest
import com.prilavik.one.app.ViewModel
import com.prilavik.one.controls.MapField
import com.prilavik.one.common.messages.MessageQueue
import com.prilavik.one.mytemobile.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.SupervisorJob

/**
 * Extends LocationCallback so the instance itself is what requestLocationUpdates and
 * removeLocationUpdates receive; the private constructor leaves getInstance as the only way to
 * create one.
 */
class PermissionsDelegate private constructor(internal val activity: androidx.appcompat.app.AppCompatActivity) : com.google.android.gms.location.LocationCallback() {
    /**
     * Internal so SettingsFailureListener can start location updates with this delegate as the
     * callback.
     */
    internal val locationClient: com.google.android.gms.location.FusedLocationProviderClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(activity)
    private val settingsClient: com.google.android.gms.location.SettingsClient = com.google.android.gms.location.LocationServices.getSettingsClient(activity)
    /**
     * PendingRequest keeps default identity equality, so two calls with the same arguments add two
     * entries and each one is served.
     */
    private val pendingRequests = mutableSetOf<PendingRequest>()
    /**
     * Filled by checkMapPermission; emptied by disableMapDelegates, the Cancel button of the
     * settings dialog, or a permanent denial.
     */
    private val pendingMapDelegates = mutableSetOf<MapDelegate>()
    /**
     * Keeps checkLocationPermission from opening a second system dialog while one is outstanding;
     * it is reset only when a result with code 42 arrives.
     */
    private var permissionRequestPending = false
    /**
     * Limits the settings check in getLocation to one run until reRequestLocationPermission
     * receives code 44.
     */
    private var settingsPrompted = false

    private val handler = android.os.Handler(android.os.Looper.getMainLooper())
    /**
     * SupervisorJob keeps one failed coroutine from cancelling the others; cancelling it on
     * ON_DESTROY ends every coroutine launched through scope.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Main + job)

    interface HasPermissionsDelegate : androidx.core.app.ActivityCompat.OnRequestPermissionsResultCallback

    init {
        val host = activity

        if (host !is HasPermissionsDelegate)
            throw IllegalArgumentException(
                    "Called PermissionsDelegate Constructor from an Activity not implementing HasPermissionsDelegate."
            )
        host.lifecycle.addObserver(object : androidx.lifecycle.LifecycleObserver {
            @androidx.lifecycle.OnLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                job.cancel()

                // Takes the same lock as getInstance, so removing an entry does not interleave
                // with creating one.
                synchronized(PermissionsDelegate::class.java) {
                    instances.remove(host)
                }
            }
        })
    }

    /**
     * Gives one location to every parked request, then empties the set so each request is served
     * once.
     */
    private fun notifyPendingRequests(location: android.location.Location) {
        for (pending in pendingRequests) {
            deliverLocation(location, pending.mapDelegate, pending.mapControl, pending.viewModel)
        }

        pendingRequests.clear()
    }

    private fun disableMapDelegates() {
        for (mapDelegate in pendingMapDelegates) {
            mapDelegate.onVisibilityChanged(false)
        }

        pendingMapDelegates.clear()
    }

    /**
     * Returns true only when fine location is granted. Otherwise it asks for both coarse and fine
     * location, unless a request is already outstanding, and returns false without waiting for the
     * answer.
     */
    private fun checkLocationPermission(requestCode: Int): Boolean {
        if (androidx.core.content.ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            if (!permissionRequestPending) {
                permissionRequestPending = true

                androidx.core.app.ActivityCompat.requestPermissions(activity, locationPermissions, requestCode)
            }

            return false
        }

        return true
    }

    private fun setCoordinates(mapControl: MapField, latitude: Double, longitude: Double,
                               viewModel: ViewModel) {
        // Nothing is written unless both field names are present, so latitude and longitude are
        // filled together or not at all.
        if (mapControl.currentLatitude.isNullOrEmpty() || mapControl.currentLongitude.isNullOrEmpty())
            return

        viewModel.fillField(mapControl.currentLatitude, latitude)
        viewModel.fillField(mapControl.currentLongitude, longitude)
    }

    private fun deliverLocation(location: android.location.Location, mapDelegate: MapDelegate,
                                mapControl: MapField, viewModel: ViewModel) {
        setCoordinates(mapControl, location.latitude, location.longitude, viewModel)

        // The camera update runs as a later main-looper message, after both field values have been
        // written.
        handler.post(MapLocationUpdater(mapDelegate, location))
    }

    /**
     * OK opens this app's system details screen with startActivityForResult and the given request
     * code; Cancel drops every parked request and map delegate.
     */
    private fun showSettingsDialog(messageRes: Int, requestCode: Int) {
        MessageQueue.showAlertRes(null, messageRes, R.string.ok_text, {
            // Build intent that displays the App settings screen.
            val intent = android.content.Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = android.net.Uri.fromParts("package", activity.packageName, null)

            intent.data = uri

            activity.startActivityForResult(intent, requestCode)
        }, R.string.cancel_text, { pendingMapDelegates.clear(); pendingRequests.clear() })
    }

    private inner class PendingRequest(val mapDelegate: MapDelegate, val mapControl: MapField,
                                       val viewModel: ViewModel)

    private fun removeLocationUpdates() {
        locationClient.removeLocationUpdates(this)
    }

    /**
     * Updates are treated as one-shot: the first result with a non-null location serves all parked
     * requests and unregisters this callback, while null results leave the updates running.
     */
    override fun onLocationResult(result: LocationResult) {
        val location = result?.lastLocation

        if (location != null) {
            notifyPendingRequests(location)

            removeLocationUpdates()
        }
    }

    fun stopLocationUpdates(){
        removeLocationUpdates()
    }

    @SuppressLint("MissingPermission")
    suspend fun getLocation(requestPermission: Boolean): android.location.Location? {
        // With requestPermission false, missing fine permission returns null at once and may open
        // the permission dialog; with true, the check is skipped.
        if (!requestPermission && !checkLocationPermission(requestCode = 42)) return null

        // Suspends until LocationTaskListener resumes with the cached location, or with null if
        // the task failed; the listener is tied to the activity's lifecycle.
        val location = suspendCancellableCoroutine<android.location.Location?> { cont ->

            //fetch the last known location
            locationClient.lastLocation.addOnCompleteListener(activity, LocationTaskListener(cont))
        }

        // Only the first null result starts a settings check, and SettingsFailureListener handles
        // its failure.
        if (location == null && !settingsPrompted) {
            settingsPrompted = true

            //no location available, check the location settings to open the settings dialog if needed
            val builder = LocationSettingsRequest.Builder()

            builder.addLocationRequest(LocationRequest.create())

            val settingsRequest = builder.build()

            settingsClient.checkLocationSettings(settingsRequest).addOnCompleteListener(activity, SettingsFailureListener(this))
        }

        return location
    }

    fun getLocation(mapDelegate: MapDelegate, mapControl: MapField,
                    viewModel: ViewModel): Job {
        // Runs on the main dispatcher; the returned Job can be cancelled, and all such jobs end
        // when the activity is destroyed.
        return scope.launch {
            val location = getLocation(requestPermission = false)

            if (location != null) //Already have location, pass it through
                deliverLocation(location, mapDelegate, mapControl, viewModel)
            else {
                //fill with zeroes and keep the request until the real location arrives
                setCoordinates(mapControl, 0.0, 0.0, viewModel)

                // With no cached fix the fields read 0.0, 0.0 until notifyPendingRequests
                // overwrites them with the real coordinates.
                pendingRequests.add(PendingRequest(mapDelegate, mapControl, viewModel))
            }
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                   grantResults: IntArray) {
        //Only care about location related requests
        if (requestCode != 42)
            return

        // Any code-42 result, granted or not, lets checkLocationPermission ask again.
        permissionRequestPending = false

        // Looks up the fine-location slot by name; if it is absent, indexOf gives -1 and
        // getOrNull(-1) gives null, so the result counts as not granted.
        if (grantResults.getOrNull(permissions.indexOf(android.Manifest.permission.ACCESS_FINE_LOCATION)) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            //First deliver any pending location requests, then update the map delegates
            scope.launch {
                val location = getLocation(requestPermission = true)

                if (location != null)
                    notifyPendingRequests(location)

                // Every pending map delegate gets onVisibilityChanged(false) and then is dropped,
                // whether or not a location was found.
                disableMapDelegates()
            }
        } else if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                         android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            // The user denied the request but can still be asked, so the dialog offers the app
            // settings screen under code 42.
            showSettingsDialog(R.string.location_permission_rationale, requestCode)
        } else {
            //Permission denied, clear the pending map related actions
            pendingMapDelegates.clear()
        }
    }

    /**
     * Code 42 covers a return from the app settings screen and code 44 a return from the
     * location-settings resolution; other codes do nothing.
     */
    fun reRequestLocationPermission(requestCode: Int) {
        when (requestCode) {
            // If permission is still missing, checkLocationPermission asks again and nothing else
            // runs.
            42 -> if (checkLocationPermission(requestCode)) {
                //Permission granted, notify pending async requests
                scope.launch {
                    // Unlike onRequestPermissionsResult, this path disables the map delegates
                    // before the location is fetched.
                    disableMapDelegates()

                    val location = getLocation(requestPermission = true)

                    if (location != null)
                        notifyPendingRequests(location)
                }
            }
            44 -> settingsPrompted = false
        }
    }

    /**
     * When permission is granted, the delegate gets onVisibilityChanged(false) at once; otherwise
     * it waits in pendingMapDelegates for the answer.
     */
    fun checkMapPermission(map: MapDelegate.MapDelegateHost) {
        val mapDelegate = map.mapDelegate

        if (checkLocationPermission(requestCode = 42)) {
            //Permission granted
            mapDelegate.onVisibilityChanged(false)
        } else {
            pendingMapDelegates.add(mapDelegate)
        }
    }

    companion object {
        /**
         * Both permissions are requested, but checkLocationPermission and
         * onRequestPermissionsResult inspect only fine location.
         */
        private val locationPermissions = arrayOf(android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION)

        private val instances = java.util.WeakHashMap<android.app.Activity, PermissionsDelegate>()

        @JvmStatic
        fun getInstance(activity: androidx.appcompat.app.AppCompatActivity): PermissionsDelegate {
            // The map is read once without the lock and again inside it, so concurrent callers for
            // the same activity end up with one instance.
            var delegate = instances[activity]

            if (delegate == null) {
                synchronized(PermissionsDelegate::class.java) {
                    delegate = instances[activity]
                    if (delegate == null) {
                        delegate = PermissionsDelegate(activity)

                        instances[activity] = delegate!!
                    }
                }
            }

            return delegate!!
        }
    }
}
