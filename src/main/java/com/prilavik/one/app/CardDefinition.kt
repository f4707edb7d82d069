/*
 * Builds a card definition from JSON on top of CloudApplication: create constructs it, runs
 * CloudApplication.initialize with "SummaryScreen" and returns null if that returns null.
 * Instances from create are treated as shared prototypes, so reading viewModel logs a warning
 * until mutableCopy yields a clone that owns a cloned view model pointing back to it. Card
 * settings come from optional JSON keys with defaults. Equality and hashing extend the base
 * comparison with card type, both flags and mutability, leaving cardHeader out.
 */
package com.prilavik.one.app

import com.prilavik.one.logging.AppLogger
import com.prilavik.one.controls.FieldComponent
import org.json.JSONObject

class CardDefinition private constructor(json: JSONObject, systemName: String?): CloudApplication(json, systemName), Cloneable {

    /**
     * A missing key defaults to 1, which gives General.
     */
    val cardType: CardType = CardType.fromIndex(json.optInt("CardType", 1))
    val isDismissable = json.optBoolean("IsDismissable", true)
    val isOfflineModeSupported = json.optBoolean("IsOfflineModeSupported", false)
    /**
     * Null when the JSON has no CardHeader object.
     */
    val cardHeader: CardHeader? = parseCardHeader(json) //fine to be null

    /**
     * False for instances from create; only mutableCopy sets it, and since equals compares it, a
     * copy never equals its prototype.
     */
    private var mutable = false

    override var viewModel: ViewModel
        get() {
            if (!mutable) {
                AppLogger.logWarning("You are retrieving the View Model of a card definition, which isn't mutable yet. This may lead to data changes being propagated to every card which shares this definition!")
            }
            return super.viewModel
        }
        /**
         * Protected so clone can install the copied view model.
         */
        protected set(value) {
            super.viewModel = value
        }

    companion object{
        fun create(json: JSONObject, systemName: String? = null) : CardDefinition? {
            val app = CardDefinition(json, systemName)

            if (CloudApplication.initialize(app, json, "SummaryScreen", true) == null) {
                return null
            }

            return app
        }
    }

    /**
     * The detail content of the card's detail screen, if it has one
     */
    fun getDetailContent(): FieldComponent<*>? {
        val detailContent = getScreen("DetailScreen")

        // Null when no detail screen exists; otherwise that screen's contextAction.
        return detailContent?.contextAction
    }

    /**
     * Determines whether the card has a detail screen or a mini summary screen leading to the listening tools
     */
    fun hasDetailOrListeningTools(): Boolean {
        return getScreen("DetailScreen") != null || getScreen("MiniSummaryScreen")?.navigationTarget == "**ListeningTools"
    }

    fun mutableCopy() : CardDefinition {
        // Goes through the overridden clone, so the copy gets its own view model before being
        // flagged mutable.
        val clone = clone() as CardDefinition
        clone.mutable = true

        return clone
    }

    public override fun clone() : Any {
        // A shallow copy of all properties.
        val clone = super.clone() as CardDefinition
        // The view model is cloned separately, so the clone holds no reference to the prototype's view model,
        // and the cloned view model points back to the clone.
        val vm = super.viewModel.clone() as ViewModel
        vm.cloudApplication = clone
        clone.viewModel = vm

        return clone
    }

    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else if (other == null || other.javaClass != CardDefinition::class.java) {
            false
        } else if (!super.equals(other)) {
            false
        } else {
            other as CardDefinition

            if (this.isDismissable != other.isDismissable) {
                return false
            }

            if (this.isOfflineModeSupported != other.isOfflineModeSupported) {
                return false
            }

            if (this.mutable != other.mutable) {
                return false
            }

            if (this.cardType != other.cardType) {
                return false
            }

            true
        }
    }

    /**
     * Mixes in the same fields equals checks, so equal cards hash alike.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()

        result = 31 * result + cardType.hashCode()
        result = 31 * result + (if (isDismissable) 1 else 0)
        result = 31 * result + (if (isOfflineModeSupported) 1 else 0)
        result = 31 * result + (if (mutable) 1 else 0)

        return result
    }

    private fun parseCardHeader(json: JSONObject) : CardHeader? {
        // Each label stays null when its object is missing or its Text is JSON null.
        val jsonHeader = json.optJSONObject("CardHeader") ?: return null
        var cardTypeLabel : String? = null
        var cardActionLabel : String? = null

        jsonHeader.optJSONObject("CardTypeLabel")?.let {
            if (!it.isNull("Text")) {
                cardTypeLabel = it.getString("Text")
            }
        }

        jsonHeader.optJSONObject("CardActionLabel")?.let {
            if (!it.isNull("Text")) {
                cardActionLabel = it.getString("Text")
            }
        }

        return CardHeader(cardTypeLabel, cardActionLabel)
    }

    enum class CardType {
        Task,
        General;

        companion object{
            fun fromIndex(i: Int): CardType {
                // Maps by declaration order, so 0 is Task and 1 is General; for example, 5 logs a
                // warning and falls back to General.
                if (i < values().size) {
                    return values()[i]
                }

                AppLogger.logWarning("Unrecognized value for CardType. Needs to be smaller than ${CardType.values().size}. Actual value was: $i")
                return General
            }
        }
    }
}
