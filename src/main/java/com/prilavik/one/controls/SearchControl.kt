/*
 * Builds a search box control from JSON and inflates its view, a text field plus a search button.
 * The optional action is parsed once as a child control. Both the keyboard's search key and the
 * button hide the keyboard, then run that action through the ActionExecutor on the main
 * dispatcher. The hint comes from the watermark text after binding resolution, with a localized
 * string as fallback, and a ControlTextWatcher is attached using the application's view model.
 */
package com.prilavik.one.controls

import android.content.Context
import android.graphics.PorterDuff
import android.text.InputType
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.androidext.hideSoftKeyboard
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.metrics.Metrics.MetricsId
import com.prilavik.one.mytemobile.R
import com.prilavik.one.utils.AppUtils
import com.prilavik.one.utils.ControlTextWatcher
import com.prilavik.one.views.FullScreenWebControl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class SearchControl(
        json: JSONObject,
        version: Int,
        parent: BaseComponent<*>?
) : BaseComponent<FrameLayout>(json, version, parent) {
    /**
     * Null when the key is absent or holds JSON null.
     */
    val searchText: String? = if (json.isNull("SearchText")) null else json.getString("SearchText")

    /**
     * Versions below 4 store the action under "Action", newer ones under "SearchAction"; a missing
     * object leaves it null, and searching then only hides the keyboard.
     */
    val action: FieldComponent<*>? =
            json.optJSONObject(if (version < 4) "Action" else "SearchAction")
            ?.let { ControlFactory.createChild(it, version, this) as FieldComponent<*> }
    /**
     * Raw text that may contain bindings; it is resolved against a view model when the view is
     * built.
     */
    private val watermarkText: String? =
            if (json.isNull("WatermarkText")) null else json.getString("WatermarkText")

    /**
     * The action takes part in the comparison, so two searches with different actions are unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        if (!super.equals(other)) return false

        other as SearchControl

        if (searchText != other.searchText) return false
        if (action != other.action) return false
        return watermarkText == other.watermarkText
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (searchText?.hashCode() ?: 0)
        result = 31 * result + (action?.hashCode() ?: 0)
        result = 31 * result + (watermarkText?.hashCode() ?: 0)
        return result
    }

    override fun createView(
            context: Context,
            cloudApplication: CloudApplication,
            viewModel: ViewModel?,
            container: FullScreenWebControl,
            actionsContext: ActionExecutor,
            metricsId: MetricsId,
    ): FrameLayout {
        // Passes this control as the component to the private overload.
        return createView(this, context, cloudApplication, metricsId, actionsContext, viewModel)
    }

    private fun createView(
            component: SearchControl,
            context: Context,
            cloudApplication: CloudApplication,
            metricsId: MetricsId,
            actionsContext: ActionExecutor,
            viewModel: ViewModel?,
    ): FrameLayout {
        // Registers for metrics only when the component has an id; the returned callback is
        // invoked once the view is fully wired.
        val onReadyCallback = component.componentId?.let { Metrics.registerId(it, component::class.java.simpleName, metricsId) }

        val view = LayoutInflater.from(context).inflate(R.layout.search_microapp, null) as FrameLayout
        val input = view.findViewById<EditText>(com.prilavik.one.R.id.search_input)

        // Uses the passed view model when present, otherwise the application's.
        val watermarkText = (viewModel ?: cloudApplication.viewModel).resolveBindings(component.watermarkText)

        // Visibility rules are applied only when a view model was passed in.
        viewModel?.let { AppUtils.applyVisibility(view, this, cloudApplication, it) }
        val localizedSearchHint = context.getString(R.string.search_text)
        // Example: a watermark that resolves to null or an empty string shows the localized hint
        // instead.
        input.hint = if ((watermarkText?.length ?: 0) > 0) watermarkText else localizedSearchHint
        // The keyboard's action key gets the same localized label and is set to search.
        input.setImeActionLabel(localizedSearchHint, EditorInfo.IME_ACTION_SEARCH)
        input.imeOptions = EditorInfo.IME_ACTION_SEARCH
        input.inputType = InputType.TYPE_CLASS_TEXT
        // The watcher always gets the application's view model, not the one passed in.
        input.addTextChangedListener(ControlTextWatcher(input, component, cloudApplication.viewModel))
        input.setOnEditorActionListener(EditorActionListener(component, input, actionsContext))

        val searchButtonIcon = view.findViewById<ImageButton>(com.prilavik.one.R.id.search_button)
        // Tints the button icon with a fixed color before the click listener is attached.
        searchButtonIcon.drawable.setColorFilter(0xFFB3B3B3.toInt(), PorterDuff.Mode.SRC_ATOP)
        searchButtonIcon.setOnClickListener(ClickListener(component, input, actionsContext))
        onReadyCallback?.invoke()
        return view
    }

    private class EditorActionListener(
            private val searchControl: SearchControl,
            private val text: EditText,
            private val actionExecutor: ActionExecutor,
    ) : TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            // Runs for the keyboard's search action or for an Enter key event; other editor
            // actions fall through.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                text.hideSoftKeyboard()
                val action = searchControl.action
                if (action != null) {
                    // GlobalScope is not tied to the view, so the action can outlive it. It runs
                    // on the main dispatcher, and this method returns before the action
                    // finishes.
                    GlobalScope.launch(Dispatchers.Main) {
                        actionExecutor.executeAction(action)
                    }
                }
                // Returns false on both paths, so the editor event is reported as not consumed.
                return false
            }
            return false
        }
    }

    private class ClickListener(
            private val searchControl: SearchControl,
            private val text: EditText,
            private val actionExecutor: ActionExecutor,
    ) : View.OnClickListener {

        /**
         * Same flow as the keyboard path: hide the keyboard, then launch the action if one exists.
         */
        override fun onClick(v: View?) {
            text.hideSoftKeyboard()
            val action = searchControl.action
            if (action != null) {
                GlobalScope.launch(Dispatchers.Main) {
                    actionExecutor.executeAction(action)
                }
            }
        }
    }
}
