package com.prilavik.one.tabs

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.prilavik.one.app.ViewModel
import com.prilavik.one.controls.SelectControl

/**
 * Items of a picker: the list bound to the control's data source, each shown by the control's
 * display member (or as text when it is no view model or no display member is set).
 */
class PickerAdapter(private val pickerControl: SelectControl, context: Context) :
    ArrayAdapter<Any>(context, android.R.layout.simple_spinner_item) {

    private var gravity = Gravity.START

    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }

    fun applyAlignment(gravity: Int) {
        this.gravity = gravity
        notifyDataSetChanged()
    }

    /**
     * Reloads the items from the control's data source in the given view model.
     */
    fun updateItems(control: SelectControl, viewModel: ViewModel) {
        setNotifyOnChange(false)
        clear()
        (viewModel.getValue(control.dataSource) as? List<*>)?.filterNotNull()?.let { addAll(it) }
        notifyDataSetChanged()
    }

    private fun labelOf(item: Any?): String {
        val displayMember = pickerControl.displayMember
        return if (item is ViewModel && !displayMember.isNullOrEmpty()) {
            item.getValue(displayMember)?.toString().orEmpty()
        } else {
            item?.toString().orEmpty()
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        (super.getView(position, convertView, parent) as TextView).apply {
            text = labelOf(getItem(position))
            gravity = this@PickerAdapter.gravity
        }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        (super.getDropDownView(position, convertView, parent) as TextView).apply {
            text = labelOf(getItem(position))
        }
}
