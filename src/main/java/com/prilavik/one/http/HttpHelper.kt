/*
 * Sends the app's HTTP calls through OkHttp as a singleton RemoteApi. Each of put, delete,
 * postWithApiVersion and get builds a traceparent value and a request-building lambda, then hands
 * both to makeCall, which runs on the IO dispatcher. makeCall checks the token, resolves the URL,
 * may answer from get's two-level cache, adds headers, executes on a client configured by TrustKit
 * and maps timeouts, 511, 403 and other status codes to Result types. A 511 leads to a token
 * refresh or a full reauthentication, followed by one tagged retry. The authValid flag is shared
 * by all calls and decides whether a refresh is attempted at all.
 */
package com.prilavik.one.http

import android.os.Build
import android.os.Handler
import android.os.Looper
import com.datatheorem.android.trustkit.TrustKit
import com.briribex.onemobile.telemetry.InsightsLogger
import com.prilavik.one.PrilavikOne
import com.prilavik.one.authflow.AuthManager
import com.prilavik.one.auth.token.Token
import com.prilavik.one.common.network.ArrayResult
import com.prilavik.one.common.network.BoolResult
import com.prilavik.one.common.network.EmptyResult
import com.prilavik.one.common.network.JsonResult
import com.prilavik.one.common.network.NothingResult
import com.prilavik.one.common.network.NullResult
import com.prilavik.one.common.network.RemoteApi
import com.prilavik.one.common.network.RemoteApi.ApiVersion
import com.prilavik.one.common.network.RemoteApi.KeyValueStore
import com.prilavik.one.common.network.Result
import com.prilavik.one.common.network.StringResult
import com.prilavik.one.common.network.UnparsedResult
import com.prilavik.one.common.network.VoidResult
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.mytemobile.R
import com.prilavik.one.utils.AppUtils
import com.prilavik.one.utils.ContentCache
import com.prilavik.one.utils.showToast
import com.prilavik.one.common.usage.AppState
import com.prilavik.one.utils.ValidityState
import okhttp3.ConnectionSpec
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The [HttpHelper] class provides wrappers for OKHttp requests. When a call yields a 511, the token is refreshed
 * or the user is reauthenticated, and the call is retried.
 */
object HttpHelper : RemoteApi {
    /**
     * Whether a 511 response may trigger a token refresh. Cleared when a call requiring a token gets a 403 or
     * cannot refresh its token, and set again when such a call succeeds.
     */
    private var authValid: Boolean = true

    /**
     * One shared instance, returned whenever a request fails with an IOException whose message
     * does not start with "connect".
     */
    private val voidResult = VoidResult()

    /**
     * String tag put on the retried request; makeCall reads it back so that a second 511 ends the
     * call instead of retrying again.
     */
    private const val RETRIED_TAG = "retried"

    /**
     * The %s is filled per request with AppUtils.getLanguageTag(); the SDK level and device fields
     * are fixed once, when the object is initialised.
     */
    private val USER_AGENT =
        "te/4.3.0 (Android ${Build.VERSION.SDK_INT}; %s; ${Build.MANUFACTURER} ${Build.MODEL} ${Build.PRODUCT})"

    /**
     * A new client is built for every request, so no connection pool or settings carry over
     * between calls. Only MODERN_TLS specs are allowed, each timeout is one minute, request timing
     * goes to RequestTimingListener, and the socket factory and trust manager come from TrustKit
     * for this host.
     */
    private fun createClient(host: String): OkHttpClient {

        val builder = OkHttpClient.Builder()
        builder.connectionSpecs(listOf(ConnectionSpec.MODERN_TLS))

        builder.connectTimeout(1, TimeUnit.MINUTES)
        builder.readTimeout(1, TimeUnit.MINUTES)
        builder.writeTimeout(1, TimeUnit.MINUTES)
        builder.eventListenerFactory(RequestTimingListener.FACTORY)

        val sslSocketFactory: SSLSocketFactory = TrustKit.getInstance().getSSLSocketFactory(host)
        val trustManager: X509TrustManager = TrustKit.getInstance().getTrustManager(host)
        builder.sslSocketFactory(sslSocketFactory, trustManager)

        return builder.build()
    }

