/*
 * Loads a program's branding details and the company-to-program-code list from the remote API and
 * keeps the last fetched details in memory. Creating the service starts a coroutine that fetches
 * the company list into LiveData. loadProgram either returns the cached details or, when
 * resolving, first swaps the requested code for a matching company code and then calls fetchCode.
 * fetchCode turns the HTTP status into a persisted result, a listener callback or a retry alert.
 * Non-resolve loads also write the code and details to Token, which currentProgram and
 * programDetailsLiveData read.
 */
package com.prilavik.one.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.beust.klaxon.JsonArray
import com.beust.klaxon.JsonObject
import com.beust.klaxon.JsonValue
import com.beust.klaxon.Klaxon
import com.beust.klaxon.KlaxonException
import com.briribex.onemobile.telemetry.ErrorType
import com.briribex.onemobile.telemetry.InsightsLogger
import com.prilavik.one.auth.models.CompanyProgramcodeMapItem
import com.prilavik.one.auth.models.ProgramDetails
import com.prilavik.one.auth.token.Token
import com.prilavik.one.common.messages.MessageQueue
import com.prilavik.one.common.network.RemoteApi
import com.prilavik.one.http.HttpHelper
import com.prilavik.one.mytemobile.R
import java.io.StringReader
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class ProgramCodeService : ProgramRepository {

    /**
     * The fetch path is this prefix plus the code, so the code "ACME-West" is requested as
     * "branding/ACME-West".
     */
    private val brandingPrefix = "branding/"
    private val programCodesPath = "v2/app/programcodes"

    /**
     * Both scopes and every per-call job in loadProgram are children of this SupervisorJob, so a
     * failing child does not cancel its siblings.
     */
    private val supervisorJob = SupervisorJob()
    private val mainScope = CoroutineScope(Dispatchers.Main + supervisorJob)
    private val ioScope = CoroutineScope(Dispatchers.IO + supervisorJob)

    /**
     * A resolve lookup that runs before this list arrives sees an empty list and fetches the raw
     * code unchanged.
     */
    init {
        mainScope.launch {
            resetProgram()
        }
    }

    /**
     * Set to the requested code on each load that misses the cache, then replaced by a matching
     * company code when resolving.
     */
    var resolvedCode: String = ""
        private set

    /**
     * requestedCode becomes non-empty once a load gets past the cache check; cachedCode and
     * cachedDetails hold the last successful fetch; pendingJob is the job of the most recent call.
     */
    private var requestedCode = ""
    private var cachedCode: String? = null
    private var cachedDetails: ProgramDetails? = null
    private var pendingJob: Job? = null

    private val companyList: MutableLiveData<MutableList<CompanyProgramcodeMapItem>> = MutableLiveData()

    override val currentProgram: ProgramDetails?
        get() = Token.loadProgramDetails()

    /**
     * Returns null on a 404, a failed or unparsable response, or cancellation; otherwise returns
     * the details from the cache or from fetchCode.
     */
    override suspend fun loadProgram(code: String, listener: ProgramStateListener?, resolve: Boolean): ProgramDetails? {

        if (resolve) {
            // A resolving call waits for the previous call's job to finish when that call's
            // resolved code contains this code, so it can reuse the cache that call filled.
            if (requestedCode.isNotEmpty() && resolvedCode.contains(code)) {
                pendingJob?.join()
            }
        }

        // This job is completed on every exit path, either by the early cache return or by the
        // finally block, so a later caller's join never waits forever.
        val parentJob = Job(supervisorJob)

        pendingJob = parentJob

        // A repeated non-resolve load for the same code skips the network but still persists the
        // cached details and calls the listener.
        if (!resolve && cachedCode == code) {
            val localDetails = cachedDetails

            if (localDetails != null) {
                cacheDetails(listener, code, localDetails, resolve)
                parentJob.complete()
                return localDetails
            }
        }

        try {
            requestedCode = code
            resolvedCode = code

            if (resolve) {
                // When resolving, a cache hit returns cachedDetails as it is, even if it is still
                // null, without a fetch or any listener call.
                if (cachedCode == code) return cachedDetails
                val list = companyList.value ?: mutableListOf()
                // Matches on the lowercased company code but leaves the argument unchanged: "acme"
                // matches "ACME-West", and resolvedCode becomes "ACME-West" in its original case.
                val ok = list.filter { i -> i.Code?.lowercase()?.contains(code) == true }
                if (ok.isNotEmpty()) {
                    ok[0].Code?.let { resolvedCode = it }
                }
            }

            // Suspends, without blocking the calling thread, until the program details have been
            // fetched.
            return fetchCode(resolvedCode, listener, resolve)
        } catch (e: CancellationException) {
            // If the fetch is cancelled or interrupted, the result is null and the
            // listener is not called.
            return null
        } catch (e: InterruptedException) {
            return null
        } finally {
            parentJob.complete()
        }
    }

    override val programcodeMapItems: MutableLiveData<MutableList<CompanyProgramcodeMapItem>>
        get() = companyList

    override val programDetailsLiveData: LiveData<ProgramDetails?>
        get() = Token.programDetailsLiveData

    /**
     * Loads and stores the program of an onboarding link; the link's API key is not needed for it.
     */
    suspend fun onboard(programCode: String, apiKey: String) {
        loadProgram(programCode, null, false)
    }

    override suspend fun resetProgram() {
        updateCompanyList()
    }

    private fun handleFetchFailure(
            listener: ProgramStateListener?,
            code: String, resolve: Boolean
    ) {
        // Only non-resolve loads show the alert; its retry button repeats the same load and its
        // cancel button does nothing.
        if (!resolve) {
            MessageQueue.showAlertRes(
                    R.string.error_text, R.string.program_code_error_body, R.string.terms_retry,
                    RetryAction(code, listener, resolve), R.string.cancel_text,
                    dismiss = EmptyCallback
            )
        }

        listener?.onErrorChanged(resolve)
    }

    private fun notifyStatus(
            listener: ProgramStateListener?,
            resolve: Boolean
    ) {
        listener?.onLoadingChanged(resolve)
    }

    /**
     * Details are persisted to Token only for non-resolve loads, but the in-memory cache and the
     * listener are updated in both cases.
     */
    private fun cacheDetails(
            listener: ProgramStateListener?,
            code: String, details: ProgramDetails,
            resolve: Boolean
    ) {
        if (!resolve) {
            Token.saveProgramCode(code)
            Token.saveProgramDetails(details)
        }

        listener?.onOfflineChanged(resolve)
        cachedCode = code
        cachedDetails = details
    }

    private suspend fun fetchCode(
            code: String, listener: ProgramStateListener?,
            resolve: Boolean
    ): ProgramDetails? {
        // The request is sent without a token, so branding can be fetched before sign-in.
        val result = HttpHelper
                .get(
                        path = "$brandingPrefix$code",
                        apiVersion = RemoteApi.ApiVersion.NEW,
                        requireToken = false,
                        quietly = true
                )

        // A missing response gives a null code, which falls to the else branch and is handled as a
        // failure.
        when (result.response?.code) {
            200 -> {
                try {
                    val jsonString = result.data.toString()
                    val klaxon = Klaxon()
                    // The body is parsed into a JsonObject first, and then that object is
                    // converted to ProgramDetails.
                    val json = klaxon.parser(ProgramDetails::class).parse(StringReader(jsonString)) as JsonObject
                    val details = klaxon.fromJsonObject(json, ProgramDetails::class.java, ProgramDetails::class) as ProgramDetails?

                    if (details != null) {
                        cachedCode = code
                        cachedDetails = details
                        cacheDetails(listener, code, details, resolve)
                    }

                    // A null conversion result is returned without calling handleFetchFailure or
                    // any listener method.
                    return details
                } catch (e: KlaxonException) {
                    InsightsLogger.logError(
                            ErrorType.DATA_CONTRACT, e,
                            "Could not parse program code."
                    )
                }

                handleFetchFailure(listener, code, resolve)
                return null
            }
            // A 404 only reports loading state to the listener; it shows no alert and does not
            // call onErrorChanged.
            404 -> {
                notifyStatus(listener, resolve)
                return null
            }
            else -> {
                handleFetchFailure(listener, code, resolve)
            }
        }

        return null
    }

    private suspend fun updateCompanyList() {
        val result = HttpHelper
                .get(
                    path = "$programCodesPath",
                    apiVersion = RemoteApi.ApiVersion.NEW,
                    requireToken = false,
                    quietly = true
                )

        // Any response other than 200 leaves the list as it is; resetProgram loads it again.
        when (result.response?.code) {
            200 -> {
                try {
                    val jsonString = result.data.toString()
                    val klaxon = Klaxon()
                    val json = klaxon.parser(CompanyProgramcodeMapItem::class).parse(StringReader(jsonString)) as JsonArray<*>
                    // Object elements are converted directly, null elements abort the whole list,
                    // and other elements go through the class's converter.
                    val list = json.map { jsonValue ->

                        when (jsonValue) {
                            is JsonObject ->
                                klaxon.fromJsonObject(jsonValue, CompanyProgramcodeMapItem::class.java, CompanyProgramcodeMapItem::class) as CompanyProgramcodeMapItem?
                                        ?: throw KlaxonException("Couldn't convert $jsonValue")

                            null ->
                                throw KlaxonException("Couldn't convert $jsonValue")

                            else ->
                                klaxon.findConverterFromClass(CompanyProgramcodeMapItem::class.java, null)
                                        .fromJson(JsonValue(jsonValue, null, null, klaxon))
                        }
                    }
                    // postValue is used because this runs in whatever coroutine called
                    // resetProgram, and postValue can be called from any thread.
                    companyList.postValue(list as MutableList<CompanyProgramcodeMapItem>)
                } catch (e: KlaxonException) {
                    InsightsLogger.logError(ErrorType.DATA_CONTRACT, e, "Could not parse companies." )
                }
            }
        }
    }

    /**
     * Inner class so the retry can use the service's ioScope; it repeats loadProgram with the same
     * code, listener and flag.
     */
    private inner class RetryAction(
            private val code: String, private val listener: ProgramStateListener?,
            private val resolve: Boolean
    ) : () -> Unit {

        override fun invoke() {
            launchRetry()
        }

        fun launchRetry() {
            ioScope.launch {
                loadProgram(code, listener, resolve)
            }
        }
    }

    /**
     * Used as the alert's dismiss callback, so closing the alert triggers no further action.
     */
    private object EmptyCallback : () -> Unit {
        override fun invoke() {
            noOp()
        }

        fun noOp() {
            // do nothing
        }
    }
}
