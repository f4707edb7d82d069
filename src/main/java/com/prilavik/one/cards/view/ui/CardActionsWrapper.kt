/*
 * Shows a card's visible actions as up to two buttons, and puts any further ones in a
 * single-choice dialog opened by the middle button. On attach, refreshActions filters the actions
 * and sets which buttons show. It then binds the first two actions to the left and right buttons
 * and loads the rest into dialogAdapter. Picking a button or a dialog entry runs that action
 * through actionsContext in a coroutine.
 */
package com.prilavik.one.cards.view.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.get
import com.prilavik.one.PrilavikOne
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.app.Card
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.controls.BaseComponent.Alignment
import com.prilavik.one.controls.FieldComponent
import com.prilavik.one.controls.NamedAction
import com.prilavik.one.common.usage.AppState
import com.prilavik.one.imagetools.ImageLoader
import com.prilavik.one.imagetools.ImageUtils
import com.prilavik.one.mytemobile.R
import com.prilavik.one.utils.AppUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@SuppressLint("ViewConstructor")
internal class CardActionsWrapper(context: Context, private val card: Card, private val actions: List<FieldComponent<*>>, private val actionsContext: ActionExecutor, private val coroutineScope: CoroutineScope) : LinearLayout(context) {

    /**
     * The lookups are lazy so they run on first use, after init has inflated the layout that holds
     * these ids.
     */
    private val leftButton by lazy {
        findViewById<RelativeLayout>(R.id.left_action_button)
    }
    private val rightButton by lazy {
        findViewById<RelativeLayout>(R.id.right_action_button)
    }

    /**
     * The click listener is attached on first access, which happens in updateButtonVisibility.
     * Passing -1 preselects no dialog row, and tapping a row runs its action on coroutineScope and
     * closes the dialog.
     */
    private val middleButton by lazy {
        findViewById<View>(R.id.middle_action_button).apply {
            setOnClickListener {
                val builder = AlertDialog.Builder(context)
                builder.setTitle(R.string.dialog_more_card)
                builder.setSingleChoiceItems(dialogAdapter, -1) { dialog, index ->
                    (dialogAdapter.getItem(index))?.let {
                        coroutineScope.launch {
                            actionsContext.executeAction(it)
                        }
                    }
                    dialog.dismiss()
                }
                builder.create().show()
            }
        }
    }

    /**
     * This must run before any lazy button lookup, or findViewById would find nothing.
     */
    init {
        inflate(context, R.layout.action_buttons, this)
    }

    /**
     * Holds only the actions beyond the second, which refreshActions supplies.
     */
    private val dialogAdapter by lazy { CardActionAdapter(context, card.definition) }

    /**
     * The card definition is the context for each visibility check.
     */
    private fun filterVisibleActions(list: List<FieldComponent<*>>) = list.filter { AppUtils.isControlVisible(it, card.definition, null) }

    /**
     * Child 0 of the button must be a TextView, and the icon goes in as its start compound
     * drawable. A drawable built straight from the binding is used first. Failing that, the image
     * URL is resolved and loaded asynchronously at the default action icon size. A null or hidden
     * binding leaves the icon view untouched.
     */
    private fun handleActionIcon(button: ViewGroup, actionVar: FieldComponent<*>) {
        val iconView = button.getChildAt(0) as TextView
        val image = actionVar.getDataBinding()
        if (image != null && image.isVisible) {
            iconView.visibility = View.VISIBLE
            ImageUtils.createDrawable(image)?.let {
                ImageUtils.setDrawableIcon(it, iconView)
            } ?: run {
                image.resolveUrl(card.definition.viewModel)?.let { url ->
                    coroutineScope.launch {
                        val iconSize = ImageUtils.defaultActionIconSize
                        val icon = ImageLoader.loadImageForView(iconView, url, width = iconSize, height = iconSize)
                        iconView?.setCompoundDrawablesRelative(icon, null, null, null)
                    }
                }
            }
        }
    }

