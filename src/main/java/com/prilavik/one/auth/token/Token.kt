/*
 * Keeps the app's authentication token and its related session data in memory and in
 * SecurePreferences, restoring them on first use and moving values over from the older plain
 * SharedPreferences. Server token responses pass through handleTokenResponse, which unpacks SWT
 * tokens and stores the token, refresh id, content access window, password flag and expiry through
 * the private save helpers. tokenState classifies the token as Empty, Expired, Locked or Valid
 * from those fields. ensureAuthenticated uses that state to return it directly, to check
 * authentication again while online, or to run a shared refresh request. Most reads and writes
 * synchronize on Token::class, while refresh requests are coordinated with a coroutine Mutex.
 */
package com.prilavik.one.auth.token

import com.prilavik.one.logging.AppLogger
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.beust.klaxon.JsonObject
import com.beust.klaxon.Klaxon
import com.beust.klaxon.KlaxonException
import com.prilavik.one.Analytics.models.Timing
import com.prilavik.one.PrilavikOne
import com.prilavik.one.auth.models.ProgramDetails
import com.prilavik.one.common.network.JsonResult
import com.prilavik.one.common.network.Result
import com.prilavik.one.dimens.PrefsNameProvider
import com.prilavik.one.http.HttpHelper
import com.prilavik.one.tracking.TimingTracker
import com.prilavik.one.utils.SecurePreferences
import com.prilavik.one.utils.ValidityState
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONException
import org.json.JSONObject
import java.io.StringReader
import java.util.Date
import org.apache.commons.codec.binary.Base64
import org.jsoup.Jsoup
import org.jsoup.parser.Parser

/**
 * As an object, its property initializers and init block run once on first access, in source
 * order, so mutableProgramDetails is loaded before the token is restored.
 */
object Token {

    /**
     * Guards refreshJob so that concurrent refreshToken callers see and set the same in-flight
     * job; it is separate from the Token::class monitor used by the other methods.
     */
    private val mutex = Mutex()

    /**
     * Seeded from the stored ProgramDetails JSON when the object initializes, and null when
     * nothing is stored or parsing fails; saveProgramDetails is the only writer afterwards.
     */
    private val mutableProgramDetails = MutableLiveData<ProgramDetails?>(loadProgramDetails())
    val programDetailsLiveData: LiveData<ProgramDetails?>
        get() = mutableProgramDetails
    /**
     * Length of the offline content access window in seconds, since tokenState multiplies it by
     * 1000; a value of 0 turns the Locked check off.
     */
    private var contentAccessTime = 0L
    private var expiresOn: Date? = null
    /**
     * Time of the last recorded network access; tokenState measures the content access window from
     * here.
     */
    private var networkAccessTime: Date? = null
    private var refreshTokenId: String? = null
    /**
     * Non-null only while a refresh request is running; the job clears it under the mutex when it
     * finishes.
     */
    private var refreshJob: Deferred<ValidityState>? = null

    var token: String? = null
        private set
    var changePasswordAllowed: Boolean = false
        private set

