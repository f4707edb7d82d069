/*
 * Builds a card from a server JSON object and holds its parsed fields, a copy of its card
 * definition and the definition's view model. Factory.create fetches the definition by AppId from
 * CardRepository, copies it and fills the card's fields. It then pushes Title and Data values into
 * the copied definition's view model. It returns null when the definition is missing, the CardDate
 * is invalid, or any step throws. Subscribers and attached views are held only weakly, and
 * equality and hashing cover the parsed fields but not isFavorite.
 */
package com.prilavik.one.app

import com.prilavik.one.logging.AppLogger
import android.view.ViewGroup
import com.briribex.onemobile.telemetry.ErrorType
import com.briribex.onemobile.telemetry.InsightsLogger
import com.prilavik.one.card.data.CardRepository
import com.prilavik.one.trackers.models.BackgroundStyleType
import com.prilavik.one.trackers.models.OneData
import com.prilavik.one.trackers.models.OneDataType
import com.prilavik.one.utils.StringUtils
import java.util.Collections
import java.util.Date
import java.util.WeakHashMap
import org.json.JSONException
import org.json.JSONObject

/**
 * The constructor is private, so instances come only from Factory.create, which sets every
 * lateinit field before returning the card.
 */
class Card private constructor() {

    //#region Internal Classes
    private data class Actor(
        val displayName: String?,
        val email: String?,
        val picUrl: String?,
        val oneUserId: Long
    )

    private enum class CardState {
        Open, Dismissed, Closed, Deleted;

        companion object Parser {
            fun fromInt(value: Int): CardState {
                // Ordinals 0 to 3 map directly, so 1 gives Dismissed; a value past the last entry,
                // such as 7, is logged and treated as Open.
                if (value >= values().size) {
                    AppLogger.logEvent("Tried to parse CardState with unrecognised value: $value")
                    return Open
                }
                return values()[value]
            }
        }
    }

    companion object Factory {
        /**
         * Any exception thrown inside the try, including JSONException from a required getString
         * or getLong, is logged and turns the whole result into null.
         */
        suspend fun create(cardData: JSONObject, useDefinitionCache: Boolean = true): Card? = try {
            val appId = cardData.optString("AppId")
            val definition =
                CardRepository.getCardDefinition(appId, useDefinitionCache)

            if (definition == null) {
                AppLogger.logInfo("Missing Card Definition for app id: $appId")
                null
            } else {
                Card().apply {
                    cardId = cardData.optLong("Id")
                    this.appId = appId
                    state = CardState.fromInt(cardData.optInt("State"))
                    languageCode = cardData.optString("LanguageCode")
                    // Later steps write title and Data values into this copied definition's view
                    // model.
                    this.definition = definition.mutableCopy()

                    // The isNull check keeps a JSON null as a Kotlin null; getString on a JSON
                    // null would yield text instead.
                    appVersion = if (cardData.isNull("AppVersion")) null else cardData.getString("AppVersion")
                    categoryId = cardData.optInt("CategoryApplicationId")

                    // A missing CardDate key throws and is caught below; an unparseable value is
                    // logged, and the return exits create itself with null.
                    val cardDate = StringUtils.parseDate(cardData.getString("CardDate"))
                        ?: run {
                            AppLogger.logInfo("Card data did not contain a valid CardDate. Value was: ${cardData.getString("CardDate")}")
                            return null
                        }
                    this.cardDate = cardDate

                    val expiresString = if (cardData.isNull("Expires")) null else cardData.getString("Expires")
                    expires = expiresString?.let { StringUtils.parseDate(it) }

                    val title = if (cardData.isNull("Title")) null else cardData.getString("Title")
                    title?.let { this.definition.viewModel.setFieldValue("title", it) }
                    cardTypeLabel = if (cardData.isNull("CardTypeLabel")) null else cardData.getString("CardTypeLabel")
                    cardActionLabel = if (cardData.isNull("CardActionLabel")) null else cardData.getString("CardActionLabel")

                    val importantString = if (cardData.isNull("Important")) null else cardData.getString("Important")
                    // Only text equal to "true", ignoring case, sets important; "yes", other text
                    // or null leave it false.
                    important = importantString?.toBoolean() ?: false

                    actor = cardData.optJSONObject("Actor")?.let {
                        Actor(
                            displayName = if (it.isNull("DisplayName")) null else it.getString("DisplayName"),
                            email = if (it.isNull("Email")) null else it.getString("Email"),
                            picUrl = if (it.isNull("PicUrl")) null else it.getString("PicUrl"),
                            oneUserId = it.optLong("OneUserId")
                        )
                    }

                    // This must run after definition is assigned, because parseData writes into
                    // definition.viewModel.
                    cardData.optJSONObject("Data")?.let { parseData(it) }
                    isDirty = cardData.optBoolean("IsDirty", false)

                    cardData.optJSONObject("Channel")?.let {
                        // Id and Name are read with getLong and getString, so a Channel object
                        // missing either throws, and create returns null.
                        channel = Channel(
                            id = it.getLong("Id"),
                            title = it.getString("Name")
                        )
                    }

                    isFavorite = cardData.optBoolean("IsFavorite")
                }
            }
        } catch (e: Exception) {
            AppLogger.logInfo(e.message, e)
            null
        }
    }
    //#endregion Internal Classes

