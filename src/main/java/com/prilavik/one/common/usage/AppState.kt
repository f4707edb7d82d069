/*
 * Keeps the tenant's startup settings (feature flags, ids, colors, logos, tab and domain settings)
 * as LiveData in one singleton built from a startup JSON object. On first use it restores the JSON
 * last saved in unencrypted preferences and starts a background refresh once that data is more
 * than 15 minutes old. A refresh or a call to load runs applyStartupData, which posts each value,
 * derives chat and logo state and saves the JSON without UserInfo. Mediators recombine primary,
 * tint and logo state whenever any of their inputs changes, so observers see color changes without
 * calling anything again.
 */
package com.prilavik.one.common.usage

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.graphics.Color
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.beust.klaxon.FieldRenamer
import com.beust.klaxon.JsonObject
import com.beust.klaxon.Klaxon
import com.prilavik.one.PrilavikOne
import com.prilavik.one.androidext.toYesNoString
import com.prilavik.one.auth.token.Token
import com.prilavik.one.auth.token.refreshStartupData
import com.prilavik.one.chat.dataaccess.ChatStateHolder
import com.prilavik.one.common.ICountSource
import com.prilavik.one.common.ITenantSettings
import com.prilavik.one.common.ITenantSettings.ApprovedDomains
import com.prilavik.one.common.ITenantSettings.TabSettings
import com.prilavik.one.common.messages.MessageQueue
import com.prilavik.one.converters.uriConverter
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.mytemobile.R
import com.prilavik.one.storage.DatabaseHelper
import com.prilavik.one.utils.SecurePreferences
import java.io.StringReader
import java.math.RoundingMode
import java.text.DecimalFormat
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

object AppState : ITenantSettings {

    /**
     * Rounds logged minute counts to at most two decimals; the first init block sets HALF_UP
     * before anything formats with it.
     */
    private val decimalFormat = DecimalFormat("#.##")

    private var serverVersion: String? = null

    init {
        decimalFormat.roundingMode = RoundingMode.HALF_UP
    }

    private val prefs: SharedPreferences = SecurePreferences.getUnencryptedView()

    private val supportMail = MutableLiveData<String?>()

    private val briribexAccountId = MutableLiveData<Int?>()

    private val employerId = MutableLiveData<Int?>()

    private val enableSocial = MutableLiveData<Boolean?>()

    private val enableSearch = MutableLiveData<Boolean?>()

    /**
     * Overriding setValue also covers postValue, because a posted value is delivered through
     * setValue on the main thread. Any value other than true, including null, deletes the stored
     * PIN and fingerprint flag.
     */
    private val pinLockEnabled = object : MutableLiveData<Boolean?>() {
        override fun setValue(value: Boolean?) {
            super.setValue(value)
            if (value != true) {
                SecurePreferences.edit {
                    remove("com.prilavik.one.PREF_KEY_PIN")
                    remove("com.prilavik.one.PREF_KEY_FINGERPRINT_ENABLED")
                }
            }
        }
    }

    private val offlineEnabled = MutableLiveData<Boolean?>()

    private val chatEnabled = MutableLiveData<Boolean?>()

    private val enablePoints = MutableLiveData<Boolean?>()

    private val enableBadges = MutableLiveData<Boolean?>()

    private val myActivities = MutableLiveData<Boolean?>()

    private val chatAttachments = MutableLiveData<Boolean?>()

    private val persistImages = MutableLiveData<Boolean?>()

    private val tabSettings = MutableLiveData<TabSettings?>()

    private val companyLogo = MutableLiveData<String?>()

    private val primaryColor = MutableLiveData<Int?>(Color.BLACK)

    /**
     * A null primary color is passed on as 0, which darkens to 0.
     */
    private val darkPrimaryColor = MediatorLiveData<Int?>().apply {
        addSource(this@AppState.primaryColor) {
            value = darkenColor(it ?: 0)
        }
    }

    private val tintColor = MutableLiveData<Int?>()

    /**
     * postValue delivers asynchronously, so these start out null and get their defaults only after
     * the main thread runs the posted task.
     */
    private val primaryColorSource = MutableLiveData<Int>().apply {
        postValue(Color.BLACK)
    }

    private val tintColorSource = MutableLiveData<Int>().apply {
        postValue(Color.WHITE)
    }

    private val companyLogo2Present = MutableLiveData<Boolean?>(false)

    private val logoFallbackUsed = MutableLiveData<Boolean?>()

