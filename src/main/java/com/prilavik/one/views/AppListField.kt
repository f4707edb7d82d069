/*
 * Shows a list control as a RecyclerView fed by AppListFieldAdapter, with a text view for an
 * empty-state message. initializeControl inflates the layout and builds the adapter from this
 * field, the container, the action executor and the stored metrics id. onBecameVisible then reads
 * the child view models from the control's data source, submits them, and switches between the
 * list and the empty text.
 */
package com.prilavik.one.views

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.controls.ListControl
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.mytemobile.R

@SuppressLint("ViewConstructor")
class AppListField(
    context: Context,
    list: ListControl,
    cloudApplication: CloudApplication,
    metricsId: Metrics.MetricsId,
    private val container: FullScreenWebControl,
    private val actionsContext: ActionExecutor
) : AppFieldLayout<ListControl>(context, cloudApplication, list, null, metricsId) {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: AppListFieldAdapter
    private lateinit var textView: TextView
    /**
     * Keeps metricsId for initializeControl, because the constructor parameter is not a property itself.
     */
    private val metricsId3: Metrics.MetricsId

    init {
        // The full-width flag is set at construction, and onBecameVisible later uses isFullWidth()
        // to decide whether the list is enabled.
        metricsId3 = metricsId
        setFullWidthLayoutFlag(true)
    }

    override fun initializeControl() {
        View.inflate( context, R.layout.app_list_field, this )
        orientation = VERTICAL
        recyclerView = findViewById(R.id.applistfieldlist)
        textView = findViewById(R.id.applistfieldtextview)

        adapter = AppListFieldAdapter(
            this,
            context,
            cloudApplication,
            container,
            actionsContext,
            metricsId3
        )
        recyclerView.adapter = adapter
    }

    override fun onBecameVisible() {
        val cb = createMetricsCallback()

        // The data-source value is cast to a nullable list of view models, and it is submitted to
        // the adapter even when it is null.
        val list = viewModel.getValue(oneControl.dataSource) as List<ViewModel>?
        adapter.submitModels(list)
        // A null list and an empty list are both treated as empty.
        val isEmpty = ( list == null || list.isEmpty())
        if( isEmpty )
        {
            recyclerView.visibility = View.GONE
            // The empty text is resolved only when the control defines one. If the resolved text
            // is empty, the text view's visibility and text are left as they were.
            val emptyText = if( !oneControl.emptyText.isNullOrEmpty() )
                viewModel.resolveBindings(oneControl.emptyText) else ""
            if( !emptyText.isNullOrEmpty() ) {
                textView.visibility = View.VISIBLE
                textView.text = emptyText
            }
        }
        else {
            recyclerView.visibility = View.VISIBLE
            textView.visibility = View.GONE
        }
        recyclerView.isEnabled = isFullWidth()

        runCallback(cb)
    }
}