    /**
     * Sends a PUT whose body comes from requestBodyOf; the caller's class name, or an empty
     * string, seeds the traceparent value.
     */
    override suspend fun put(
        path: String,
        body: Any?,
        apiVersion: ApiVersion,
        relativePath: Boolean,
        parseBody: Boolean,
        requireToken: Boolean,
        quietly: Boolean
    ): Result<*> {
        val callingClassName = CallStackInspector.classNameAt(3) ?: ""
        val init: (Request.Builder) -> Request.Builder = { builder -> builder.put(requestBodyOf(body)) }
        // Despite its name, this value is only passed as traceId and becomes the traceparent
        // header; it plays no part in caching.
        val cacheKey = TraceIdGenerator.createTraceParent(callingClassName)

        return makeCall(
            path, apiVersion, relativePath, parseBody, requireToken,
            quietly, "PUT", init, traceId = cacheKey
        )
    }

    /**
     * Same flow as put, but a DELETE that carries a body; a null body is sent as empty text.
     */
    override suspend fun delete(
        path: String,
        body: Any?,
        apiVersion: ApiVersion,
        relativePath: Boolean,
        parseBody: Boolean,
        requireToken: Boolean,
        quietly: Boolean
    ): Result<*> {
        val callingClassName = CallStackInspector.classNameAt(3) ?: ""
        val init: (Request.Builder) -> Request.Builder = { builder -> builder.delete(requestBodyOf(body)) }
        val cacheKey = TraceIdGenerator.createTraceParent(callingClassName)

        return makeCall(
            path, apiVersion, relativePath, parseBody, requireToken,
            quietly, "DELETE", init, traceId = cacheKey
        )
    }

    /**
     * Maps oldApi true to ApiVersion.OLD and false to V2, then delegates.
     */
    override suspend fun post(
        path: String,
        body: Any?,
        oldApi: Boolean,
        relativePath: Boolean,
        parseBody: Boolean,
        requireToken: Boolean,
        quietly: Boolean
    ): Result<*> {
        return postWithApiVersion(
            path, body, if (oldApi) {
                ApiVersion.OLD
            } else {
                ApiVersion.V2
            }, relativePath, parseBody, requireToken, quietly
        )
    }

    /**
     * Public POST entry point with defaults, also used by fetch; a null body is sent as an empty
     * body with the JSON media type.
     */
    suspend fun postWithApiVersion(
        path: String, body: Any? = null, apiVersion: ApiVersion = ApiVersion.V2,
        relativePath: Boolean = true, parseBody: Boolean = true, requireToken: Boolean = true,
        quietly: Boolean = false
    ): Result<*> {
        val callingClassName = CallStackInspector.classNameAt(3) ?: ""
        val init: (Request.Builder) -> Request.Builder = { builder ->
            builder.post(requestBodyOf(body))
        }

        val cacheKey = TraceIdGenerator.createTraceParent(callingClassName)

        return makeCall(
            path, apiVersion, relativePath, parseBody, requireToken,
            quietly, "POST", init, traceId = cacheKey
        )
    }

    /**
     * Media type for non-multipart bodies; makeCall also sets a matching Content-Type header on
     * every request.
     */
    private val jsonMediaType = "application/json; charset=utf-8".toMediaType()