    /**
     * If there is CompanyLogo2 then the primary color is the tintColorSource
     */
    private val combinedPrimaryColor = MediatorLiveData<Int?>().apply {
        addSource(tintColorSource) {
            value = combineColors(companyLogo2Present.value, it, primaryColor.value)
        }
        addSource(primaryColor) {
            value = combineColors(companyLogo2Present.value, tintColorSource.value, it)
        }
        addSource(companyLogo2Present) {
            value = combineColors(it, tintColorSource.value, primaryColor.value)
        }
    }

    private fun combineColors(hasTwoLogos: Boolean?, tintColorSource: Int?, primaryColor: Int?) =
            if (hasTwoLogos == true) tintColorSource else primaryColor


    private val termsRequired = MutableLiveData<Boolean?>()

    /**
     * Maps Kotlin property names to capitalized JSON keys and back, for example chat to Chat when
     * writing and Chat to chat when reading.
     */
    private val fieldRenamer = object : FieldRenamer {
        @SuppressLint("DefaultLocale")
        override fun toJson(fieldName: String): String {
            return fieldName.capitalize()
        }

        @SuppressLint("DefaultLocale")
        override fun fromJson(fieldName: String): String {
            return fieldName.decapitalize()
        }
    }

    private val klaxon = Klaxon()
            .fieldRenamer(fieldRenamer)

    /**
     * The same renaming plus uriConverter; used only for ApprovedDomains.
     */
    private val klaxonWithConverter = Klaxon()
            .fieldRenamer(fieldRenamer)
            .converter(uriConverter)

    private val approvedDomains = MutableLiveData<ApprovedDomains?>()

    /**
     * Tint color; dark gray while CompanyLogo2 is present
     */
    private val tintMediator = MediatorLiveData<Int?>().apply {
        addSource(companyLogo2Present) {
            value = resolveTintColor(it, tintColor.value)
        }
        addSource(tintColor) {
            value = resolveTintColor(companyLogo2Present.value, it)
        }
    }

    /**
     * Exposed through getColorTriple as an ICountSource.
     */
    private val colorTriple = ActionBarColorViewModel(primaryColorSource, tintColorSource, tintMediator)

    /**
     * Property initializers and init blocks run in text order, so this block must stay below prefs
     * and every LiveData it posts to. It decides on a refresh before reading the stored data,
     * because a corrupt entry forces one anyway.
     */
    init {
        var refresh = shouldRefresh()

        val storedData = prefs.getString("com.prilavik.one.PREF_KEY_STARTUP_DATA", null)
        storedData?.let {
            try {
                val jsonData = JSONObject(it)
                // false keeps the saved timestamp, so reloading cached data does not count as a
                // fresh fetch.
                applyStartupData(jsonData, false)
            } catch (e: JSONException) {
                // Only the stored JSON is removed here; the live values keep their defaults.
                clearSettings(false)
                AppLogger.logInfo("Persisted startup data was corrupted.", e)
                prefs.edit {
                    remove("com.prilavik.one.PREF_KEY_STARTUP_LAST_REFRESH")
                }
                refresh = true
            }
        }

        if (refresh) {
            // refresh checks shouldRefresh again; with the timestamp removed that check returns
            // true.
            refresh(true)
        }
    }

    /**
     * Reads the previous flag before posting the new one. Turning server support off while offline
     * mode was on forces a database upgrade.
     */
    private fun updateOfflineMode(jsonData: JSONObject) {
        val wasEnabled = offlineEnabled.value ?: false
        // This is the same object as offlineEnabled; the cast gives write access to it.
        val mutableValue = getOfflineEnabled() as MutableLiveData<Boolean?>
        val offlineModeSupported = jsonData.optBoolean("OfflineClientSupport", false)
        if (wasEnabled && !offlineModeSupported) {
            // Offline support was turned off
            DatabaseHelper.getInstance().forceUpgrade()
        }

        prefs.edit {
            putBoolean("OfflineMode", offlineModeSupported)
        }
        mutableValue.postValue(offlineModeSupported)
    }

    /**
     * Scales the HSV brightness by 0.8, for example a value of 1.0 becomes 0.8, and keeps hue and
     * saturation.
     */
    private fun darkenColor(color: Int?): Int? =
            color?.let {
                val hsv = FloatArray(3)
                Color.colorToHSV(it, hsv)
                hsv[2] *= 0.8f // value component
                Color.HSVToColor(hsv)
            }

