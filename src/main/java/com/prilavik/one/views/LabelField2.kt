/*
 * Shows a text label bound to view model values, optionally formatted from BBCode, and for older
 * engines a separate caption above it. initializeControl inflates the layout, applies the control
 * style and starts observing colorLiveData. onAttachedToWindow then walks up the parents to the
 * nearest background. If that background is a plain color, it feeds colorLiveData from the
 * app-wide color mapping for that color, so the text color follows the background. onBecameVisible
 * resolves the bindings and decides visibility each time the field is shown.
 */
package com.prilavik.one.views

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.prilavik.one.common.usage.AppState
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.controls.LabelControl
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.mytemobile.R
import com.prilavik.one.text.HtmlTextFormatter
import com.prilavik.one.text.SelectableLinkMovementMethod

@SuppressLint("ViewConstructor")
internal class LabelField2(context: Context, cloudApplication: CloudApplication, labelControl: LabelControl,
                           viewModel: ViewModel?, metricsId: Metrics.MetricsId)
    : AppFieldLayout<LabelControl>(context, cloudApplication, labelControl, viewModel, metricsId) {

    private lateinit var textView: TextView
    private var labelLabelView: TextView? = null
    /**
     * Holds the last BBCode text that was formatted, so the same text is not formatted again.
     */
    private var lastText: String? = null

    /**
     * Set once a subscription exists, so a later attach does not observe a second time.
     */
    private var colorSubscribed = false
    private val colorLiveData = MutableLiveData<Int?>()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        if(colorSubscribed || parent !is ViewGroup)return

        var parentLayer = parent as ViewGroup
        var nextParent = parentLayer.parent

        // Climbs until a parent has a background or the next parent is not a ViewGroup; the
        // topmost ViewGroup ends the walk even if it has no background.
        while(parentLayer.background == null && nextParent is ViewGroup) {
            parentLayer = nextParent
            nextParent = parentLayer.parent
        }

        if (parentLayer.background is ColorDrawable) {
            val clrDrawable = parentLayer.background as ColorDrawable
            // Follow the text color provided for this background color.
            val liveData = AppState.getColorTriple().getCount(clrDrawable.color)
            // Subscribes only when the mapping already holds a value for this color; otherwise a
            // later attach tries again.
            if(null != liveData.value) {
                liveData.observe(context as LifecycleOwner, Observer<Int> {
                    colorLiveData.value = it
                })
                colorSubscribed = true
            }
        }
    }

    override fun initializeControl() {
        inflate(context, R.layout.app_label_field, this)
        textView = findViewById(R.id.label_text)
        textView.setTag(R.id.field_parent_tag, this)

        // Before engine version 6, a separate caption view is shown above the text.
        if (cloudApplication.engineVersion < 6){
            val labelView = findViewById<TextView>(R.id.label_label)
            labelView.visibility = View.VISIBLE
            labelLabelView = labelView
        } else {
            // From engine version 6 on, the text is top-aligned and takes its horizontal gravity
            // from the control's alignment.
            textView.gravity = Gravity.TOP or oneControl.alignment.gravity
        }
        val style = oneControl.style
        style.applyStyle(textView)

        // Null values are skipped, so the style's color stays until a mapped color arrives.
        colorLiveData.observe(context as LifecycleOwner, Observer {
            if(null == it)return@Observer
            textView.setTextColor(it)
        })
    }

    override fun onBecameVisible() {
        val callback = createMetricsCallback()
        val text = viewModel.resolveBindings(oneControl.text)
        val label: CharSequence?
        // Before engine version 6, the label is shown above the text.
        if (cloudApplication.engineVersion < 6) {
            label = viewModel.resolveBindings(oneControl.label)
            labelLabelView?.text = label
        } else {
            label = null
        }

        if (null != text && text.isNotEmpty()) {
            // We have text to show.
            visibility = View.VISIBLE
            if (oneControl.isBBCode()) {
                if(text == lastText){
                        // The text hasn't changed... We don't need to trigger anything.
                    return
                }
                lastText = text
                // The formatter gets the activity, the target view, the view model and this field
                // along with the raw text.
                textView.text = HtmlTextFormatter.format(
                    context as Activity, text, textView, viewModel, this)
                runCallback(callback)
                textView.movementMethod = SelectableLinkMovementMethod.getInstance()
            } else {
                textView.text = text
                runCallback(callback)
            }
        } else {
            // With no text, the field stays visible only while there is a caption; from engine 6
            // on the label is null, so the field is hidden.
            visibility = if (label.isNullOrEmpty()) View.GONE else View.VISIBLE
            runCallback(callback)
        }
    }
}
