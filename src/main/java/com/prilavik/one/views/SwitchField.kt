/*
 * Shows a switch that mirrors a Boolean value in the view model. onBecameVisible reads the bound
 * value into the switch. A user toggle writes the new state back with fillField, resets the
 * ActionExecutor and runs the optional select action in a coroutine. The listenerEnabled flag
 * keeps these two directions apart, so a programmatic update is never written back. Engines below
 * version 6 stretch the switch to full width and put the label text on it, while newer engines
 * place it by the control's alignment gravity.
 */
package com.prilavik.one.views

import android.annotation.SuppressLint
import android.content.Context
import android.widget.LinearLayout
import android.widget.Switch
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.controls.SelectableTextControl
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.mytemobile.R
import kotlinx.coroutines.launch

@SuppressLint("ViewConstructor")
class SwitchField(
    context: Context,
    cloudApplication: CloudApplication,
    switchControl: SelectableTextControl,
    viewModel: ViewModel?,
    metricsId: Metrics.MetricsId,
    private val actionsContext: ActionExecutor
) : AppFieldLayout<SelectableTextControl>(context, cloudApplication, switchControl, viewModel, metricsId), ToggleField {

    /**
     * Set to false only for the moment onBecameVisible sets the checked state.
     */
    private var listenerEnabled = true
    private lateinit var switchView: Switch

    override fun initializeControl() {
        inflate(context, R.layout.app_switch_field, this)
        // The Switch must be the first child of the inflated layout.
        switchView = getChildAt(0) as Switch
        switchView.isFocusable = false

        if (cloudApplication.engineVersion < 6) {
            val layoutParams = switchView.layoutParams as LinearLayout.LayoutParams
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT
            switchView.layoutParams = layoutParams
        } else {
            gravity = oneControl.alignment.gravity
        }

        switchView.setOnCheckedChangeListener { _, isChecked ->
            // Programmatic updates in onBecameVisible are not written back.
            if (listenerEnabled && oneControl.value != null) {
                viewModel.fillField(oneControl.value, isChecked)

                // Called on every user toggle that writes a value, whether or not a select action
                // exists.
                actionsContext.reset()
                if (oneControl.selectAction != null) {
                    launch {
                        actionsContext.executeAction(oneControl.selectAction, viewModel)
                    }
                }
            }
        }
    }

    override fun onBecameVisible() {
        val metricsCallback = createMetricsCallback()

        // The value is taken as a Boolean only. A null binding, a missing value or a non-Boolean
        // such as the string "true" all give false, and true gives true.
        val newCheckedValue = (oneControl.value?.let { viewModel.getValue(it) } ?: false) as? Boolean ?: false
        listenerEnabled = false
        switchView.isChecked = newCheckedValue
        listenerEnabled = true

        if (cloudApplication.engineVersion < 6) {
            switchView.text = viewModel.resolveBindings(oneControl.label)
        }
        // The enabled state is taken from isFullWidth() each time the field becomes visible.
        switchView.isEnabled = isFullWidth()

        runCallback(metricsCallback)
    }
}
