/*
 * Shows a list field's rows in a RecyclerView. submitModels takes the new list of ViewModels,
 * keeps a JSON snapshot of each and tells the RecyclerView what changed. onBindViewHolder rebuilds
 * one row's child views from the ListControl's item templates against that row's model. When the
 * control also implements ListItemActions, rows get a tap handler with a press highlight and an
 * optional remove button. Both pass the row's model to fillField and then run the action in the
 * list field's coroutine scope. Rows with no visible child view are collapsed to zero size.
 */
package com.prilavik.one.views

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.binding.ListRowBaseBinding
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.controls.ListControl
import com.prilavik.one.controls.ListItemActions
import com.prilavik.one.dimens.LayoutDimens
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.mytemobile.R
import com.prilavik.one.utils.AppUtils
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Adapter for the rows of a list field. Each row is rebuilt from the control's item templates
 * against one ViewModel.
 */
@SuppressLint("ClickableViewAccessibility")
class AppListFieldAdapter(
    private val listField: AppListField,
    private val context: Context,
    private val cloudApplication: CloudApplication,
    private val container: FullScreenWebControl,
    private val actionsContext: ActionExecutor,
    private val metricsId: Metrics.MetricsId
) : RecyclerView.Adapter<AppListFieldAdapter.ListItemViewHolder>() {

    /**
     * Parallel to jsonModels: index i of both lists describes the same row, and the two lists are
     * always replaced or cleared together.
     */
    private var models: MutableList<ViewModel> = ArrayList()
    /**
     * JSON taken when the list was submitted. ViewModel instances are compared by identity, so a
     * changed row that is the same object is only noticed by comparing these snapshots.
     */
    private var jsonModels: MutableList<JSONObject> = ArrayList()

    /**
     * Full width with screen padding at the sides, unless the field opts out of it,
     * and control spacing above and below.
     */
    private fun createItemLayoutParams(view: View): ViewGroup.LayoutParams {
        // For example, with a screen padding of 16 px the margins are 16, controlSpace, 16,
        // controlSpace. With flag 1 set, the sides become 0.
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        var startMargin = LayoutDimens.getScreenPadding()
        var endMargin = LayoutDimens.getScreenPadding()

        if (view is AppFieldLayout<*>) {
            if (view.hasFlag(1)) {
                startMargin = 0
                endMargin = 0
            }
        }

        lp.setMargins(startMargin, LayoutDimens.controlSpace, endMargin, LayoutDimens.controlSpace)

        return lp
    }

    override fun onBindViewHolder(holder: ListItemViewHolder, position: Int) {
        val w = holder.binding
        // Holders are recycled, so every listener and child view below is set again here for this
        // position's model.
        val g = models[position]
        val control = listField.oneControl

        var hasVisibleItem = false

        if (control is ListItemActions) {
            // The handler fills the selected item with this row's model just before running the
            // action, because the view model may hold another row by then.
            if (control.selectAction != null) {
                w.listRowTemplate.setOnClickListener {
                    listField.viewModel.fillField(listField.oneControl.selectedItem, g)
                    listField.launch {
                        actionsContext.executeAction(
                            (listField.oneControl as ListItemActions).selectAction,
                            listField.viewModel
                        )
                    }
                }

                w.listRowTemplate.setOnTouchListener(object : View.OnTouchListener {
                    @SuppressLint("ClickableViewAccessibility")
                    override fun onTouch(v: View, event: MotionEvent): Boolean {
                        when (event.action) {
                            MotionEvent.ACTION_DOWN -> {
                                w.listRowTemplate.setBackgroundColor(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.selected_color
                                    )
                                )
                            }
                            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                                w.listRowTemplate.background = null
                            }
                        }
                        // Returning false leaves the event unconsumed, so the click listener above
                        // still fires after the highlight.
                        return false
                    }
                })
            }

            val removeAction = control.removeAction

            if (removeAction != null) {
                // Filled before isControlVisible so that visibility is judged against this row's
                // model. This also leaves the view model holding the last bound row.
                listField.viewModel.fillField(listField.oneControl.selectedItem, g)

                if (AppUtils.isControlVisible(
                        removeAction,
                        cloudApplication,
                        listField.viewModel
                    )
                ) {
                    w.applistfieldrowremove.visibility = View.VISIBLE
                    w.applistfieldrowremove.setOnClickListener {
                        listField.viewModel.fillField(listField.oneControl.selectedItem, g)
                        listField.launch {
                            actionsContext.executeAction(
                                (listField.oneControl as ListItemActions).removeAction,
                                listField.viewModel
                            )
                        }
                    }
                } else {
                    w.applistfieldrowremove.visibility = View.GONE
                }
            } else {
                w.applistfieldrowremove.visibility = View.GONE
            }
        }

        // Drops the child views of whichever row this holder showed before.
        w.listRowTemplate.removeAllViews()

        // Assumes every control shown here is a ListControl; any other type throws
        // ClassCastException.
        for (item in (control as ListControl).items) {
            val view = item.createView(
                context,
                cloudApplication,
                g,
                container,
                actionsContext,
                metricsId
            )

            // Invisible views are not added, but they still count for nothing toward
            // hasVisibleItem and still get the touch listener below.
            if (view.visibility == View.VISIBLE) {
                hasVisibleItem = true
                w.listRowTemplate.addView(view, createItemLayoutParams(view))
            }

            if (view is AppFieldLayout<*>) {
                view.touchListener = listField.touchListener
            }
        }

        if (control !is ListItemActions) {
            // Without row actions, the view with id row_border is taken out of the row template.
            w.listRowTemplate.removeView(w.listRowTemplate.findViewById(R.id.row_border))
        }

        // A GONE item with 0x0 params takes no space. The original params, kept by the holder, are
        // put back once the row has something to show.
        if (!hasVisibleItem) {
            w.listItem.visibility = View.GONE
            w.listItem.layoutParams = RecyclerView.LayoutParams(0, 0)
        } else if (w.listItem.visibility != View.VISIBLE) {
            w.listItem.visibility = View.VISIBLE
            w.listItem.layoutParams = holder.listItemLayoutParams
        }

        // Applies binding changes now rather than on the next frame, so the row is measured with
        // its new content.
        w.executePendingBindings()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListItemViewHolder {
        val binding = DataBindingUtil.inflate<ListRowBaseBinding>(
            LayoutInflater.from(parent.context),
            R.layout.app_list_field_item,
            parent,
            false
        )

        return ListItemViewHolder(binding)
    }

    fun submitModels(list: List<*>?) {
        val newModels = list?.filterIsInstance<ViewModel>()
        // Logged at warning level on every submit.
        AppLogger.logWarning("newModels: ${newModels?.size} models: ${models.size}", tag = "AppListFieldAdapter")
        // A null list clears the adapter. Entries that are not ViewModel are dropped by
        // filterIsInstance, so the count can shrink.
        if (newModels == null) {
            models.clear()
            jsonModels.clear()
            notifyDataSetChanged()
        } else {
            val newJsonModels = newModels.map { it.toJson() }

            // The first fill after empty needs no diff, just an insert of the whole range. An
            // empty new list inserts nothing.
            if (models.isEmpty()) {
                models.addAll(newModels)
                jsonModels.addAll(newJsonModels)
                notifyItemRangeInserted(0, newModels.size)
            } else {
                val diffCallback = object : DiffUtil.Callback() {
                    override fun getOldListSize(): Int = models.size

                    override fun getNewListSize(): Int = newModels.size

                    // Same row only when it is the very same ViewModel instance. An equal but new
                    // object counts as a removal plus an insertion.
                    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                        models[oldItemPosition] === newModels[newItemPosition]

                    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                        newJsonModels[newItemPosition] == jsonModels[oldItemPosition]
                }

                val diffResult = DiffUtil.calculateDiff(diffCallback)
                // Swapped only after calculateDiff, whose callback reads the old lists. Swapped
                // before dispatchUpdatesTo so that getItemCount already reports the new size when
                // the RecyclerView applies the updates.
                models = newModels.toMutableList()
                jsonModels = newJsonModels.toMutableList()
                diffResult.dispatchUpdatesTo(this)
            }
        }
    }

    override fun getItemCount(): Int = models.size

    class ListItemViewHolder(val binding: ListRowBaseBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Captured at creation, before onBindViewHolder can replace them with 0x0 params.
         */
        val listItemLayoutParams: ViewGroup.LayoutParams = binding.listItem.layoutParams
    }
}
