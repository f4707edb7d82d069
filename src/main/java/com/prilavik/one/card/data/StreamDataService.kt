/*
 * Fetches the card stream and the card definitions in parallel and returns the stream JSON to a
 * caller. refresh starts loadStreamData in a coroutine. loadStreamData launches one deferred HTTP
 * call for each part and awaits both. On a timeout, shown as a VoidResult, it suspends until the
 * user answers an alert. The two private KeyValueStore classes are the stores HttpHelper is given
 * for each URL, and the offline flag is passed to it as useCache.
 */
package com.prilavik.one.card.data

import com.prilavik.one.PrilavikOne
import com.prilavik.one.common.network.ArrayResult
import com.prilavik.one.common.network.JsonResult
import com.prilavik.one.common.network.RemoteApi
import com.prilavik.one.common.network.Result
import com.prilavik.one.common.network.VoidResult
import com.prilavik.one.common.messages.MessageQueue
import com.prilavik.one.http.HttpHelper
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.mytemobile.R
import com.prilavik.one.storage.ApplicationDataDal
import com.prilavik.one.storage.CardDal
import com.prilavik.one.utils.AppUtils
import me.leolin.shortcutbadger.ShortcutBadger
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import org.json.JSONObject

object StreamDataService {
    private val streamSyncSource = StreamSyncSource()
    private val urlDataSource = UrlDataSource()



    /**
     * Loads definitions into CardRepository only when the result is an ArrayResult; any other
     * result is returned as is so loadStreamData can decide whether to retry.
     */
    private fun launchCardDefinitionsCall(offline: Boolean): Deferred<Result<*>?> {
        return GlobalScope.async {
            val url = "app/cards?language=${AppUtils.getLanguageTag()}&count=${CardEndpoints.cardsCount}"
            val result = HttpHelper.get(url, useCache = offline, store = urlDataSource)

            if (result is ArrayResult)
                CardRepository.loadCardDefinitions(result.data)

            result
        }
    }

    /**
     * The stream is stored through streamSyncSource, which ignores the URL and keeps a single card
     * payload.
     */
    private fun launchCardStreamCall(offline: Boolean): Deferred<Result<*>?> {
        return GlobalScope.async {
            val url = "cards/sync/?language=${AppUtils.getLanguageTag()}&count=${CardEndpoints.cardsCount}"
            HttpHelper.get(url, useCache = offline, store = streamSyncSource)
        }
    }

    /**
     * The two result parameters come from an earlier attempt, and a call is skipped only when its
     * earlier result already has the success type. For example, if the stream was a JsonResult and
     * the definitions were a VoidResult, only the definitions call is launched again.
     */
    private suspend fun loadStreamData(offline: Boolean, cardStreamResult: Result<*>? = null, cardDefinitionsResult: Result<*>? = null): JSONObject? {
        val cardDefinitionsCall = if (cardDefinitionsResult is ArrayResult) {
            null
        } else {
            launchCardDefinitionsCall(offline)
        }

        val cardStreamCall = if (cardStreamResult is JsonResult) {
            null
        } else {
            launchCardStreamCall(offline)
        }

        // A skipped call leaves the Deferred null, so the earlier result is used instead.
        val finalCardStreamResult = cardStreamCall?.await() ?: cardStreamResult
        val finalCardDefinitionResult = cardDefinitionsCall?.await() ?: cardDefinitionsResult

        // On a timeout, ask the user whether to retry with the results already received
        if (finalCardStreamResult is VoidResult || finalCardDefinitionResult is VoidResult) {
            // Each callback checks isActive, so only the first of yes, no or dismiss resumes the
            // suspended call.
            return suspendCancellableCoroutine { continuation ->
                MessageQueue.showAlertRes(
                    R.string.error_stream_load_timeout,
                    R.string.error_stream_load_timeout_message,
                    R.string.yes_text,
                    {
                        // Yes starts a new coroutine because the alert callback cannot suspend;
                        // the recursive result resumes the outer call, and that result may be
                        // null.
                        GlobalScope.launch {
                            if (continuation.isActive)
                                continuation.resume(loadStreamData(
                                    offline,
                                    finalCardStreamResult,
                                    finalCardDefinitionResult))
                        }
                    },
                    R.string.no_text,
                    {
                        if (continuation.isActive)
                            continuation.resume(null)
                    },
                    dismiss = {
                        if (continuation.isActive)
                            continuation.resume(null)
                    }
                )
            }
        }

        // Both parts must have their success types; any other combination yields null.
        if (finalCardStreamResult is JsonResult && finalCardDefinitionResult is ArrayResult) {
            // The launcher badge count is cleared only for data that did not come from the cache.
            if (!finalCardStreamResult.isFromCache) {
                ShortcutBadger.removeCount(PrilavikOne.appContext())
            }

            return finalCardStreamResult.data
        }

        return null
    }

    /**
     * Always returns true at once. completeCallback runs later inside the coroutine, and only when
     * the load produced JSON.
     */
    fun refresh(completeCallback: (JSONObject) -> Unit): Boolean {
        GlobalScope.launch {
            loadStreamData(!PrilavikOne.isOnline())?.let { completeCallback(it) }
        }

        return true
    }

    /**
     * Storage exceptions are logged; on failure read returns null and write does nothing.
     */
    private class StreamSyncSource : RemoteApi.KeyValueStore {
        override fun read(url: String): String? {
            return try {
                CardDal().loadCards()
            } catch (e: Exception) {
                AppLogger.logInfo(e.message, e)
                return null
            }
        }

        override fun write(url: String, data: String) {
            try {
                CardDal().saveCards(data)
            } catch (e: Exception) {
                AppLogger.logInfo(e.message, e)
            }
        }
    }

    /**
     * Entries are keyed by the full URL, so each language and count combination is stored
     * separately.
     */
    private class UrlDataSource : RemoteApi.KeyValueStore {
        override fun read(url: String): String? {
            return try {
                ApplicationDataDal().loadData(url)
            } catch (e: Exception) {
                AppLogger.logInfo(e.message, e)
                return null
            }
        }

        override fun write(url: String, data: String) {
            try {
                ApplicationDataDal().saveData(url, data)
            } catch (e: Exception) {
                AppLogger.logInfo(e.message, e)
            }
        }
    }
}