    /**
     * Adds caching to a GET. cacheGet and cachePut are local functions that capture parseBody,
     * useCache and store, and makeCall receives them as readCache and writeCache. The first level
     * is ContentCache, keyed by absolute URL. The second is the optional store, used only while
     * offline mode is enabled.
     */
    override suspend fun get(
        path: String,
        apiVersion: ApiVersion,
        useCache: Boolean,
        store: KeyValueStore?,
        relativePath: Boolean,
        parseBody: Boolean,
        requireToken: Boolean,
        quietly: Boolean
    ): Result<*> {
        val callingClassName = CallStackInspector.classNameAt(3) ?: ""

        fun cacheGet(absoluteUrl: String): Result<*>? {
            // The cache is read only when parseBody is set and either useCache is set or
            // the app is offline. Otherwise null sends the call to the network.
            if (!(parseBody && (useCache || PrilavikOne.isOffline()))) {
                return null
            }

            var cacheContent: String? = ContentCache.get(absoluteUrl)

            if (cacheContent.isNullOrBlank()) {
                // The value is compared with true, so a null value counts as offline mode
                // disabled; a blank first-level hit then stays blank.
                if (AppState.getOfflineEnabled().value == true && store != null) {
                    cacheContent = store.read(absoluteUrl)
                    AppLogger.logWarning("Getting data from second level cache: ${cacheContent}", tag = "HttpHelper")
                }
            }

            // Offline, an empty cache yields NothingResult and no request is made. Online, which
            // is reached only with useCache, a miss falls through to the network.
            return when (cacheContent) {
                null ->
                    if (PrilavikOne.isOnline()) {
                        // Continue with the network request
                        null
                    } else {
                        // Nothing cached and no request is made
                        NothingResult
                    }
                else -> {
                    // A blank cached string also lands here. parseResult gives NullResult for it,
                    // so the ContentCache entry is removed and null sends the call to the network,
                    // even while offline. The store entry is left in place.
                    val cachedResult = parseResult(cacheContent, absoluteUrl, null, true)
                    if (cachedResult !is NullResult) {
                        AppLogger.logWarning("Retrieved value from cache: ${cachedResult}", tag = "HttpHelper")
                        return cachedResult
                    }
                    ContentCache.remove(absoluteUrl)
                    null
                }
            }
        }

        // makeCall calls this only for successful responses with parseBody set. The body always
        // goes to ContentCache, and to the store only when one was passed and offline mode is
        // enabled.
        fun cachePut(absoluteUrl: String, bodyValue: String?) {
            if (bodyValue != null) {
                ContentCache.put(absoluteUrl, bodyValue)
                if (AppState.getOfflineEnabled().value == true) {
                    store?.write(absoluteUrl, bodyValue)
                }
            }
        }

        // A GET needs no body, so the builder passes through unchanged and keeps OkHttp's default
        // method.
        val init: (Request.Builder) -> Request.Builder = { it }
        val cacheKey = TraceIdGenerator.createTraceParent(callingClassName)

        return makeCall(
            path, apiVersion, relativePath, parseBody, requireToken,
            quietly, "GET", init, ::cacheGet, ::cachePut, cacheKey
        )
    }

    /**
     * A MultipartBuilder is built into its own body. Anything else is sent as its toString() text
     * with the JSON media type, and null becomes an empty string. Example: a JSONObject holding
     * a=1 is sent as {"a":1}.
     */
    private fun requestBodyOf(body: Any?): RequestBody {
        return (body as? MultipartBuilder)?.build() ?: run {
            val payload = body?.toString() ?: ""
            payload.toRequestBody(jsonMediaType)
        }
    }

