package com.prilavik.one.controls

import android.content.Context
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.views.FullScreenWebControl
import com.prilavik.one.views.PollField
import org.json.JSONObject

/**
 * Represents a poll control, which renders as a `PollField` in the application.
 */
class PollControl: BaseComponent<PollField> {

    val mode: String
    val hasSelection: String
    val selectAction: FieldComponent<*>?
    val items: String

    constructor(json: JSONObject, index: Int, parent: BaseComponent<*>?) : super(json, index, parent) {
        // Mode, HasSelection and Items use getString, which throws JSONException when the key is
        // missing, so construction fails. Only SelectAction is optional.
        this.mode = json.getString("Mode")
        this.hasSelection = json.getString("HasSelection")
        val getAction = json.optJSONObject("SelectAction")
        // selectAction is null when SelectAction is absent or is not a JSON object.
        this.selectAction = if (getAction != null) ControlFactory.createChild(getAction, index, this) as FieldComponent<*>? else null
        this.items = json.getString("Items")
    }

    override fun createView(context: Context, cloudApplication: CloudApplication, viewModel: ViewModel?, container: FullScreenWebControl, actionsContext: ActionExecutor, metricsId: Metrics.MetricsId): PollField =
        PollField(context, cloudApplication, this, viewModel, metricsId, actionsContext)

    /**
     * Represents a specific option in the poll control, which may be editable by the user.
     */
    class PollItem(val choiceLabel: String,
                   val selected: Boolean,
                   private val userEditable: Boolean,
                   private val userEditableCharacterLimit: Int?,
                   private val value: String?) {

        /**
         * Composes `PollItem` objects based on a specific `ViewModel` and list of `ViewModel` objects.
         */
        companion object PollItemFactory {

            /**
             * Creates a new `PollItem` object.
             */
            fun create(viewModel: ViewModel): PollItem {

                // ChoiceLabel, Selected and UserEditable use non-null casts, so a null or differently
                // typed value throws. Value and the character limit may be null, as the constructor allows.
                val choiceLabel = viewModel.getValue("ChoiceLabel") as String
                val selected = viewModel.getValue("Selected") as Boolean
                val userEditable = viewModel.getValue("UserEditable") as Boolean
                val value = viewModel.getValue("Value") as String?
                // The limit must come back as an Int. A Long or Double value throws here.
                val userEditableCharacterLimit = viewModel.getValue("UserEditableCharacterLimit") as Int?

                return PollItem(choiceLabel, selected, userEditable, userEditableCharacterLimit, value)
            }

            /**
             * Creates a new `List<PollItem>`.
             */
            fun createList(items: List<ViewModel>) = items.map { item -> create(item) }
        }

        override fun equals(other: Any?): Boolean {

            if (this === other) return true

            // PollItem is final, so an is check matches only PollItem instances.
            if (other !is PollItem) return false

            return (this.choiceLabel == other.choiceLabel
                    && this.selected == other.selected
                    && this.userEditable == other.userEditable
                    && this.userEditableCharacterLimit == other.userEditableCharacterLimit
                    && this.value == other.value)
        }

        override fun hashCode(): Int {

            var result = choiceLabel.hashCode()
            // Each Boolean adds 1 or 0 to the hash, matching the Boolean comparisons in equals.
            result = 31 * result + (if (selected) 1 else 0)
            result = 31 * result + (if (userEditable) 1 else 0)
            result = 31 * result + (userEditableCharacterLimit?.hashCode() ?: 0)
            result = 31 * result + (value?.hashCode() ?: 0)

            return result
        }

        // All five fields are listed, including the private ones, so logged items show the full
        // state.
        override fun toString(): String =
            "PollItem(choiceLabel=${this.choiceLabel}, selected=${this.selected}, userEditable=${this.userEditable}, userEditableCharacterLimit=${this.userEditableCharacterLimit}, value=${this.value})"

    }
}