    init {
        synchronized(Token::class) {
            // The restore runs only while no token is in memory, and everything after the token
            // step is loaded only when a non-empty token was found, so a fresh install leaves the
            // other fields at their defaults.
            if (token == null) {
                // Restore token from secure preferences
                saveToken(SecurePreferences.getString("BinarySecurityToken", null))

                // Migrate from old storage location when token is missing in new storage.
                if (token.isNullOrEmpty()) {
                    saveToken(PrilavikOne.appContext.getSharedPreferences(PrefsNameProvider.getPrefsName(), Context.MODE_PRIVATE).getString("BinarySecurityToken", null))
                    if (!token.isNullOrEmpty())
                        SecurePreferences.edit().putString("BinarySecurityToken", token).apply()
                }

                if (!token.isNullOrEmpty()) {
                    // Restore expiry from new storage
                    var expires = SecurePreferences.getLong("BinarySecurityToken_ExpiresOn", 0L)
                    if (expires > 0) saveExpiration(Date(expires))
                    else {
                        // Attempt to restore expiry from old storage
                        expires = PrilavikOne.appContext.getSharedPreferences(PrefsNameProvider.getPrefsName(), Context.MODE_PRIVATE).getLong("BinarySecurityToken_ExpiresOn", 0L)
                        if (expires > 0) {
                            saveExpiration(Date(expires))
                            // Migrate from old storage location when expiration is missing in new storage.
                            SecurePreferences.edit().putLong("BinarySecurityToken_ExpiresOn", expires).apply()
                        }
                    }

                    // Restore network access time
                    var lastNetworkAccess = SecurePreferences.getLong("NetworkAccessTime", 0L)
                    // With no stored access time the current time is used, so a restored token
                    // starts with a full content access window instead of being Locked at once.
                    networkAccessTime = if (lastNetworkAccess > 0) Date(lastNetworkAccess) else Date()

                    // The default of 86,400,000 applies only when nothing was stored; tokenState
                    // treats the value as seconds.
                    saveContentAccessTime(SecurePreferences.getLong("ContentAccessTime", 24 * 60 * 60 * 1000L))
                    saveChangePasswordAllowed(SecurePreferences.getBoolean("ChangePasswordAllowed", false))
                    SecurePreferences.getString("CustomAppUrl", null).let { saveCustomAppUrl(it) }
                    saveRefreshTokenId(SecurePreferences.getString("RefreshTokenId", null))
                    // A stored value of 0 or no value removes the key, while a positive value is
                    // written back unchanged.
                    saveLastRefreshTokenTime(SecurePreferences.getLong("LastRefreshTokenTime", 0L))
                }
            }
        }
    }

    /*
            The refresh-tokens
     */
    private fun saveRefreshTokenId(tokenId: String?) {
        synchronized(Token::class) {
            // An empty id is treated like null, so the stored id is removed and
            // ensureAuthenticated will report Expired instead of refreshing.
            if (tokenId.isNullOrEmpty().not()) {
                this.refreshTokenId = tokenId
                SecurePreferences.edit().putString("RefreshTokenId", tokenId).apply()
                AppLogger.logWarning("Refresh Token saved in local preferences", tag = "SecurityToken")
            } else {
                this.refreshTokenId = null
                SecurePreferences.edit().remove("RefreshTokenId").apply()
                AppLogger.logWarning("Refresh Token removed in local preferences", tag = "SecurityToken")
            }
        }
    }

    @Throws(JSONException::class)
    private fun handleTokenResponse(json: JSONObject): TokenResponse {
        synchronized(Token::class) {

            // The custom app URL is saved before the error check, so it is stored, or set to null
            // when absent, even for an error response.
            json.optJSONObject("customMobileApp")
                    .let { if (it != null && !it.isNull("AndroidAppUrl")) it.getString("AndroidAppUrl") else null }
                    .let { saveCustomAppUrl(url = it) }

            // isNull is true for a missing "error" key as well as for an explicit JSON null, so
            // both count as success; a missing required field then throws JSONException from
            // getString or getLong.
            return if (json.isNull("error")) {
                var securityToken = json.getString("securityToken")
                val tokenType = json.getString("tokenType")
                val refreshTokenId = if (json.isNull("refreshTokenId")) null else json.getString("refreshTokenId")
                // The server value is in seconds and is turned into epoch milliseconds, for
                // example 2000 becomes 2,000,000.
                val expires = json.getLong("expires") * 1000
                // Kept in seconds; a missing or null value becomes 0, which disables the Locked
                // state.
                val contentAccessTime = (if (json.isNull("contentAccessAllowedFor")) "0" else json.getString("contentAccessAllowedFor")).toLong()
                val changePasswordAllowed = json.optBoolean("changePasswordAllowed", false)

                // Only the SWT token profile type is unpacked; any other type is stored exactly as
                // received.
                if (tokenType.equals("http://schemas.xmlsoap.org/ws/2009/11/swt-token-profile-1.0", ignoreCase = true)) {
                    // The SWT token is escaped markup; its fifth element holds the Base64 encoded token
                    val document = Jsoup.parse(Jsoup.parse(securityToken).text(), "", Parser.xmlParser())
                    val elements = document.allElements
                    securityToken = String(Base64.decodeBase64(elements[4].text().toByteArray()), Charsets.UTF_8)
                }
                // All fields are saved while the Token::class lock is held, so other synchronized
                // methods never see a new token paired with an old refresh id or access window.
                saveToken(securityToken)
                saveRefreshTokenId(refreshTokenId)
                saveContentAccessTime(contentAccessTime)
                saveChangePasswordAllowed(changePasswordAllowed)
                saveTokenExpiry(expires)
                AppLogger.logWarning("Json Token saved in local preferences", tag = "SecurityToken")
                TokenResponse(success = true, message = null, statusCode = 200)
            } else {
                // Error responses leave the stored token untouched; message defaults to "" and
                // statusCode to 0 when absent.
                TokenResponse(success = false, message = json.optString("error", ""), statusCode = json.optInt("statusCode", 0))
            }
        }
    }