    private fun resolveTintColor(hasTwoLogos: Boolean?, tintColor: Int?) =
            if (hasTwoLogos == true) ContextCompat.getColor(PrilavikOne.sContext, R.color.briribex_dark_gray) else tintColor

    /**
     * Returns true when no timestamp is stored. Example: a refresh 5 minutes ago gives lastRefresh
     * = now − 300000, which is above now − 900000, so no refresh; the log shows 600000 ms as "10"
     * minutes.
     */
    private fun shouldRefresh(): Boolean {
        var refresh = true
        if (prefs.contains("com.prilavik.one.PREF_KEY_STARTUP_LAST_REFRESH")) {
            val now = System.currentTimeMillis()
            // Startup data is kept for 15 minutes
            val thresholdTime = now - 900000
            val lastRefreshTime = prefs.getLong("com.prilavik.one.PREF_KEY_STARTUP_LAST_REFRESH", 0)

            if (lastRefreshTime > thresholdTime) {
                refresh = false
            }
            if (!refresh) {
                val minutes = (lastRefreshTime - thresholdTime).toDouble() / 1000 / 60
                AppLogger.logError("Tenant data is still good for another ${decimalFormat.format(minutes)} minutes.")
            }
        }
        if (refresh) {
            AppLogger.logError("Tenant data is more than 1 hour old. Trying to refresh.", tag = "TenantSettings")
        }
        return refresh
    }

    /**
     * Returns the support mail value.
     */
    override fun getTenantStatusLiveData(): LiveData<String?> {
        return supportMail
    }

    /**
     * Returns the server version from the last applied startup data, or the value set through
     * setServerVersion.
     */
    override fun getTenantName(): String? {
        return serverVersion
    }

    /**
     * Builds a readable summary of the feature flags, with each one converted by toYesNoString.
     */
    override fun getTenantDashboardUrl(): String {
        return "search = ${enableSearch.value.toYesNoString()} / " +
                "social = ${enableSocial.value.toYesNoString()} / " +
                "chat = ${chatEnabled.value.toYesNoString()} / " +
                "chat attachments = ${chatAttachments.value.toYesNoString()} / " +
                "offline = ${offlineEnabled.value.toYesNoString()} / " +
                "pin lock = ${pinLockEnabled.value.toYesNoString()} / " +
                "persist images = ${persistImages.value.toYesNoString()} / " +
                "terms of use = ${termsRequired.value.toYesNoString()} / " +
                "points = ${enablePoints.value.toYesNoString()} / " +
                "badges = ${enableBadges.value.toYesNoString()}"
    }

    /**
     * Does nothing while the data is still fresh. The fetch runs on GlobalScope, so it is not
     * cancelled with any screen. Failure is shown as a toast only when silent is false.
     */
    override fun refresh(silent: Boolean) {
        if (shouldRefresh()) {
            GlobalScope.launch {
                val success = refreshStartupData()
                if (!success && !silent) {
                    // Unless silent, tell the user that refresh failed
                    MessageQueue.showToastRes(R.string.toast_error_startup_call_failed)
                }
            }
        }
    }

    /**
     * Saves with a new timestamp, so shouldRefresh then reports fresh data for 15 minutes.
     */
    internal fun load(json: JSONObject) {
        applyStartupData(json, true)
    }

