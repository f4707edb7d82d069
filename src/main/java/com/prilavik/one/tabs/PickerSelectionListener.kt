package com.prilavik.one.tabs

import android.view.View
import android.widget.AdapterView
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.app.ViewModel
import com.prilavik.one.controls.SelectControl
import com.prilavik.one.mytemobile.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A listener for capturing selection changes in a picker/select control.
 *
 * @property[viewModel]
 *   The view model with the data from the current microapp.
 * @property[pickerControl]
 *   The control model for a select/option control.
 * @property[actionsContext]
 *   The action context attached to the current microapp.
 * @param[scope]
 *   The coroutine scope for the suspend functions performed in the listener.
 */
class PickerSelectionListener(
    private val viewModel: ViewModel,
    private val pickerControl: SelectControl,
    private val actionsContext: ActionExecutor,
    scope: CoroutineScope
) : AdapterView.OnItemSelectedListener, CoroutineScope by scope {

    override fun onNothingSelected(parent: AdapterView<*>) {
        // Nothing to do.
    }

    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        val adapter = parent.adapter as PickerAdapter
        // The view model is written before the position check, so it is updated even when the
        // select action is skipped.
        val valueChanged = applySelection(adapter, position, pickerControl)

        // The tag holds the last position handled. On the first call it is null, so then only
        // valueChanged can hold back the select action.
        val prevSelectedItemPos = parent.getTag(R.id.selected_item_tag)
        parent.setTag(R.id.selected_item_tag, position)

        // Execute selection action if an actual change was made and if item was actually selected
        // and not just displayed initially.
        if (valueChanged && prevSelectedItemPos != position) {
            processItemSelection()
        }
    }

    /**
     * Write data to a data tag or other tag when an item has been selected.
     *
     * @param[adapter]
     *   Adapter for the picker control.
     * @param[position]
     *   Position of the selected item.
     * @param[pickerControl]
     *   Control model for the picker. Contains the name of the data member to write to.
     * @return
     *   Whether a change has been made to the data.
     */
    private fun applySelection(
        adapter: PickerAdapter,
        position: Int,
        pickerControl: SelectControl
    ): Boolean {
        var valueChanged = false
        // With a null or empty selectedMember nothing is written and false is returned, so the
        // select action never runs.
        val dataTag = pickerControl.selectedMember

        // If there is a member id, we can write the ItemValue to the data tag.
        if (!dataTag.isNullOrEmpty()) {
            val pickerItem = adapter.getItem(position)

            // Write the value to the data tag if it has changed.
            if (viewModel.getValue(dataTag) != pickerItem) {
                viewModel.fillField(dataTag, pickerItem)
                valueChanged = true
            }
        }

        return valueChanged
    }

    /**
     * Executes the select action of the picker control on the given coroutine scope.
     */
    private fun processItemSelection() = launch {
        // Runs on the given scope, so the listener returns at once, and the action does not run if
        // that scope is already cancelled.
        actionsContext.executeAction(pickerControl.selectAction)
    }
}