    @Throws(JSONException::class)
    fun handleJsonToken(jsonToken: String): TokenResponse {
        // The JSONObject constructor throws JSONException for malformed text, so callers handle it
        // like the parse errors inside handleTokenResponse.
        return handleTokenResponse(JSONObject(jsonToken))
    }

    private fun saveToken(value: String?) {
        synchronized(Token::class) {
            token = value
            // Null and "" both clear the token and remove its key, which makes tokenState report
            // Empty.
            if (value.isNullOrEmpty().not()) {
                SecurePreferences.edit().putString("BinarySecurityToken", value).apply()
                AppLogger.logWarning("Token saved in local preferences", tag = "SecurityToken")
            } else {
                SecurePreferences.edit().remove("BinarySecurityToken").apply()
                AppLogger.logWarning("Token removed from local preferences", tag = "SecurityToken")
            }
        }
    }

    private fun saveContentAccessTime(value: Long) {
        synchronized(Token::class) {
            contentAccessTime = value
            SecurePreferences.edit().putLong("ContentAccessTime", value).apply()
            AppLogger.logWarning("Content Access Time saved in local preferences", tag = "SecurityToken")
        }
    }

    private fun saveCustomAppUrl(url: String?) {
        synchronized(Token::class) {
            SecurePreferences.edit().putString("CustomAppUrl", url).apply()
            AppLogger.logWarning("Custom App URL saved in local preferences", tag = "SecurityToken")
        }
    }

    /**
     * The value is in epoch milliseconds, as produced by handleTokenResponse.
     */
    private fun saveTokenExpiry(value: Long) {
        synchronized(Token::class) {
            saveExpiration(Date(value))
            SecurePreferences.edit().putLong("BinarySecurityToken_ExpiresOn", value).apply()
        }
    }

    /**
     * Null clears the in-memory expiry and the stored key, and tokenState then skips the Expired
     * check.
     */
    private fun saveExpiration(date: Date?) {
        synchronized(Token::class) {
            expiresOn = date
            if (date == null) {
                SecurePreferences.edit().remove("BinarySecurityToken_ExpiresOn").apply()
                AppLogger.logWarning("Got no expiration. Removed expiration from local preferences", tag = "SecurityToken")
            } else {
                SecurePreferences.edit().putLong("BinarySecurityToken_ExpiresOn", date.time).apply()
                AppLogger.logWarning("Expiration saved in local preferences", tag = "SecurityToken")
            }
        }
    }

    /**
     * The value is only persisted; this object keeps no in-memory copy of it.
     */
    private fun saveLastRefreshTokenTime(value: Long) {
        synchronized(Token::class) {
            if (value > 0) {
                SecurePreferences.edit().putLong("LastRefreshTokenTime", value).apply()
                AppLogger.logWarning("Last Refresh Token time updated", tag = "SecurityToken")
            } else {
                SecurePreferences.edit().remove("LastRefreshTokenTime").apply()
                AppLogger.logWarning("Last Refresh Token time removed in local preferences", tag = "SecurityToken")
            }
        }
    }

    fun savePreAuthUsername(username: String) {
        synchronized(Token::class) {
            SecurePreferences.edit().putString("PREF_KEY_PREAUTH_USERNAME", username).apply()
        }
    }

