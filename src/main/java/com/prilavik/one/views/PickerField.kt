/*
 * Shows a select control as a spinner whose items come from a picker adapter and whose choice goes
 * to a selection listener. Setup inflates the layout once and picks label or alignment by engine
 * version. Each time the field becomes visible it refreshes the label and items, restores the
 * stored value's position and enables the spinner only at full width.
 */
package com.prilavik.one.views

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.controls.SelectControl
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.mytemobile.R
import com.prilavik.one.tabs.PickerAdapter
import com.prilavik.one.tabs.PickerSelectionListener

class PickerField(
        context: Context,
        pickerControl: SelectControl,
        cloudApplication: CloudApplication,
        vm: ViewModel?,
        metricsId: Metrics.MetricsId,
        private val actionsContext: ActionExecutor)
    : AppFieldLayout<SelectControl>(context, cloudApplication, pickerControl, vm, metricsId), FullWidthField {

    private var labelView: TextView? = null
    private lateinit var spinner: Spinner
    private lateinit var adapter: PickerAdapter

    override fun initializeControl() {
        LinearLayout.inflate(context, R.layout.app_picker_field, this)
        spinner = this.findViewById<Spinner>(R.id.apppickerfieldspinner);
        adapter = PickerAdapter(oneControl, context)
        spinner.adapter = adapter

        // Engines below 6 show a separate label view; newer engines instead align the adapter's
        // items by the control's gravity.
        if (cloudApplication.engineVersion < 6) {
            labelView = findViewById<TextView>(R.id.apppickerfieldlabel).apply { visibility = View.VISIBLE }
        } else {
            adapter.applyAlignment(oneControl.alignment.gravity)
        }

        spinner.onItemSelectedListener = PickerSelectionListener(viewModel, oneControl, actionsContext, this)
    }

    override fun onBecameVisible() {
        val metricsCallback = createMetricsCallback()
        if (cloudApplication.engineVersion < 6) {
            labelView?.text = viewModel.resolveBindings(oneControl.label)
        }
        adapter.updateItems(oneControl, viewModel)
        // Selection is restored only when a non-empty member name is set and the adapter holds at
        // least one item.
        oneControl.selectedMember?.takeIf { it.isNotEmpty() }?.let { member ->
            if (!adapter.isEmpty) {
                // Falls back to the first item when the view model has no value for the member; a
                // value not found among the items leaves index 0, so value "c" with items "a", "b"
                // selects position 0.
                val currentValue = viewModel.getValue(member)
                        ?: adapter.getItem(0)
                var selectedIndex = 0
                if (currentValue != null) {
                    for (i in 0 until adapter.count) {
                        if (currentValue.equals(adapter.getItem(i))) {
                            selectedIndex = i
                            break
                        }
                    }
                }

                // Store the index of the current selected item on the spinner.
                spinner.setTag(R.id.selected_item_tag, selectedIndex)
                spinner.setSelection(selectedIndex)

                // Note: If the position was already selected, setting the selection
                // does not call the listener. We therefore call the listener manually.
                if (selectedIndex == spinner.selectedItemPosition) {
                    spinner.onItemSelectedListener?.onItemSelected(spinner, null, selectedIndex, 0)
                }
            }
        }
        // The spinner stays disabled unless the field is laid out at full width.
        spinner.isEnabled = isFullWidth()
        // The metrics callback was created before the refresh and runs after all of it.
        runCallback(metricsCallback)
    }
}
