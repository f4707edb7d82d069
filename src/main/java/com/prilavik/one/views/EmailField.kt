/*
 * Shows a tappable button with a mail icon, an email address and an optional subtitle. A tap runs
 * the control's action through the ActionExecutor inside a coroutine. initializeControl inflates
 * the layout, looks up the views, applies the preset style and the alignment, and wires the click.
 * It must run before onBecameVisible, which uses the lateinit views to resolve the bound texts,
 * adjust the icon spacing, show or hide the subtitle and set the enabled state. An extra label is
 * shown only on engine versions below 4.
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
import com.prilavik.one.controls.BaseComponent
import com.prilavik.one.controls.EmailControl
import com.prilavik.one.controls.FieldComponent
import com.prilavik.one.dimens.LayoutDimens
import com.prilavik.one.imagetools.DefaultImageDrawable
import com.prilavik.one.imagetools.ImageUtils
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.mytemobile.R
import com.prilavik.one.utils.AppUtils
import kotlinx.coroutines.launch

@SuppressLint("ViewConstructor")
class EmailField(
    context: Context,
    cloudApplication: CloudApplication,
    emailAction: EmailControl,
    viewModel: ViewModel?,
    metricsId: Metrics.MetricsId,
    private val actionsContext: ActionExecutor
) : AppFieldLayout<EmailControl>(context, cloudApplication, emailAction, viewModel, metricsId), ButtonAreaField {
    /**
     * Nullable because it is looked up only on engine versions below 4. In every other case it
     * stays null, and onBecameVisible skips it.
     */
    private var mailLabel: TextView? = null
    private lateinit var emailText: TextView
    private lateinit var subText: TextView
    override lateinit var buttonArea: RelativeLayout
    private lateinit var actionIcon: TextView

    /**
     * Evaluates the control's label through AppUtils.isExpressionTrue against the application and
     * the view model. onBecameVisible uses the result to enable or disable the whole button.
     */
    private fun isActionEnabled(): Boolean {
        return AppUtils.isExpressionTrue(oneControl.getLabel(), cloudApplication, viewModel)
    }

    /**
     * One colour state list is given to both the address text and the icon drawables, so they take
     * the same colour in each view state.
     */
    private fun applyButtonStyle(backgroundRes: Int, colorRes: Int) {
        buttonArea.setBackgroundResource(backgroundRes)
        val color = ContextCompat.getColorStateList(context, colorRes)
        emailText.setTextColor(color)
        actionIcon.tintCompoundDrawablesRelative(color)
    }

    override fun initializeControl() {
        inflate(context, R.layout.app_email_field, this)
        actionIcon = findViewById(R.id.mail_icon)
        // If no drawable is returned for the resource, the icon view keeps its layout default.
        DefaultImageDrawable.fromResourceId(R.drawable.ic_prilavik_mail)?.also {
            ImageUtils.setDrawableIcon(it, actionIcon)
        }

        // For example, engine version 3 makes the label visible and keeps a reference to it.
        // Version 4 or higher leaves mailLabel null.
        if (cloudApplication.engineVersion < 4) {
            mailLabel = findViewById<TextView>(R.id.mail_label).apply {
                visibility = View.VISIBLE
            }
        }
        emailText = findViewById(R.id.email_address)
        subText = findViewById(R.id.mail_sub_text)
        buttonArea = findViewById(R.id.email_button)

        // Filled and Borderless are matched by name, and any other preset style gets the outlined
        // look.
        when (oneControl.getPresetStyle()) {
            FieldComponent.PresetStyle.Filled -> {
                applyButtonStyle(R.drawable.button_filled_background, R.color.button_filled_font)
            }

            FieldComponent.PresetStyle.Borderless -> {
                applyButtonStyle(R.drawable.button_borderless_background, R.color.button_borderless_font)
            }

            else -> {
                applyButtonStyle(R.drawable.button_outlined_background, R.color.button_outlined_font)
            }
        }

        // Each tap passes the control and the current view model to the executor. While buttonArea
        // is disabled, the listener does not fire.
        buttonArea.setOnClickListener {
            launch {
                actionsContext.executeAction(oneControl, viewModel)
            }
        }

        // Both the container gravity and the two texts' alignment are set together. Alignments not
        // listed here leave the layout defaults.
        when (oneControl.getAlignment()) {
            BaseComponent.Alignment.Left -> {
                buttonArea.gravity = Gravity.START
                emailText.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
                subText.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
            }

            BaseComponent.Alignment.Right -> {
                buttonArea.gravity = Gravity.END
                emailText.textAlignment = View.TEXT_ALIGNMENT_TEXT_END
                subText.textAlignment = View.TEXT_ALIGNMENT_TEXT_END
            }

            BaseComponent.Alignment.Center -> {
                buttonArea.gravity = Gravity.CENTER
                emailText.textAlignment = View.TEXT_ALIGNMENT_CENTER
                subText.textAlignment = View.TEXT_ALIGNMENT_CENTER
            }

            else -> {
            }
        }
    }

    override fun onBecameVisible() {
        val metricsCallback = createMetricsCallback()

        mailLabel?.let { it.text = viewModel.resolveBindings(oneControl.label2) }
        val mailAddress = viewModel.resolveBindings(oneControl.emailAddress)
        val subLabelText = viewModel.resolveBindings(oneControl.getTitle())

        val lp = actionIcon.layoutParams as ViewGroup.MarginLayoutParams
        // Space between icon and text only when there is text to show.
        val newMargin = if (!mailAddress.isNullOrEmpty() || !subLabelText.isNullOrEmpty()) {
            LayoutDimens.getButtonIconSpace()
        } else {
            0
        }
        // Params are reassigned only when the margin changes, which avoids a layout request on
        // every visibility.
        if (newMargin != lp.rightMargin) {
            lp.rightMargin = newMargin
            actionIcon.layoutParams = lp
        }

        emailText.text = mailAddress
        subText.text = subLabelText
        // GONE, not INVISIBLE, so an empty subtitle takes no space in the button.
        subText.visibility = if (subLabelText.isNullOrEmpty()) GONE else VISIBLE

        // Evaluated again each time the field becomes visible, so changes in the view model are
        // reflected. The same flag is applied to the icon, both texts and the clickable area.
        val enabled = isActionEnabled()
        actionIcon.isEnabled = enabled
        emailText.isEnabled = enabled
        subText.isEnabled = enabled
        buttonArea.isEnabled = enabled

        runCallback(metricsCallback)
    }
}
