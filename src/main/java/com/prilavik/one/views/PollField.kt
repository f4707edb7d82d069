/*
 * Renders a poll as radio buttons or check boxes built from a list of view models read through the
 * control's items binding, and writes choices back into those models. Each time the field becomes
 * visible the group is cleared and rebuilt. The mode binding picks single choice when it is 0 and
 * multiple choice otherwise. Listeners set each item's Selected field, update the control's
 * has-selection binding and launch the select action.
 */
package com.prilavik.one.views

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.controls.PollControl
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.mytemobile.R
import kotlinx.coroutines.launch

@SuppressLint("ViewConstructor")
class PollField(context: Context, cloudApplication: CloudApplication, pollControl: PollControl, viewModel: ViewModel?, metricsId: Metrics.MetricsId, private val actionsContext: ActionExecutor)
    : AppFieldLayout<PollControl>(context, cloudApplication, pollControl, viewModel, metricsId) {

    init {
        // Requests full-width layout from construction on.
        setFullWidthLayoutFlag(true)
    }

    private lateinit var radioGroupView: RadioGroup

    /**
     * onBecameVisible only ever picks SingleSelect or MultiSelect.
     */
    enum class SelectionMode {
        SingleSelect,
        MultiSelect,
        CommentBox,
        ShortCommentBox,
        NotSupported
    }

    override fun initializeControl() {
        View.inflate(context, R.layout.app_poll_field, this)
        radioGroupView = findViewById(R.id.radiogroup)
        orientation = LinearLayout.VERTICAL
    }

    override fun onBecameVisible() {
        val metricsCallback = createMetricsCallback()
        radioGroupView.removeAllViews()
        // The listener is cleared before the new buttons are added and checked, so restoring saved
        // choices does not run the select action.
        radioGroupView.setOnCheckedChangeListener(null)

        val bindingValue = viewModel.getValue(oneControl.items)
        when (bindingValue) {
            // A missing binding returns early and skips the metrics callback.
            null -> return
            !is List<*> -> {
                AppLogger.logInfo("Dynamic poll value is something different than a list.")
                return
            }
            else -> try {
                // A ClassCastException while building the items is logged below, which leaves the
                // group empty but still runs the metrics callback.
                val itemVMs = PollControl.PollItem.createList(bindingValue as List<ViewModel>)
                val modeValue = viewModel.getValue(oneControl.mode)
                // Mode 0 gives single choice; any other value, null included, allows multiple
                // choices.
                val mode = when (modeValue) {
                    0 -> PollField.SelectionMode.SingleSelect
                    else -> PollField.SelectionMode.MultiSelect
                }
                var index = 0
                val inflator = LayoutInflater.from(context)
                if (mode == PollField.SelectionMode.SingleSelect) {
                    itemVMs.forEach {
                        val radioButton = inflator.inflate(R.layout.survey_radio_button, radioGroupView, false) as RadioButton
                        // Ids are the item positions 0, 1, 2 and so on, so the listeners can index
                        // the items list by view id.
                        radioButton.id = index++
                        radioButton.text = it.choiceLabel
                        radioButton.isChecked = it.selected
                        radioGroupView.addView(radioButton)
                    }
                    // Attached only after every button is checked, so restoring state does not
                    // fire it.
                    radioGroupView.setOnCheckedChangeListener(SingleSelectListener(bindingValue, this, metricsCallback))
                } else {
                    itemVMs.forEach {
                        val checkBox = inflator.inflate(R.layout.survey_check_box, radioGroupView, false) as CheckBox
                        checkBox.id = index++
                        checkBox.text = it.choiceLabel
                        checkBox.isChecked = it.selected
                        radioGroupView.addView(checkBox)
                        // Each box gets its listener after its initial checked state is set, so
                        // building the list does not fire it.
                        checkBox.setOnCheckedChangeListener(MultiSelectListener(bindingValue, this, metricsCallback))
                    }
                }
            } catch (e: ClassCastException) {
                AppLogger.logInfo("Could not parse dynamic poll.", e)
            }
        }
        runCallback(metricsCallback)
    }

    /**
     * Clears Selected on every item, then sets it on the item whose position equals the checked
     * id, marks the control as having a selection and launches the select action.
     */
    private class SingleSelectListener(private val items: Any, private val pollField: PollField, metricsCallback: (() -> Unit)?)
        : RadioGroup.OnCheckedChangeListener {
        override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
            (items as List<ViewModel>).forEach { it.fillField("Selected", false) }
            // Ids above the item count return after all items were cleared, without marking any
            // selection.
            if (checkedId > (items as List<ViewModel>).size) {
                return
            }
            (items as List<ViewModel>)[checkedId].fillField("Selected", true)
            pollField.viewModel.fillField(pollField.oneControl.hasSelection, true)
            // The select action runs in a coroutine launched from the field.
            pollField.launch {
                pollField.actionsContext.executeAction(pollField.oneControl.selectAction, pollField.viewModel)
            }
        }
    }

    /**
     * Stores the toggled box's state on the item at its id, then scans all items so the
     * has-selection binding is true when at least one item is selected; unchecking the only
     * checked box sets it to false.
     */
    private class MultiSelectListener(private val items: Any, private val pollField: PollField, metricsCallback: (() -> Unit)?)
        : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            (items as List<ViewModel>)[buttonView!!.id].fillField("Selected", isChecked)
            var hasSelection = false
            (items as List<ViewModel>).forEach {
                // Each item must already hold a Boolean Selected value for this cast.
                val isSelected = it.getValue("Selected") as Boolean
                if (isSelected)
                    hasSelection = true
            }
            pollField.viewModel.fillField(pollField.oneControl.hasSelection, hasSelection)
            // Every toggle, on or off, launches the select action.
            pollField.launch {
                pollField.actionsContext.executeAction(pollField.oneControl.selectAction, pollField.viewModel)
            }
        }
    }
}
