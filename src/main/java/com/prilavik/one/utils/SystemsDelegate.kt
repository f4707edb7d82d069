/*
 * Fetches the user's backend systems over HTTP and parses them into a process-wide list, along
 * with the hub connection flag and API level. loadSystems runs the request in GlobalScope and
 * awaits it, replacing the list only once the endpoint array is read. When a cache-allowed request
 * yields no data, it suspends on an alert until the user retries or gives up. Readers go through
 * getSystemsCopy.
 */
package com.prilavik.one.utils

import com.prilavik.one.logging.AppLogger
import com.briribex.onemobile.telemetry.ErrorType
import com.briribex.onemobile.telemetry.InsightsLogger
import com.prilavik.one.app.BackendSystem
import com.prilavik.one.common.messages.MessageQueue
import com.prilavik.one.common.network.JsonResult
import com.prilavik.one.common.network.VoidResult
import com.prilavik.one.common.usage.AppState
import com.prilavik.one.common.Logger
import com.prilavik.one.mytemobile.R
import com.prilavik.one.http.HttpHelper
import com.prilavik.one.PrilavikOne
import kotlin.coroutines.resume
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONException

object SystemsDelegate {

    /**
     * Copies the list under the same lock the loader uses, so callers never iterate while it is
     * being replaced; the entries themselves are the stored objects.
     */
    fun getSystemsCopy() = synchronized(systems) { systems.toList() }

    private val systems = arrayListOf<BackendSystem>()
    var connectedToHub = false
        private set
    var apiLevel: Int = 0
        private set

    suspend fun loadSystems(
        forceRemote: Boolean = false
    ): Boolean = GlobalScope.async {

        var success = false
        // With forceRemote false the helper may answer from its cache.
        val systemsResult = HttpHelper.get(
            "endpoint/forUser",
            useCache = !forceRemote
        )

        when (systemsResult) {
            is JsonResult -> try {
                connectedToHub = systemsResult.data.getBoolean("SuccessfullyConnectedToHub")
                apiLevel = systemsResult.data.getInt("ApiLevel")

                val jsonSystems = systemsResult.data.getJSONArray("Endpoints")

                val parsed = arrayListOf<BackendSystem>()
                for (i in 0 until jsonSystems.length()) {
                    // A malformed entry is logged and skipped; e.g. three entries with one bad one
                    // still store two and count as success.
                    try {
                        val jsonChildNode = jsonSystems.getJSONObject(i)
                        val system = BackendSystem.parse(jsonChildNode)

                        parsed.add(system)
                    } catch (e: JSONException) {
                        InsightsLogger.logError(
                            ErrorType.DATA_CONTRACT,
                            e,
                            "Error while trying to parse System."
                        )
                        AppLogger.logInfo("Error while trying to parse System.", e)
                    }
                }
                // Clearing and refilling under one lock means readers see either the old list or
                // the new one.
                synchronized(systems) {
                    systems.clear()
                    systems.addAll(parsed)
                }
                success = true
            } catch (e: JSONException) {
                // A missing top-level key lands here; the stored list is left unchanged and
                // success stays false.
                InsightsLogger.logError(
                    ErrorType.DATA_CONTRACT,
                    e,
                    "Error while trying to parse systems"
                )
                AppLogger.logInfo("Error while trying to parse systems", e)
            }
            is VoidResult -> if (!forceRemote) {
                // No result for a local request: let the user retry or give up
                return@async suspendCancellableCoroutine<Boolean> { cont ->
                    MessageQueue.showAlertRes(
                        titleResId = R.string.timeout_text,
                        messageResId = R.string.error_systems_load_timeout_message,
                        action2TitleResId = R.string.no_text,
                        action2 = {
                            if (cont.isActive)
                                cont.resume(true)
                        },
                        action1TitleResId = R.string.yes_text,
                        action1 = {
                            GlobalScope.launch {
                                if (cont.isActive)
                                    // forceRemote is false in this branch, so the retry makes the
                                    // same cache-allowed request and may prompt again.
                                    cont.resume(loadSystems(forceRemote))
                            }
                        },
                        dismiss = {
                            if (cont.isActive)
                                cont.resume(true)
                        }
                    )
                }
            }
            else -> {}
        }

        // The VoidResult branch returns before this point, so the toast follows only a failed
        // parse or another result type, in the foreground, on a non-forced load.
        if (!success && !PrilavikOne.instance.isBackgrounded && !forceRemote) {
            MessageQueue.showToastRes(R.string.system_get_error)
        }

        return@async success
    }.await()

    /**
     * Matches by systemName and copies only credentialState and imagePath onto the stored object;
     * with no match nothing changes.
     */
    fun updateSystem(system: BackendSystem) {
        getSystemsCopy().find { it.systemName == system.systemName }?.apply {
            credentialState = system.credentialState
            imagePath = system.imagePath
        }
    }
}
