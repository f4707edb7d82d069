/*
 * Builds a formatted control from JSON: child action controls, image controls, text segments
 * paired with styles, and layout flags taken from an integer template style. A parse failure in
 * the images, the text or the template style is logged, and that part is left null or its flags
 * false, so the control is still built. Actions are parsed first and outside any try, because the
 * TaskList style reads them. The view receives the whole control and reads these fields from it.
 */
package com.prilavik.one.controls

import android.content.Context
import com.briribex.onemobile.telemetry.ErrorType
import com.briribex.onemobile.telemetry.InsightsLogger
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.views.FormattedFieldView
import com.prilavik.one.views.FullScreenWebControl
import org.json.JSONException
import org.json.JSONObject

/**
 * Represents a Formatted control, which renders as a `FormattedFieldView` in the application.
 */
internal class FormattedControl: BaseComponent<FormattedFieldView> {

    /**
     * Null when the images key is absent or its parsing threw a JSONException.
     */
    val images: List<ImageControl>?
    val textSegments: List<TextSegment>?
    private val actions: List<FieldComponent<*>>?
    var imageLeft: Boolean = false
        /**
         * Set only by the constructor's template-style switch.
         */
        private set
    var imageRight: Boolean = false
        private set
    private var multilineText: Boolean = false
    /**
     * True only for the TaskList style when at least one action was parsed.
     */
    private var taskListEnabled: Boolean = false

    constructor(json: JSONObject, index: Int, parent: BaseComponent<*>?): super(json, index, parent) {

        // optJSONArray returns null when the key is absent, so actions is null rather than an
        // empty list.
        val actionsArray = json.optJSONArray("Actions")
        actions = actionsArray?.let { array ->
            List(array.length()) { position -> ControlFactory.createChild(array.getJSONObject(position), index, this) as FieldComponent<*> } }

        // An index below 4 reads "Image", otherwise "Images".
        val getImages = if (index < 4) "Image" else "Images"

        this.images = try {
            val imagesArray = json.optJSONArray(getImages)

            // If imagesArray is found calculate and store the images
            imagesArray?.let {
                // Each element is built through the factory with the "Image" type and cast to
                // ImageControl; only a JSONException is caught below.
                List(it.length()) { position -> ControlFactory.createFromJson(it.getJSONObject(position), index, this, "Image") as ImageControl }
            }
        } catch (e: JSONException) {

            // Log and ignore parsing errors so the control can still be built.
            val errorMessage = "There was an error parsing image controls for Formatted data. JSON: $json"
            InsightsLogger.logError(ErrorType.DATA_CONTRACT, e, errorMessage)
            AppLogger.logInfo(errorMessage, e)
            null
        }

        // Text and style arrays are matched by position, and one failing element discards every
        // segment, leaving textSegments null.
        this.textSegments = try {
            val textArray = json.optJSONArray("Text")
            textArray?.let {
                val styleArray = json.optJSONArray("Styles")
                val textSegments: MutableList<TextSegment> = mutableListOf()
                for (i in 0 until it.length()) {
                    // A segment with no style entry at its position falls back to the plain Text
                    // style.
                    var style = BaseComponent.TextStyle.Text
                    // For example, 3 texts and 2 styles give the third segment the Text style and
                    // log one mismatch event; a missing Styles array logs one event per text.
                    if (styleArray != null && i < styleArray.length()) {
                        style = BaseComponent.TextStyle.fromString(styleArray.getString(i))
                    } else {
                        AppLogger.logEvent("Mismatch in formatted field style and text data. JSON: $json")
                    }

                    val text = it.getString(i)
                    textSegments.add(TextSegment(text, style))
                }
                textSegments
            }
        } catch (e: JSONException) {
            val errorMessage = "There was an error parsing text styling information for Formatted data. JSON: $json"
            InsightsLogger.logError(ErrorType.DATA_CONTRACT, e, errorMessage)
            AppLogger.logInfo(errorMessage, e)
            null
        }

        try {
            // getInt throws when TemplateStyle is missing, so the catch below leaves all flags
            // false.
            val templateStyle = TemplateStyle.fromIndex(json.getInt("TemplateStyle"))

            when (templateStyle) {
                TemplateStyle.ImageLeft1Row, TemplateStyle.ImageLeft2Rows, TemplateStyle.ImageLeft3Rows, TemplateStyle.ImageLeft4Rows -> {
                    this.imageLeft = true
                }
                TemplateStyle.ImageLeftAndRight1Row, TemplateStyle.ImageLeftAndRight2Rows, TemplateStyle.ImageLeftAndRight3Rows, TemplateStyle.ImageLeftAndRight4Rows -> {
                    this.imageLeft = true
                    this.imageRight = true
                }
                TemplateStyle.ImageLeftMultilineText -> {
                    this.imageLeft = true
                    this.multilineText = true
                }
                TemplateStyle.ImageRight1Row, TemplateStyle.ImageRight2Rows, TemplateStyle.ImageRight3Rows, TemplateStyle.ImageRight4Rows -> {
                    this.imageRight = true
                }
                TemplateStyle.ImageRightMultilineText -> {
                    this.imageRight = true
                    this.multilineText = true
                }
                TemplateStyle.MultilineText -> {
                    this.multilineText = true
                }
                // taskListEnabled needs actions to be non-null and non-empty, so actions must
                // already be assigned at this point.
                TemplateStyle.TaskList -> {
                    this.imageLeft = true
                    this.multilineText = true
                    this.taskListEnabled = this.actions?.isNotEmpty() ?: false
                }
                else -> {
                    // Reached for the NoImage styles; all three flags stay false.
                    this.imageLeft = false
                    this.imageRight = false
                    this.multilineText = false
                }
            }
        } catch (e: JSONException) {
            // Flags set before an exception keep their values, and the rest keep their false
            // defaults.
            val errorMessage = "There was an error parsing template style information for Formatted data. JSON: ${json.toString()}"
            InsightsLogger.logError(ErrorType.DATA_CONTRACT, e, errorMessage)
            AppLogger.logInfo(errorMessage, e)
        }
    }