    /**
     * SupportMail, AppStyle and AppStyle.TabSettings are required and throw JSONException when
     * absent. Because saving is the last step, a throw leaves the stored JSON unchanged, though
     * values posted before the throw stay posted.
     */
    private fun applyStartupData(jsonData: JSONObject, saveState: Boolean) {
        updateOfflineMode(jsonData)

        // Set inject user id parameter
        Token.loadProgramDetails()?.let {
            // Defaults to true when the key is absent.
            it.injectUserID = jsonData.optBoolean("injectUserID", true)
            Token.saveProgramDetails(it)
        }

        // Absent ids are posted as 0 by optInt.
        briribexAccountId.postValue(jsonData.optInt("BriribexAccountId"))
        employerId.postValue(jsonData.optInt("EmployerId"))
        supportMail.postValue(jsonData.getString("SupportMail"))

        enablePoints.postValue(jsonData.optBoolean("EnablePoints"))
        enableBadges.postValue(jsonData.optBoolean("EnableBadges"))
        enableSocial.postValue(jsonData.optBoolean("EnableSocial"))
        enableSearch.postValue(jsonData.optBoolean("EnableSearch"))
        chatAttachments.postValue(jsonData.optBoolean("EnableChatAttachments"))
        persistImages.postValue(jsonData.optBoolean("EnablePersistImages", false))

        val appStyle = jsonData.getJSONObject("AppStyle")
        applyTabSettings(appStyle, jsonData.optBoolean("EnableChat"))
        myActivities.postValue(jsonData.optBoolean("EnableMyActivities"))
        applyColors(appStyle)
        // A non-null CompanyLogo2 takes priority; otherwise CompanyLogo, or null, is used and the
        // fallback flag is set.
        val twoLogosSupported = !appStyle.isNull("CompanyLogo2")
        if (twoLogosSupported) {
            companyLogo.postValue(if (appStyle.isNull("CompanyLogo2")) null else appStyle.getString("CompanyLogo2"))
            companyLogo2Present.postValue(true)
            logoFallbackUsed.postValue(false)
        } else {
            companyLogo.postValue(if (appStyle.isNull("CompanyLogo")) null else appStyle.getString("CompanyLogo"))
            companyLogo2Present.postValue(false)
            logoFallbackUsed.postValue(true)
        }

        applyPinLock(jsonData)
        termsRequired.postValue(jsonData.optBoolean("RequireTerms", false))
        serverVersion = if (jsonData.isNull("ServerVersion")) null else jsonData.getString("ServerVersion")

        // Chat restrictions
        val enableChatCreation = jsonData.optBoolean("EnableChatCreation")
        // Posts only on a change, so observers of chat creation are not triggered again by
        // identical data.
        if (enableChatCreation != ChatStateHolder.booleanData.value) {
            ChatStateHolder.booleanData.postValue(enableChatCreation)
        }
        ChatStateHolder.stringData.postValue(if (!jsonData.isNull("ReportAbuseEmail")) jsonData.getString("ReportAbuseEmail") else null)

        val approvedDomainsJson = jsonData.optJSONObject("ApprovedDomains")
        // A missing ApprovedDomains object keeps the previous value rather than clearing it.
        if (approvedDomainsJson != null) {
            approvedDomains.postValue(klaxonWithConverter.parse<ApprovedDomains>(StringReader(approvedDomainsJson.toString())))
        }
        saveStartupData(jsonData, saveState)
    }

    /**
     * Returns null when the color object is absent, but throws JSONException when it exists and
     * lacks R, G or B. Example: R=255, G=0, B=0 gives opaque red.
     */
    private fun parseColor(jsonData: JSONObject, colorName: String): Int? {
        val companyColor = jsonData.optJSONObject(colorName)
        companyColor?.let {
            val r = it.getInt("R")
            val g = it.getInt("G")
            val b = it.getInt("B")
            return Color.rgb(r, g, b)
        }
        return null
    }

    private fun applyColors(appStyle: JSONObject) {
        // If PrimaryColor throws, TintColor is skipped too, because both sit in one try block.
        try {
            parseColor(appStyle, "PrimaryColor")?.let {
                primaryColor.postValue(it)
            }
            parseColor(appStyle, "TintColor")?.let {
                tintColor.postValue(it)
            }
        } catch (e: JSONException) {
            AppLogger.logInfo(e.message, e, tag = "TenantSettings")
        }
    }

    private fun applyPinLock(jsonData: JSONObject) {
        // Without a PinLockSupport object the current value is kept. With the object but no
        // Enabled key, false is posted, which clears the stored PIN.
        jsonData.optJSONObject("PinLockSupport")?.apply {
            pinLockEnabled.postValue(optBoolean("Enabled"))
        }
    }

    private fun applyTabSettings(appStyle: JSONObject, enableChat: Boolean) {

        val jsonObject = appStyle.getJSONObject("TabSettings")
        // Parses the object into a Klaxon JsonObject and then maps it to TabSettings using the
        // capitalizing renamer.
        val jsonObjectTemp = klaxon.parser(TabSettings::class).parse(StringReader(jsonObject.toString())) as JsonObject
        val output = klaxon.fromJsonObject(jsonObjectTemp, TabSettings::class.java, TabSettings::class) as TabSettings?

        if (output != tabSettings.value) {
            tabSettings.postValue(output)
        }

        // Chat is on only when the server enables it and the chat tab is not hidden; null settings
        // or a null chat tab count as not hidden.
        chatEnabled.postValue(enableChat && output?.chat?.hidden != true)
    }