    /**
     * Shared engine for every verb. Its steps run in a fixed order: token check, URL, cache read,
     * common headers, the caller's initRequest, execution, status handling, then cache write and
     * parsing. initRequest runs after the common headers, so it sets the method and body on a
     * builder that already carries them, and retryInit wraps it to add the retry tag.
     */
    private suspend fun makeCall(
        path: String,
        apiVersion: ApiVersion = ApiVersion.V2,
        relativePath: Boolean = true,
        parseBody: Boolean = true,
        requireToken: Boolean = true,
        quietly: Boolean = false,
        callType: String,
        initRequest: (Request.Builder) -> Request.Builder,
        readCache: ((String) -> Result<*>?)? = null,
        writeCache: ((String, String?) -> Unit)? = null,
        traceId: String = "00-00000000000000000000000000000000-0000000000000000-00"
    ): Result<*> = withContext(Dispatchers.IO) {
        // With requireToken set, an empty token ends the call before any URL or cache work.
        // Without it the call goes out, and it has no Authorization header if the token is null.
        if (requireToken && Token.tokenState == ValidityState.Empty) {
            AppLogger.logEvent("Could not make call to $path without a non-empty token.", tag = "HttpHelper")
            return@withContext NothingResult
        }

        // When relativePath is false, path must already be a full URL.
        val absoluteUrl = if (relativePath) {
            buildUrl(path, apiVersion)
        } else {
            path
        }
        AppLogger.logError("Starting $callType call for $absoluteUrl", tag = "HttpHelper")

        // Use cache only during certain times.
        readCache?.invoke(absoluteUrl)?.also {
            // A non-null result from the cache ends the call here.
            return@withContext it
        }

        val requestBuilder = Request.Builder()
            .url(absoluteUrl)

        // The token is read at this point, so a recursive retry after a refresh or
        // reauthentication sends the new token.
        Token.token?.also {
            requestBuilder.addHeader("Authorization", "Bearer $it")
        }

        requestBuilder.addHeader("UserDeviceType", "1")
        requestBuilder.addHeader("traceparent", traceId)
        requestBuilder.addHeader("X-Prilavik-MobileClient-Version", PrilavikOne.instance.versionNumber)

        var response: Response? = null

        requestBuilder.addHeader("Content-Type", "application/json; charset=utf-8")
        requestBuilder.addHeader("X-Prilavik-UtcOffset", getTimeZoneOffsetMinutes().toString())
        requestBuilder.addHeader("Accept-Language", AppUtils.getLanguageTag())
        // Example: if getLanguageTag returns "en-US", the %s in USER_AGENT becomes "en-US" in the
        // User-Agent header.
        val androidTimeZoneUserAgentTag = String.format(USER_AGENT, AppUtils.getLanguageTag())
        requestBuilder.addHeader("User-Agent", androidTimeZoneUserAgentTag)

        val finalRequestBuilder = initRequest(requestBuilder)
        val request = finalRequestBuilder.build()

        // -1 means no IOException was thrown. 1 means the exception message starts with "connect",
        // and 0 means any other IOException.
        var timeoutResult = -1

        // The toast runs on the main looper through mainHandler. quietly is checked when the
        // runnable fires, not when it is posted.
        val slowConnectionTimer = object : Runnable {
            override fun run() {
                if (quietly) return
                val context = PrilavikOne.instance.context

                context.showToast(R.string.toast_slow_connection)
            }
        }
        // Warn about a slow connection after 30 seconds
        mainHandler.postDelayed(slowConnectionTimer, 30000L)

        try {
            // execute() blocks this IO thread until a response arrives or an IOException is
            // thrown; the client's one-minute timeouts bound the wait.
            response = createClient(request.url.host).newCall(request).execute()
        } catch (ex: IOException) {
            AppLogger.logEvent("Request timed out.", ex, "HttpHelper")
            if (!quietly) {
                // launch runs in the withContext scope, so this toast job is a child of the call
                // and withContext waits for it before returning.
                launch(Dispatchers.Main) {
                    PrilavikOne.instance.context.showToast(R.string.toast_request_timed_out)
                }
            }

            // Example: a message of "connect timed out" gives 1 and later EmptyResult, while
            // "timeout" gives 0 and the shared voidResult.
            timeoutResult = if (ex.message?.startsWith("connect") == true) 1 else 0
        }

        // This runs on every path past the try, so a request that finishes within 30 seconds never
        // shows the slow-connection toast.
        mainHandler.removeCallbacks(slowConnectionTimer)

        if (timeoutResult != -1) {
            AppLogger.logWarning("Timeout result is ${timeoutResult}")

            return@withContext when (timeoutResult) {
                1 -> EmptyResult
                else -> voidResult
            }
        }

        if (response == null) {
            AppLogger.logEvent("Response was null without timing out.")
            return@withContext NothingResult
        }

        // peekBody copies the body without consuming the response's own stream, so the raw
        // response handed to UnparsedResult can still be read. The text is read even without
        // parseBody, because InsightsLogger uses it for failures.
        val responseBody = response.peekBody(Long.MAX_VALUE)
        val bodyValue = responseBody.string()

        // Only a success sets authValid again, and only for calls that require a token;
        // saveNetworkAccessTime runs on every success.
        if (response.isSuccessful) {
            if (requireToken) {
                authValid = true
            }

            Token.saveNetworkAccessTime()
            AppLogger.logError("Calling $absoluteUrl was successful.\nResponse: $response", tag = "HttpHelper")

        } else if (response.code == 511) {
            AppLogger.logError("Calling $absoluteUrl yielded a 511.\nResponse: $response", tag = "HttpHelper")

            // The retry carries this tag, so each original call is retried at most once, whether
            // after a refresh or after reauthentication.
            if (request.tag(String::class.java) == RETRIED_TAG) {
                return@withContext NothingResult
            }
            val retryInit: (Request.Builder) -> Request.Builder = { initRequest(it).tag(String::class.java, RETRIED_TAG) }

            // While authValid is false, the refresh is skipped and treated as Expired, which sends
            // the call straight to reauthentication. A refresh result of Valid or Locked counts as
            // a usable token.
            val refreshedValidityStatus = if (authValid) {
                Token.refreshToken()
            } else {
                ValidityState.Expired
            }

            val tokenRefreshProvidesRetry = (refreshedValidityStatus == ValidityState.Valid
                    || refreshedValidityStatus == ValidityState.Locked)

            // The retry recurses with the same arguments and traceparent. Its request is tagged,
            // so another 511 on it ends the call.
            return@withContext if (tokenRefreshProvidesRetry) {
                AppLogger.logError("Retrying call to $absoluteUrl after token refresh.", tag = "HttpHelper")
                makeCall(path, apiVersion, relativePath, parseBody, requireToken, quietly,
                                callType, retryInit, readCache, writeCache, traceId)
            } else {
                // With authValid cleared, later 511s skip the refresh until a call that requires a
                // token succeeds.
                if (requireToken) {
                    authValid = false
                }

                AppLogger.logError("Token expired. Reauthenticating and retrying call.", tag = "HttpHelper")
                launch(Dispatchers.Main) {
                    PrilavikOne.instance.context.showToast(R.string.auth_token_expired_reauth)
                }

                // Not valid. Authenticate and try again.
                val couldAuthenticate = suspendCoroutine<Boolean> {
                    // suspendCoroutine keeps this call suspended until AuthManager invokes the
                    // callback. The callback must run exactly once, because resuming a
                    // continuation twice throws.
                    AuthManager.authenticate(PrilavikOne.instance.context) { authSuccess ->
                        it.resume(authSuccess)
                    }
                }
                if (!couldAuthenticate) {
                    // Give up if authentication failed.
                    return@withContext NothingResult
                } else {
                    makeCall(path, apiVersion, relativePath, parseBody, requireToken, quietly,
                                callType, retryInit, readCache, writeCache, traceId)
                }
            }
        } else if (response.code == 403) {
            // A 403 is not retried. For token calls it clears authValid, the toast is shown even
            // when quietly is set, and the call ends with NothingResult.
            if (requireToken) {
                authValid = false
            }
            AppLogger.logError("Access forbidden by server, will re-auth user.", tag = "HttpHelper")
            launch(Dispatchers.Main) {
                PrilavikOne.instance.context.showToast(R.string.authentication_failure_user_deleted)
            }
            return@withContext NothingResult
        } else {
            // Other failures are reported with the request, body text and status code, then fall
            // through to parsing like a success, so the caller receives the error body as a
            // Result.
            InsightsLogger.logRequestError(request, bodyValue, response.code)
            AppLogger.logError("Calling $absoluteUrl did not succeed.\nResponse: $response", tag = "HttpHelper")
        }

        var useBody: String? = null
        if (parseBody) {
            // writeCache runs only for successful responses. A null body is never written.
            if (response.isSuccessful) writeCache?.invoke(absoluteUrl, bodyValue)
            useBody = bodyValue
        }

        AppLogger.logWarning("${callType}\nresponse: ${response}\nbody: $useBody", tag = "HttpHelper")

        // Without parseBody, the body is neither cached nor parsed, and the raw response is
        // returned.
        return@withContext if (parseBody) {
            parseResult(useBody, absoluteUrl, response)
        } else {
            UnparsedResult(response)
        }
    }