    /**
     * The container and actions context are not passed to the view.
     */
    override fun createView(context: Context, cloudApplication: CloudApplication, viewModel: ViewModel?, container: FullScreenWebControl, actionsContext: ActionExecutor, metricsId: Metrics.MetricsId): FormattedFieldView = FormattedFieldView(context, cloudApplication, this, viewModel, metricsId)

    override fun equals(other: Any?): Boolean {

        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        if (!super.equals(other)) return false

        val that = other as FormattedControl

        // The lists compare element by element through each element's equals, such as
        // TextSegment's below.
        return (this.imageLeft == that.imageLeft
                && this.imageRight == that.imageRight
                && this.multilineText == that.multilineText
                && this.taskListEnabled == that.taskListEnabled
                && this.actions == that.actions
                && this.images == that.images
                && this.textSegments == that.textSegments)
    }

    /**
     * Each field compared in equals is mixed in, with null counted as 0 and each Boolean as 1 or
     * 0.
     */
    override fun hashCode(): Int {

        var result = super.hashCode()
        result = 31 * result + (actions?.hashCode() ?: 0)
        result = 31 * result + (images?.hashCode() ?: 0)
        result = 31 * result + (textSegments?.hashCode() ?: 0)
        result = 31 * result + (if (imageLeft) 1 else 0)
        result = 31 * result + (if (imageRight) 1 else 0)
        result = 31 * result + (if (multilineText) 1 else 0)
        result = 31 * result + (if (taskListEnabled) 1 else 0)

        return result
    }

    /**
     * Represents a individually styled text segment that makes up a [[FormattedControl]].
     */
    class TextSegment(val text: String?, val style: TextStyle?) {

        /**
         * Two segments match only when the text is equal and the style is the same reference.
         */
        override fun equals(other: Any?): Boolean {

            if (this === other) return true
            if (other == null || javaClass != other.javaClass) return false

            val that = other as TextSegment

            return (this.text == that.text
                    && this.style === that.style)
        }

        override fun hashCode(): Int {

            val result = text?.hashCode() ?: 0
            return 31 * result + (style?.hashCode() ?: 0)
        }
    }

    /**
     * Represents the possible template styles for a [[FormattedControl]].
     */
    private enum class TemplateStyle {

        /**
         * The declaration order is the integer mapping that fromIndex uses, so 0 gives
         * ImageLeftMultilineText and 19 gives TaskList; reordering entries changes how stored
         * values are read.
         */
        ImageLeftMultilineText,
        ImageRightMultilineText,
        MultilineText,
        NoImage1Row,
        NoImage2Rows,
        NoImage3Rows,
        NoImage4Rows,
        ImageLeft1Row,
        ImageLeft2Rows,
        ImageLeft3Rows,
        ImageLeft4Rows,
        ImageRight1Row,
        ImageRight2Rows,
        ImageRight3Rows,
        ImageRight4Rows,
        ImageLeftAndRight1Row,
        ImageLeftAndRight2Rows,
        ImageLeftAndRight3Rows,
        ImageLeftAndRight4Rows,
        TaskList;

        /**
         * Converts integer values into `TemplateStyle` values.
         */
        companion object TemplateStyleFactory {

            /**
             * Gets the proper `TemplateStyle` value from the specific index.
             */
            fun fromIndex(index: Int): TemplateStyle = when {
                // Any value of 20 or more takes the fallback branch; for example, 25 logs an event
                // and yields ImageLeftMultilineText.
                index < TemplateStyle.values().size -> {
                    TemplateStyle.values()[index]
                }
                else -> {

                    AppLogger.logEvent("Unrecognized value for Label.Format. Needs to be smaller than ${TemplateStyle.values().size}. Actual value was: $index")
                    // The fallback turns on imageLeft and multilineText in the constructor.
                    TemplateStyle.ImageLeftMultilineText
                }
            }
        }
    }
}