    fun saveProgramDetails(details: ProgramDetails) {
        // LiveData.setValue must run on the main thread; because the update happens first,
        // observers get the new value even if serialization below fails.
        mutableProgramDetails.setValue(details)
        synchronized(Token::class) {
            try {
                val json = Klaxon().toJsonString(details)
                SecurePreferences.edit().putString("ProgramDetails", json).apply()
            } catch (ke: KlaxonException) {
                AppLogger.logInfo("couldn't set ProgramDetails", ke)
            }
        }
    }

    fun saveProgramCode(code: String) {
        synchronized(Token::class) {
            SecurePreferences.edit().putString("Programcode", code).apply()
        }
    }

    /*
            The 'getters'
     */
    fun getPreAuthUsername(): String? {
        synchronized(Token::class) {
            // Returns "" when no name has been saved.
            return SecurePreferences.getString("PREF_KEY_PREAUTH_USERNAME", "")
        }
    }

    fun loadProgramDetails(): ProgramDetails? {
        synchronized(Token::class) {
            // Missing or blank JSON yields null without parsing; Klaxon errors are logged and also
            // yield null, so callers cannot tell the two cases apart.
            SecurePreferences.getString("ProgramDetails", "").let {
                if (it.isNullOrBlank()) return null
                try {
                    val klaxon = Klaxon()
                    val reader = StringReader(it)
                    val parsed = klaxon.parser(ProgramDetails::class).parse(reader) as JsonObject
                    return klaxon.fromJsonObject(parsed, ProgramDetails::class.java, ProgramDetails::class) as ProgramDetails?
                } catch (ke: KlaxonException) {
                    AppLogger.logInfo("couldn't parse ProgramDetails", ke)
                    return null
                }
            }
        }
    }

    fun getProgramCode(): String? {
        synchronized(Token::class) {
            // Returns "" when no code has been saved.
            return SecurePreferences.getString("Programcode", "")
        }
    }

    /*
            the tokenState-check
     */
    val tokenState: ValidityState
        get() {
            // Copied into a local so the null check and the rest of the evaluation work on the
            // same value even if another thread replaces the token.
            val token = this.token
            return when {
                token.isNullOrEmpty() -> ValidityState.Empty
                // Cases are checked in order, so an expired token reports Expired even when its
                // access window has also run out.
                expiresOn?.let { it.time < System.currentTimeMillis() } == true -> ValidityState.Expired
                // For a window of 3600 s and a last network access two hours ago, 7,200,000 ms ≥
                // 3,600,000 ms gives Locked. With no access time, -1 makes the elapsed time larger
                // than the current epoch time, which exceeds any ordinary window.
                contentAccessTime > 0 && System.currentTimeMillis() - (networkAccessTime?.time ?: -1L) >= contentAccessTime * 1000 -> ValidityState.Locked
                else -> ValidityState.Valid
            }
        }

    /**
     * Ensure that the user is authenticated and has a valid token.
     * If the token has expired and a refresh token is available, an attempt to refresh it is made.
     * @return the resulting token state
     */
    suspend fun ensureAuthenticated(): ValidityState {
        // Started on every call; only the refresh path in refreshToken stops it.
        TimingTracker.start(Timing.action_tokenValidation)
        return when (tokenState) {
            ValidityState.Valid -> ValidityState.Valid
            // checkAuthentication returns Locked unchanged while the device is offline.
            ValidityState.Locked -> checkAuthentication(listener = null)
            ValidityState.Empty -> ValidityState.Empty
            else -> { // expired
                // Without a refresh id, an expired token is reported as Expired and nothing is
                // cleared.
                if (refreshTokenId != null) {
                    refreshToken()
                } else {
                    ValidityState.Expired
                }
            }
        }
    }

    suspend fun checkAuthentication(listener: StartupListener? = null): ValidityState {
        val state = tokenState
        // Only a Locked state while online goes further; every other state is returned as it is.
        if (state != ValidityState.Locked || PrilavikOne.isOnline().not()) return state
        refreshStartupData()
        // Read again after refreshStartupData, so the result reflects whatever that call changed
        // in the token fields.
        val newState = tokenState
        listener?.onStartupResult(newState)
        return newState
    }

