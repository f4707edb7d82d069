/*
 * Shows a phone button field whose number, subtitle and optional label come from view model
 * bindings, and whose tap runs the control's action. initializeControl must run first: it inflates
 * the layout, fills the lateinit views, applies the preset style and alignment, and wires the
 * click. onBecameVisible then refreshes the texts, the icon margin and the enabled state on each
 * call, between creating and running a metrics callback.
 */
package com.prilavik.one.views

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.androidext.tintCompoundDrawablesRelative
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.controls.FieldComponent.PresetStyle
import com.prilavik.one.controls.BaseComponent.Alignment
import com.prilavik.one.controls.PhoneAction
import com.prilavik.one.dimens.LayoutDimens
import com.prilavik.one.imagetools.DefaultImageDrawable
import com.prilavik.one.imagetools.ImageUtils
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.mytemobile.R
import com.prilavik.one.utils.AppUtils
import kotlinx.coroutines.launch

@SuppressLint("ViewConstructor")
class PhoneField(context: Context, cloudApplication: CloudApplication, phoneAction: PhoneAction, viewModel: ViewModel?, metricsId: Metrics.MetricsId, private val actionsContext: ActionExecutor) :
    AppFieldLayout<PhoneAction>(context, cloudApplication, phoneAction, viewModel, metricsId), ButtonAreaField {

    private lateinit var numberText: TextView
    private lateinit var subText: TextView
    private lateinit var actionIcon: TextView
    /**
     * Stays null unless the engine version is below 4, in which case the label update in
     * onBecameVisible does nothing.
     */
    private var labelText: TextView? = null

    /**
     * Evaluated anew on each read, through AppUtils.isExpressionTrue on the control's getLabel()
     * value.
     */
    private val isActionEnabled get() =
        AppUtils.isExpressionTrue(oneControl.getLabel(), cloudApplication, viewModel)

    override lateinit var buttonArea: RelativeLayout

    override fun initializeControl() {
        inflate(context, R.layout.app_phone_field, this)

        actionIcon = findViewById(R.id.phone_icon)
        DefaultImageDrawable.fromResourceId(R.drawable.ic_prilavik_phone)?.let {
            ImageUtils.setDrawableIcon(it, actionIcon)
        }

        // For example, engine version 3 shows the label view and fills it from label2; version 4
        // and above leave it hidden and unset.
        if (cloudApplication.engineVersion < 4) {
            labelText = findViewById<TextView>(R.id.phone_label).apply { visibility = View.VISIBLE }
        }

        numberText = findViewById(R.id.phone_number)
        subText = findViewById(R.id.phone_sub_text)

        buttonArea = findViewById(R.id.phone_button)

        val style = oneControl.getPresetStyle()

        // Sets the button background and gives both the number text and the icon's compound
        // drawables the same colour state list; the subtitle keeps its colour from the layout.
        fun applyButtonStyle(backgroundDrawableId: Int, textColorId: Int) {
            buttonArea.setBackgroundResource(backgroundDrawableId)
            val textColour = ContextCompat.getColorStateList(context, textColorId)
            numberText.setTextColor(textColour)
            actionIcon.tintCompoundDrawablesRelative(textColour)
        }

        // A null style and any style other than Filled or Borderless both get the outlined look.
        if (style != null) {
            when (style) {
                PresetStyle.Filled ->
                    applyButtonStyle(R.drawable.button_filled_background, R.color.button_filled_font)
                PresetStyle.Borderless ->
                    applyButtonStyle(R.drawable.button_borderless_background, R.color.button_borderless_font)
                else ->
                    applyButtonStyle(R.drawable.button_outlined_background, R.color.button_outlined_font)
            }
        } else {
            applyButtonStyle(R.drawable.button_outlined_background, R.color.button_outlined_font)
        }

        // Each tap launches its own coroutine, so quick repeated taps can run the action more than
        // once.
        buttonArea.setOnClickListener {
            launch {
                actionsContext.executeAction(oneControl, viewModel)
            }
        }

        // Apply aligment
        when (oneControl.getAlignment()) {
            // Alignment values without a branch leave the gravity and text alignment set by the
            // layout.
            Alignment.Left -> {
                buttonArea.gravity = Gravity.START
                numberText.textAlignment = TEXT_ALIGNMENT_TEXT_START
                subText.textAlignment = TEXT_ALIGNMENT_TEXT_START
            }
            Alignment.Right -> {
                buttonArea.gravity = Gravity.END
                numberText.textAlignment = TEXT_ALIGNMENT_TEXT_END
                subText.textAlignment = TEXT_ALIGNMENT_TEXT_END
            }
            Alignment.Center -> {
                buttonArea.gravity = Gravity.CENTER
                numberText.textAlignment = TEXT_ALIGNMENT_CENTER
                subText.textAlignment = TEXT_ALIGNMENT_CENTER
            }
            else -> {}
        }
    }

    override fun onBecameVisible() {
        // Created before the views change and run only after all updates are done.
        val setMetricsCallback = createMetricsCallback()

        labelText?.text = viewModel.resolveBindings(oneControl.label2)
        val newNumberText = viewModel.resolveBindings(oneControl.phoneNumber)
        val newSubText = viewModel.resolveBindings(oneControl.getTitle())
        // The icon gets no right spacing when there is no text beside it, meaning both number and
        // subtitle are null or empty; if either has text, it gets the button icon space.
        val rightMargin = when {
            newNumberText.isNullOrEmpty() && newSubText.isNullOrEmpty() -> 0
            else -> LayoutDimens.getButtonIconSpace()
        }

        val iconMarginParams = actionIcon.layoutParams as ViewGroup.MarginLayoutParams
        // Layout params are reassigned only on a change, so a new layout request is not made on
        // every visibility.
        if (rightMargin != iconMarginParams.rightMargin) {
            iconMarginParams.rightMargin = rightMargin
            actionIcon.layoutParams = iconMarginParams
        }
        numberText.text = newNumberText
        subText.text = newSubText
        // The subtitle collapses when empty, while the number view stays visible even with no
        // text.
        subText.visibility = if (newSubText.isNullOrEmpty()) View.GONE else View.VISIBLE

        // Read once so the icon, both texts and the button all get the same value.
        val isEnabled = isActionEnabled
        actionIcon.isEnabled = isEnabled
        numberText.isEnabled = isEnabled
        subText.isEnabled = isEnabled
        buttonArea.isEnabled = isEnabled

        runCallback(setMetricsCallback)
    }
}