    /**
     * With 1 action both right and middle are hidden, with 2 only middle is hidden, and with 3 or
     * more all three show.
     */
    private fun updateButtonVisibility(numVisibleActions: Int) {
        middleButton.visibility = if (numVisibleActions > 2) View.VISIBLE else View.GONE
        rightButton.visibility = if (numVisibleActions == 1) View.GONE else View.VISIBLE
    }

    /**
     * Child 1 of the button must be a TextView for the title.
     */
    private fun updateActionButton(actionVar: FieldComponent<*>, button: RelativeLayout) {
        handleActionIcon(button, actionVar)
        // The title is the resolved title binding, or else the NamedAction name, or else an empty
        // string.
        val title: String? = actionVar.getTitle()?.let { card.definition.viewModel.resolveBindings(it) }
            ?: (actionVar as? NamedAction)?.actionName.orEmpty()

        val actionNameTextView = button[1] as TextView
        actionNameTextView.text = title
        button.setOnClickListener {
            // This runs on GlobalScope rather than coroutineScope, so it is not tied to that
            // scope's lifetime.
            GlobalScope.launch {
                actionsContext.executeAction(actionVar)
            }
        }
        // Disabled only when offline, the offline-mode flag is true and the card does not support
        // offline mode.
        button.isEnabled = PrilavikOne.isOnline() || AppState.getOfflineEnabled().value != true || card.definition.isOfflineModeSupported
        // Any other alignment keeps the button's existing gravity and text alignment.
        when (actionVar.getAlignment()) {
            Alignment.Left -> {
                button.gravity = Gravity.START or Gravity.TOP
                actionNameTextView.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
            }
            Alignment.Right -> {
                button.gravity = Gravity.END or Gravity.TOP
                actionNameTextView.textAlignment = View.TEXT_ALIGNMENT_TEXT_END
            }
            Alignment.Center -> {
                button.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
                actionNameTextView.textAlignment = View.TEXT_ALIGNMENT_CENTER
            }
            else -> {
            }
        }
    }

    /**
     * With 4 visible actions, index 0 goes left, index 1 goes right, and subList(2, 4) fills the
     * dialog. With 2 or fewer the adapter is not touched, but the middle button is hidden, so its
     * old contents cannot be reached.
     */
    fun refreshActions() {
        val visibleActions = filterVisibleActions(actions)
        val numVisibleActions = visibleActions.size
        if (numVisibleActions == 0) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
            updateButtonVisibility(numVisibleActions)
            updateActionButton(visibleActions[0], leftButton)
            if (visibleActions.size > 1) {
                updateActionButton(visibleActions[1], rightButton)
                if (visibleActions.size > 2) {
                    dialogAdapter.replaceActions(visibleActions.subList(2, visibleActions.size))
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Rerunning on every attach picks up the current visibility and online state.
        refreshActions()
    }

    /**
     * Resource 0 is passed because getView inflates its own row layout.
     */
    private class CardActionAdapter(context: Context, cloudApplication: CloudApplication) : ArrayAdapter<FieldComponent<*>>(context, 0) {

        private val service = cloudApplication.viewModel

        /**
         * Clearing first stops repeated refreshes from piling up duplicates.
         */
        fun replaceActions(actions: List<FieldComponent<*>>) {
            clear()
            addAll(actions)
        }

        private val inflater = LayoutInflater.from(context)

        /**
         * Rows reuse convertView when given one. The title uses the same fallback as the buttons,
         * and the image is hidden when showImageControl returns false.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val newView = convertView ?: inflater.inflate(R.layout.action_list_item, parent, false)
            val actionTitle: TextView = newView.findViewById(R.id.action_item)
            val actionImage: ImageView = newView.findViewById(R.id.action_item_image)
            val item = getItem(position)
            item?.apply {
                val title: String? = getTitle()?.let {
                    service.resolveBindings(it)
                } ?: (item as? NamedAction)?.actionName.orEmpty()
                actionTitle.text = title
                actionImage.visibility = if (!ImageUtils.showImageControl(getDataBinding(), actionImage, service)) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }
            return newView
        }
    }

}
