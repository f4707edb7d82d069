/*
 * Builds Error events from a type and message and fills the tenant flag and ids from current app
 * state. It then sends them to App Center Analytics as string maps under the event name "error".
 * Event properties are read by reflection over Error's public members. If reflection fails, a
 * separate diagnostic event is sent and the main event carries only the exception text.
 */
package com.briribex.onemobile.telemetry

import com.microsoft.appcenter.analytics.Analytics
import com.prilavik.one.auth.models.ProgramDetails
import com.prilavik.one.auth.token.Token
import com.prilavik.one.common.usage.AppState
import okhttp3.Request
import kotlin.reflect.KVisibility
import kotlin.reflect.full.memberFunctions
import kotlin.reflect.full.memberProperties

object InsightsLogger {
    /**
     * Missing program details count as false, and missing employer or account ids become 0 instead
     * of null.
     */
    private fun createProperties(type: ErrorType, message: String) =
            Error(
                    type,
                    message,
                    Token.programDetailsLiveData.value?.briribexONETenant ?: false,
                    AppState.getEmployerId().value ?: 0,
                    AppState.getBriribexAccountId().value ?: 0
            )

    fun logError(type: ErrorType, message: String) {
        logError(createProperties(type, message))
    }

    fun logError(type: ErrorType, error: Exception, message: String) {
        // The exception's text comes first, for example "java.io.IOException: closed --> upload".
        logError(createProperties(type, "$error --> $message"))
    }

    fun logRequestError(request: Request, serverMessage: String?, status: Int, error: Exception? = null) {
        // An exception takes precedence and is classed as NETWORK. Otherwise a server message or
        // no reason at all is classed as SERVER.
        when {
            error != null -> logError(ErrorType.NETWORK, "Request '${request.url}' failed with error '$error' and status $status")
            serverMessage != null -> logError(ErrorType.SERVER, "Request '${request.url}' failed with server message '$serverMessage' and status $status")
            else -> logError(ErrorType.SERVER, "Request '${request.url}' failed with unknown reason and status $status")
        }
    }

    private fun logError(error: Error) {
        val clazzName = Error::class.simpleName ?: "Unknown"
        // Flattens the event's public properties and "get" functions into string values for tracking.
        val properties = try {
            val clazz = Error::class
            // Keys are names with the "get" prefix removed, so "getFoo" becomes "Foo".
            val clazzFunctions = clazz.memberFunctions
                    .filter{ it.visibility == KVisibility.PUBLIC }
                    .filter{ it.name.startsWith("get") }
                    .associateBy{ it.name.substring(3) }
            val clazzProperties = clazz.memberProperties
                    .filter{ it.visibility == KVisibility.PUBLIC }
                    .associateBy{ it.name }
            (clazzProperties.map{ it.key to clazzProperties[it.key]?.get(error).toString() }
                    + clazzFunctions.map { it.key to clazzFunctions[it.key]?.call(error).toString() }).toMap()
        } catch (e: Exception) {
            // On failure this diagnostic event is sent first, and the fallback map is still
            // tracked below.
            Analytics.trackEvent("error", mapOf("className" to clazzName, "message" to e.toString()))
            mapOf("message" to e.toString())
        }
        Analytics.trackEvent("error", properties)
    }
}