    suspend fun refreshToken(): ValidityState {
        // Concurrent callers share a single running refresh request
        val job = mutex.withLock {
            // The new job is stored in refreshJob before the lock is released, so a second caller
            // entering the lock reuses it. Because it runs in GlobalScope, cancelling a waiting
            // caller does not cancel the request.
            refreshJob ?: GlobalScope.async {
                var setToken: Boolean = false
                // With no refresh id the request is skipped, setToken stays false, and the token
                // is cleared below.
                refreshTokenId?.let { refreshTokenId ->
                    val body = JSONObject()
                    body.put("refreshTokenId", refreshTokenId)
                    body.put("accessToken", token)
                    when (val result = HttpHelper.post("token/refresh", body, requireToken = false)) {
                        is JsonResult -> {
                            if (result.response?.isSuccessful == true) {
                                // Any exception while reading the response, including a
                                // non-numeric access window, counts as a failed refresh.
                                setToken = try {
                                    handleTokenResponse(result.data).success
                                } catch (e: Exception) {
                                    AppLogger.logInfo("Token refresh response could not be parsed", e)
                                    false
                                }
                                TimingTracker.stop(Timing.action_tokenValidation, mapOf(Timing.property_tokenUpdateType to Timing.tokenUpdateType_refresh))
                                AppLogger.logError("Token refresh success: setToken=$setToken", tag = "SecurityToken")
                            } else {
                                TimingTracker.stop(Timing.action_tokenValidation, mapOf(Timing.property_tokenUpdateType to Timing.tokenUpdateType_refresh))
                                AppLogger.logInfo("Token refresh failed: " + result.response, tag = "SecurityToken")
                            }
                        }
                        is Result -> AppLogger.logInfo("Error getting new token: " + result.response?.message, tag = "SecurityToken")
                    }
                }
                // The job takes the mutex again to clear refreshJob, so a caller arriving after
                // this point starts a new request instead of awaiting a finished one. Any failure
                // removes the stored token, so tokenState becomes Empty afterwards.
                mutex.withLock {
                    this@Token.refreshJob = null
                    if (setToken) {
                        ValidityState.Valid
                    } else {
                        saveToken(null)
                        ValidityState.Expired
                    }
                }
            }.also { this@Token.refreshJob = it }
        }
        // Every caller that joined the same job receives the same resulting state.
        return job.await()
    }


    fun logout() {
        clearStoredToken()
    }

    /**
     * saveToken(null) and saveExpiration(null) already remove the keys from SecurePreferences;
     * also clearing the old SharedPreferences keys stops init from migrating the token back on the
     * next start.
     */
    fun clearStoredToken() {
        saveToken(null)
        saveExpiration(null)
        SecurePreferences.edit()
                .remove("BinarySecurityToken")
                .remove("BinarySecurityToken_ExpiresOn")
                .apply()
        PrilavikOne.appContext.getSharedPreferences(PrefsNameProvider.getPrefsName(), Context.MODE_PRIVATE).edit()
                .remove("BinarySecurityToken")
                .remove("BinarySecurityToken_ExpiresOn")
                .apply()
    }

    /**
     * Public, unlike the other save helpers, and also called by handleTokenResponse for each
     * successful response.
     */
    fun saveChangePasswordAllowed(allowed: Boolean) {
        synchronized(Token::class) {
            changePasswordAllowed = allowed
            SecurePreferences.edit().putBoolean("ChangePasswordAllowed", allowed).apply()
            AppLogger.logWarning("Change Password Allowed saved in local preferences", tag = "SecurityToken")
        }
    }

    /**
     * Resets the start of the content access window, so with a positive window a Locked token that
     * has not expired reads as Valid again.
     */
    fun saveNetworkAccessTime() {
        synchronized(Token::class) {
            val date = Date()
            networkAccessTime = date
            SecurePreferences.edit().putLong("NetworkAccessTime", date.time).apply()
        }
    }
}