    //#region Fields
    var cardId: Long = 0
        private set
    var appVersion: String? = null
        private set
    var categoryId: Int = 0
        private set
    lateinit var cardDate: Date
        private set
    var cardTypeLabel: String? = null
        private set
    var cardActionLabel: String? = null
        private set
    var important: Boolean = false
        private set
    lateinit var appId: String
        private set
    lateinit var definition: CardDefinition
        private set
    var isDirty: Boolean = false
    private var actor: Actor? = null
    private var languageCode: String? = null
    private var expires: Date? = null
    private lateinit var state: CardState
    var channel: Channel? = null
        private set
    var isFavorite: Boolean = false

    /**
     * This reads the view model, where it is set only when parseData met a "$one" entry with a
     * tracker partner.
     */
    val oneData: OneData?
        get() = definition.viewModel.oneData
    //#endregion Fields

    //#region Lazy-Loaded fields
    val actorDisplayName: String by lazy { actor?.displayName.orEmpty() }

    val actorEmail: String by lazy { actor?.email.orEmpty() }

    val actorPicUrl: String by lazy { actor?.picUrl.orEmpty() }

    val actorOneUserId: Long by lazy { actor?.oneUserId ?: -1 }

    /**
     * These read definition at first access, which is safe only because create assigns it before
     * handing out the card.
     */
    val isTask: Boolean by lazy { definition.cardType == CardDefinition.CardType.Task }

    val isDismissable: Boolean by lazy { definition.isDismissable }

    val isOfflineModeSupported: Boolean by lazy { definition.isOfflineModeSupported }
    //#endregion Lazy-Loaded fields

    //#region Subscriptions
    private val subscribers: WeakHashMap<Any, (() -> Unit)> = WeakHashMap()

    fun notifySubscribers() {
        subscribers.values.forEach { it.invoke() }
    }

    fun subscribe(hook: Any, callback: (() -> Unit)) {
        subscribers[hook] = callback
    }
    //#endregion Subscriptions

    //#region Lifecycle Management
    private val attachedViews: MutableSet<ViewGroup> = Collections.newSetFromMap<ViewGroup>(
        WeakHashMap()
    )

    /**
     * Returns true only if the view was not already in the set.
     */
    fun attachView(cardView: ViewGroup): Boolean = attachedViews.add(cardView)
    //#endregion Lifecycle Management