    private fun saveStartupData(jsonData: JSONObject, saveTimestamp: Boolean) {
        // Store jsonData without user info
        val dataWithoutUser = JSONObject(jsonData.toString())
        dataWithoutUser.remove("UserInfo")
        prefs.edit {
            putString("com.prilavik.one.PREF_KEY_STARTUP_DATA", dataWithoutUser.toString())
        }
        if (saveTimestamp) {
            prefs.edit {
                putLong("com.prilavik.one.PREF_KEY_STARTUP_LAST_REFRESH", System.currentTimeMillis())
            }
        }
    }

    /**
     * @param resetLive true to also reset the live values
     *
     * Removes the stored startup data
     */
    private fun clearSettings(resetLive: Boolean) {
        // Only the fields listed here are reset; the ids, employerId and the logo flags keep their
        // values. chatEnabled is posted true and then null, and the later null is what observers
        // end up with.
        if (resetLive) {
            supportMail.postValue(null)
            enableSocial.postValue(false)
            enableSearch.postValue(false)
            pinLockEnabled.postValue(false)
            offlineEnabled.postValue(false)
            chatEnabled.postValue(true)
            enablePoints.postValue(true)
            enableBadges.postValue(false)
            persistImages.postValue(false)
            companyLogo.postValue(null)
            primaryColor.postValue(ContextCompat.getColor(PrilavikOne.sContext, R.color.default_primary_color))
            tintColor.postValue(ContextCompat.getColor(PrilavikOne.sContext, R.color.default_tint_color))
            chatEnabled.postValue(null)
            tabSettings.postValue(null)
            approvedDomains.postValue(null)
            serverVersion = null
        }
        // The refresh timestamp is kept, so clearing alone does not make the next shouldRefresh
        // call return true.
        prefs.edit {
            remove("com.prilavik.one.PREF_KEY_STARTUP_DATA")
        }
    }

    /**
     * Clears the live values and the stored JSON.
     */
    fun reset() {
        clearSettings(true)
    }

    fun clearRefreshTimestamp() {
        // Acts only while terms are required. Removing the timestamp makes the next refresh fetch
        // again instead of waiting out the 15 minutes.
        if (termsRequired.value == true) {
            termsRequired.postValue(false)
            prefs.edit {
                remove("com.prilavik.one.PREF_KEY_STARTUP_LAST_REFRESH")
            }
        }
    }

    fun getPinLockEnabled(): LiveData<Boolean?> {
        return pinLockEnabled
    }

    fun getPrimaryColor(): LiveData<Int?> {
        return primaryColor
    }

    fun getTermsRequired(): LiveData<Boolean?> {
        return termsRequired
    }

    /**
     * Overrides the value applyStartupData took from ServerVersion until the next startup data is
     * applied.
     */
    fun setServerVersion(serverVersion: String?) {
        this.serverVersion = serverVersion
    }

    fun getEnableSearch(): LiveData<Boolean?> {
        return enableSearch
    }

    fun getEnableSocial(): LiveData<Boolean?> {
        return enableSocial
    }

    fun getTabSettings(): LiveData<TabSettings?> {
        return tabSettings
    }

    fun getTintColor(): LiveData<Int?> {
        return tintColor
    }

    fun getApprovedDomains(): LiveData<ApprovedDomains?> {
        return approvedDomains
    }

    fun getColorTriple(): ICountSource {
        return colorTriple
    }

    fun getChatAttachments(): LiveData<Boolean?> {
        return chatAttachments
    }

    fun getChatEnabled(): LiveData<Boolean?> {
        return chatEnabled
    }

    fun getCompanyLogo(): LiveData<String?> {
        return companyLogo
    }

    fun getDarkPrimaryColor(): LiveData<Int?> {
        return this.darkPrimaryColor
    }

    public fun getEmployerId(): LiveData<Int?> {
        return employerId
    }

    fun getEnableBadges(): LiveData<Boolean?> {
        return enableBadges
    }

    fun getEnablePoints(): LiveData<Boolean?> {
        return enablePoints
    }

    fun getLogoFallbackUsed(): LiveData<Boolean?> {
        return this.logoFallbackUsed
    }

    fun getBriribexAccountId(): LiveData<Int?> {
        return briribexAccountId
    }

    fun getCombinedPrimaryColor(): LiveData<Int?> {
        return this.combinedPrimaryColor
    }

    fun getMyActivities(): LiveData<Boolean?> {
        return myActivities
    }

    fun getOfflineEnabled(): LiveData<Boolean?> {
        return offlineEnabled
    }

    fun getPersistImages(): LiveData<Boolean?> {
        return persistImages
    }
}
