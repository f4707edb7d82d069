/*
 * Fetches a micro-app definition over HTTP and reports progress through one LiveData that pairs a
 * load state with the parsed application. getMicroApp picks a routing-based or app-based URL and
 * passes it to fetchMicroApp. fetchMicroApp first sets LOADING, then launches a coroutine in the
 * supplied scope that requests the definition, parses it and publishes the outcome. Every call
 * reuses and returns the same LiveData, so earlier observers also see later reloads.
 */
package com.prilavik.one.microapp.dataaccess

import com.prilavik.one.logging.AppLogger
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.briribex.onemobile.telemetry.ErrorType
import com.briribex.onemobile.telemetry.InsightsLogger
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.common.network.JsonResult
import com.prilavik.one.common.network.VoidResult
import com.prilavik.one.http.HttpHelper
import com.prilavik.one.utils.AppUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONException

/**
 * Class responsible for controlling current state when fetching microapps and providing microapp data.
 */
class MicroAppRepository(private val coroutineScope: CoroutineScope) : CoroutineScope by coroutineScope {

    /**
     * Shared by every fetch, and each fetch replaces its value rather than queuing one, so when
     * fetches overlap, whichever writes last decides what observers end up with.
     */
    private val microAppResult = MutableLiveData<Pair<LoadState, CloudApplication?>>()

    /**
     * Get the requested microApp and subscribe for new microApp data.
     * @param appId The app series ID of the microApp.
     * @param version The version of the microApp.
     * @param routingId Routing ID of the microApp.
     */
    fun getMicroApp(appId: String?, version: String?, routingId: String?): LiveData<Pair<LoadState, CloudApplication?>> {
        return when {
            // A non-empty routingId takes priority over appId; for example, routingId "r7" with
            // language tag "en-US" gives "app/definition/routing/r7/en-US".
            !routingId.isNullOrEmpty() -> {
                val url = String.format("app/definition/routing/%s/%s", routingId, AppUtils.getLanguageTag())
                fetchMicroApp(url = url)
            }
            !appId.isNullOrEmpty() -> {
                val url = String.format("app/definition/%s/%s/%s/1", appId, version, AppUtils.getLanguageTag())
                fetchMicroApp(appId, url)
            }
            else -> throw IllegalArgumentException("must provide non-null appId or routingId")
        }
    }

    private fun fetchMicroApp(appId: String? = null, url: String): LiveData<Pair<LoadState, CloudApplication?>> {
        // Assigning value writes synchronously, so this must run on the main thread, and observers
        // see LOADING before the request starts.
        microAppResult.value = Pair(LoadState.LOADING, null)
        launch {
            val resultMicroApp = HttpHelper.get(url)
            val data = when(resultMicroApp) {
                is JsonResult -> {
                    try {
                        // Without an appId, as in the routing case, the id is read from the
                        // response's "Id" field; if that field is missing, JSONException is thrown
                        // and the fetch ends as PARSER_ERROR.
                        CloudApplication.create(resultMicroApp.data, appId ?: resultMicroApp.data.getString("Id"))
                    } catch (e: JSONException) {
                        InsightsLogger.logError(ErrorType.DATA_CONTRACT, e, "Result could not be parsed to JSON.")
                        AppLogger.logWarning("Result could not be parsed to JSON.", e)
                        null
                    }
                }
                is VoidResult -> {
                    // VoidResult is reported as TIMEOUT and any other result as ERROR; both return
                    // early, so the PARSER_ERROR/DONE step below is skipped.
                    microAppResult.value = Pair(LoadState.TIMEOUT, null)
                    return@launch
                }
                else -> {
                    microAppResult.value = Pair(LoadState.ERROR, null)
                    return@launch
                }
            }
            val ls = if (data == null) LoadState.PARSER_ERROR else LoadState.DONE
            microAppResult.value = Pair(ls, data)
        }
        return microAppResult
    }

    /**
     * Possible states for loading MicroApps.
     */
    enum class LoadState {
        LOADING, DONE, ERROR, TIMEOUT, PARSER_ERROR
    }

}
