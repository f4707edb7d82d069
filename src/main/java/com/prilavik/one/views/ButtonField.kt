/*
 * Defines a full-width button field. It inflates its layout, tints the text, sets a transparent
 * background and 20dp vertical padding. A click launches the control's action in the layout's
 * coroutine scope. Each time the field becomes visible, the title is resolved against the view
 * model and shown between the start and end of a metrics callback.
 */
package com.prilavik.one.views

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.controls.TextControl
import com.prilavik.one.imagetools.ImageUtils
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.mytemobile.R
import kotlinx.coroutines.launch

/**
 * Button field that runs the control's action when clicked.
 */
@SuppressLint("ViewConstructor")
class ButtonField(
    context: Context,
    cloudApplication: CloudApplication,
    oneControl: TextControl,
    viewModel: ViewModel?,
    metricsId: Metrics.MetricsId,
    private val actionsContext: ActionExecutor,
) : AppFieldLayout<TextControl>(
    context = context,
    cloudApplication = cloudApplication,
    oneControl = oneControl,
    viewModel = viewModel,
    metricsId = metricsId
), FullWidthField {
    /**
     * Marks this field as full width for the containing layout.
     */
    init {
        setFullWidthLayoutFlag(true)
    }

    /**
     * Set in initializeControl; onBecameVisible reads it, so it must run after initialization or
     * it throws.
     */
    lateinit var textView: TextView

    override fun initializeControl() {
        inflate(context, R.layout.app_button_field, this)

        textView = findViewById(R.id.app_button_text)
        textView.setTextColor(ContextCompat.getColor(context, R.color.gray_text))

        val button = findViewById<View>(R.id.app_button)
        button.setBackgroundResource(R.drawable.button_transparent_background)
        button.setOnClickListener {
            // Runs the control's action in the layout's own coroutine scope
            launch { actionsContext.executeAction(oneControl, viewModel) }
        }
        // Only top and bottom padding are replaced; start and end keep their inflated values.
        button.setPaddingRelative(
            button.paddingStart,
            buttonPaddingPx,
            button.paddingEnd,
            buttonPaddingPx
        )
    }

    override fun onBecameVisible() {
        // The metrics callback is created before the title is set and run after it, so the
        // measurement spans the text update.
        val metricsId = createMetricsCallback()
        // A null title leaves the text empty; otherwise its bindings are resolved through the view
        // model.
        textView.text = oneControl.getTitle()?.let(viewModel::resolveBindings)
        runCallback(metricsId)
    }

    companion object {
        /**
         * Computed once when the companion loads and shared by every ButtonField.
         */
        private val buttonPaddingPx = ImageUtils.dpToPx(20)
    }
}
