/*
 * Handles incoming deep-link URIs. Each routed URI starts a tracking request on the IO dispatcher
 * and is then dispatched by its host. Only the "activity" host is handled: it looks up a card by
 * the cid query parameter and either opens that card or shows an expiry dialog. The object is its
 * own coroutine scope on a SupervisorJob, so one failed tracking launch does not cancel later
 * ones.
 */
package com.prilavik.one.utils

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.prilavik.one.activities.viewholder.CardIntentBuilder
import com.prilavik.one.card.data.CardRepository
import com.prilavik.one.http.HttpHelper
import com.prilavik.one.logging.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

object AppContainer : CoroutineScope {

    private val job = SupervisorJob()

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    fun route(context: Context, uri: Uri): Boolean {
        // Launched before the host check, so tracking runs for every URI, including unknown hosts,
        // and never delays the returned result.
        launch(Dispatchers.IO) { trackOneLink(uri) }
        return when (uri.host) {
            "activity" -> {
                // A missing cid throws instead of returning false, so callers must expect
                // IllegalArgumentException.
                val cid = uri.getQueryParameter("cid")
                        ?: throw IllegalArgumentException("RouteNavigation: Activity id is needed")
                val card = CardRepository.findCardByActivityId(cid)
                if (card == null) {
                    GenericMessageDialog.show(context, GenericMessageType.ActivityExpired)
                } else {
                    val builder = CardIntentBuilder(context as Activity).createIntent(context, card)
                    context.startActivity(builder)
                    return true
                }
                false
            }
            else -> {
                false
            }
        }
    }

    suspend fun trackOneLink(uri: Uri) {
        val server = uri.getQueryParameter("server")
        val trackId = uri.getQueryParameter("trackid")
        // A link is tracked only when both server and trackid are present.
        if (server == null || trackId == null) return

        val url = "https://$server/track/$trackId"
        val result = HttpHelper.get(url, relativePath = false, requireToken = false)
        val response = result.response
        // A null response counts as a failure, and its code and message appear as null in the log
        // line.
        if (response?.isSuccessful ?: false) {
            return
        }

        val error = "RouteNavigation: Error tracking One link $url, Original uri: $uri, Error: ${response?.code}, ${response?.message}"
        AppLogger.logError(error)
    }
}