    fun getBackgroundStyle(): BackgroundStyleType {
        // The MiniSummaryScreen style is passed to resolveBindings, even when null, then parsed; a
        // null result or None falls back to a per-cardId style.
        return definition.getScreen("MiniSummaryScreen")
            ?.backgroundStyle
            .let { definition.viewModel.resolveBindings(it) }
            ?.let { BackgroundStyleType.fromString(it) }
            ?.takeIf { it != BackgroundStyleType.None }
            ?: BackgroundStyleType.getByCardId(cardId)
    }

    //#region Private Functions
    private fun parseData(data: JSONObject) {
        with(definition.viewModel) {
            val keys = data.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                when {
                    // The dollar is escaped, so this matches the literal key "$one".
                    key == "\$one" -> {
                        val oneDataJson = data.getJSONObject(key)
                        // A missing content or partner throws outside the inner try; the exception
                        // reaches create's catch, and the whole card becomes null.
                        val partner = oneDataJson.getJSONObject("content")
                            .getString("partner")
                        if (OneDataType.isTrackerType(partner)) {
                            setOneData(OneData.create(oneDataJson.toString()))
                        } else {
                            AppLogger.logEvent("Partner content for $partner not yet supported.")
                        }
                    }
                    else -> {
                        // Other keys fail one at a time: a JSONException is reported and logged,
                        // and parsing goes on with the next key.
                        try {
                            val field = getField(key, true)
                            definition.applyField(field, data, key, this)
                        } catch (e: JSONException) {
                            val message =
                                "Error while trying to parse view model JSON.\nJSON: $data"
                            InsightsLogger.logError(ErrorType.DATA_CONTRACT, e, message)
                            AppLogger.logInfo(message, e)
                        }
                    }
                }
            }
        }
    }
    //#endregion Private Functions

    //#region Overrides
    override fun equals(other: Any?): Boolean {

        // Self
        if (this === other)
            // Identity gives equality at once.
            return true

        // Null or not-same class
        if (null === other || javaClass != other.javaClass)
            // Subclasses and other types are never equal.
            return false

        // Not the best cast ever, but will never fail since we check the instance Class beforehand
        val otherCard = other as Card

        //Stupidly huge comparison statement. Make sure to add new fields as they're added.
        return this.cardId == otherCard.cardId
                && this.categoryId == otherCard.categoryId
                && this.important == otherCard.important
                && this.isDirty == otherCard.isDirty
                && this.state == otherCard.state
                && this.appId == otherCard.appId
                && this.appVersion == otherCard.appVersion
                && this.cardDate == otherCard.cardDate
                && this.cardTypeLabel == otherCard.cardTypeLabel
                && this.cardActionLabel == otherCard.cardActionLabel
                && this.actor == otherCard.actor
                && this.definition == otherCard.definition
                && this.languageCode == otherCard.languageCode
                && this.expires == otherCard.expires
                && this.channel == otherCard.channel
    }

    /**
     * Combines the same fields that equals compares, with multiplier 31 and 0 for a null, so equal
     * cards hash equally.
     */
    override fun hashCode(): Int {
        var result = cardId.hashCode()
        result = 31 * result + categoryId
        result = 31 * result + (if (important) 1 else 0)
        result = 31 * result + (if (isDirty) 1 else 0)
        result = 31 * result + appId.hashCode()
        result = 31 * result + definition.hashCode()
        result = 31 * result + state.hashCode()
        result = 31 * result + cardDate.hashCode()
        result = 31 * result + (appVersion?.hashCode() ?: 0)
        result = 31 * result + (cardTypeLabel?.hashCode() ?: 0)
        result = 31 * result + (cardActionLabel?.hashCode() ?: 0)
        result = 31 * result + (actor?.hashCode() ?: 0)
        result = 31 * result + (languageCode?.hashCode() ?: 0)
        result = 31 * result + (expires?.hashCode() ?: 0)
        result = 31 * result + (channel?.hashCode() ?: 0)
        return result
    }
    //#endregion Overrides
}
