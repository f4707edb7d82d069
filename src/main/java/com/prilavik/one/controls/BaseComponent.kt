/*
 * Defines the shared model for components parsed from JSON. Every component carries an optional
 * id, an optional visibility string and a parent link, and must build its own Android view of type
 * T in createView. Two nested enums turn raw values into display settings: Alignment maps an index
 * to a horizontal gravity, and TextStyle maps a name to a text appearance, a line multiplier and a
 * font. Equality and hashing use only componentId and visibility, read through open getters so
 * subclasses can supply other values.
 */
package com.prilavik.one.controls

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.androidext.applyTextStyle
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.mytemobile.R
import com.prilavik.one.views.FullScreenWebControl
import org.json.JSONObject

/**
 * Base class of all supported components.
 */
abstract class BaseComponent<T : View> {
    /**
     * Used to align various information within a component
     */
    enum class Alignment {
        Left, Center, Right;

        /**
         * Left and Right map to START and END, so they follow the layout direction rather than
         * fixed screen sides.
         */
        val gravity: Int
            get() {
                return when (this) {
                    Right -> Gravity.END
                    Left -> Gravity.START
                    Center -> Gravity.CENTER_HORIZONTAL
                }
            }

        companion object {
            /**
             * Indexes follow declaration order: 0 is Left, 1 is Center and 2 is Right. An index of
             * 3 or more is logged and falls back to Left.
             */
            fun fromValue(index: Int): Alignment {
                return if (index < values().size) {
                    values()[index]
                } else {
                    AppLogger.logEvent(
                        "Unrecognized value for Alignment. Needs to be smaller than " + values().size + ". Actual value was: " + index
                    )
                    Left
                }
            }
        }
    }

    enum class TextStyle {
        Text, FadedText, HighlightedText, Headline1, Headline2, SubTitle, Title, SubHeadline, TextBold, SmallPrinted, PrimaryHeadline, ActionableText, BBCode;

        /**
         * Only nine of the thirteen styles have their own branch. Headline1, Headline2 and Title
         * share the Text look, and the else branch gives FadedText, HighlightedText, SubTitle and
         * BBCode that same look.
         */
        fun applyStyle(textView: TextView) {
            when (this) {
                PrimaryHeadline -> {
                    textView.applyTextStyle(
                        R.style.TextAppearance_Prilavik_PrimaryHeadline,
                        R.dimen.style_headline_line_multiplier,
                        R.font.lato_heavy
                    )
                }
                SubHeadline -> {
                    textView.applyTextStyle(
                        R.style.TextAppearance_Prilavik_SubHeadline,
                        R.dimen.style_headline_line_multiplier,
                        R.font.lato_bold
                    )
                }
                Text,
                Headline1,
                Headline2,
                Title -> {
                    textView.applyTextStyle(
                        R.style.TextAppearance_Prilavik_Text,
                        R.dimen.style_text_line_multiplier,
                        R.font.lato_regular
                    )
                }
                ActionableText -> {
                    textView.applyTextStyle(
                        R.style.TextAppearance_Prilavik_ActionableText,
                        R.dimen.style_text_line_multiplier,
                        R.font.lato_regular
                    )
                }
                TextBold -> {
                    textView.applyTextStyle(
                        R.style.TextAppearance_Prilavik_Bold,
                        R.dimen.style_text_line_multiplier,
                        R.font.lato_semibold
                    )
                }
                SmallPrinted -> {
                    textView.applyTextStyle(
                        R.style.TextAppearance_Prilavik_SmallPrinted,
                        R.dimen.style_small_printed_line_multiplier,
                        R.font.lato_regular
                    )
                }
                else -> {
                    textView.applyTextStyle(
                        R.style.TextAppearance_Prilavik_Text,
                        R.dimen.style_text_line_multiplier,
                        R.font.lato_regular
                    )
                }
            }
        }

        companion object {
            /**
             * valueOf matches the exact constant name, so "textBold" is logged and yields Text. A
             * null yields Text without a log entry.
             */
            fun fromString(textStyle: String?): TextStyle {
                if (textStyle != null) {
                    try {
                        return valueOf(textStyle)
                    } catch (ex: IllegalArgumentException) {
                        AppLogger.logEvent("Unrecognized value for Style: $textStyle")
                    }
                }
                return Text
            }
        }
    }

    /**
     * Open so subclasses can supply another id; equals and hashCode read this getter, not the
     * field.
     */
    open val componentId: String? get() = id
    val parent: BaseComponent<*>?
    open val visibility: String? get() = visible
    private val id: String?
    private val visible: String?

    protected constructor(parent: BaseComponent<*>?) {
        id = null
        visible = null
        this.parent = parent
    }

    constructor(json: JSONObject, version: Int, parent: BaseComponent<*>?) {
        id = if (json.isNull("Id")) null else json.getString("Id")
        // Schema versions below 4 keep visibility under VisibleBinding, and version 4 and above
        // use Visible. For example, version 3 reads VisibleBinding and ignores any Visible key.
        val visibilityKey =
            if (version < 4) "VisibleBinding" else "Visible"
        visible =
            if (json.isNull(visibilityKey)) null else json.getString(visibilityKey)
        this.parent = parent
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Compares exact runtime classes, so instances of two different subclasses are never
        // equal, even with the same id and visibility.
        if (other == null || javaClass != other.javaClass) return false
        other as BaseComponent<*>
        if (if (componentId != null) componentId != other.componentId else other.componentId != null) return false
        return if (visibility != null) visibility == other.visibility else other.visibility == null
    }

    override fun hashCode(): Int {
        // Mixes the same two values that equals compares, so equal components hash alike.
        var result = componentId?.hashCode() ?: 0
        result = 31 * result + (visibility?.hashCode() ?: 0)
        return result
    }

    /**
     * Each subclass builds its own view type here from this parsed model.
     */
    abstract fun createView(
        context: Context,
        cloudApplication: CloudApplication,
        viewModel: ViewModel?,
        container: FullScreenWebControl,
        actionsContext: ActionExecutor,
        metricsId: Metrics.MetricsId
    ): T
}