    /**
     * Matches only the whole body, ignoring case, so " true" or "1" are not treated as booleans.
     */
    private fun isBooleanString(bodyValue: String): Boolean {
        val boolValue = bodyValue.equals("true", ignoreCase = true) ||
                bodyValue.equals("false", ignoreCase = true)
        return boolValue
    }

    /**
     * Classifies the body by its first character. "{" is tried as a JSONObject and "[" as a
     * JSONArray, and either falls back to StringResult if parsing fails. Otherwise a
     * case-insensitive true or false becomes BoolResult and any other text becomes StringResult.
     * Example: "[1,2]" gives ArrayResult, "[oops" gives StringResult, "TRUE" gives
     * BoolResult(true), and " {}" with a leading space gives StringResult. Null or blank bodies
     * give NullResult. fromCache is passed only to the JSON and null results.
     */
    private fun parseResult(bodyValue: String?, url: String, response: Response?, fromCache: Boolean = false): Result<*> {
        if (bodyValue != null && bodyValue.isNotBlank()) {
            // Not actually using the body if empty.
            try {
                return when {
                    bodyValue.startsWith("{") -> {
                        try {
                            JsonResult(response, JSONObject(bodyValue), fromCache)
                        } catch (ex: JSONException) {
                            StringResult(response, bodyValue)
                        }
                    }
                    bodyValue.startsWith("[") -> {
                        try {
                            ArrayResult(response, JSONArray(bodyValue), fromCache)
                        } catch (ex: JSONException) {
                            StringResult(response, bodyValue)
                        }
                    }
                    isBooleanString(bodyValue) -> BoolResult(response, bodyValue.toBoolean())
                    else -> StringResult(response, bodyValue)
                }
            } catch (ex: org.json.JSONException) {
                AppLogger.logEvent("Could not parse result value for call $url.\n",
                    tag = "HttpHelper")
                AppLogger.logWarning("Value was: $bodyValue.", tag = "HttpHelper")
            }
        }

        return NullResult(response, fromCache)
    }

    /**
     * Main-looper handler that posts and cancels the slow-connection runnable. As an object
     * property it is initialised with HttpHelper, before any call can run.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * A GET when [body] is null, else a POST, to [path] under [apiVersion] (V2 when null).
     */
    suspend fun fetch(
        path: String, body: Any? = null, apiVersion: ApiVersion? = null, useCache: Boolean = false,
        parseBody: Boolean = true, requireToken: Boolean = true, quietly: Boolean = false
    ): Result<*> =
        if (body == null) get(path, apiVersion ?: ApiVersion.V2, useCache, null, true, parseBody, requireToken, quietly)
        else postWithApiVersion(path, body, apiVersion ?: ApiVersion.V2, true, parseBody, requireToken, quietly)

    /**
     * Joins the server URL, the version's path segment and path with no separator added, so any
     * slashes must come from those parts. Example: base "X", version path "/v2/" and path "users"
     * give "X/v2/users".
     */
    fun buildUrl(path: String, endpointApiVersion: ApiVersion): String {
        val baseUrl = PrilavikOne.instance.getServerUrl()
        return "$baseUrl${endpointApiVersion.path}$path"
    }
}
