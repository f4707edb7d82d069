/*
 * Shows a single headline label whose text comes from the control's title template, resolved
 * against the view model. initializeControl inflates the layout and styles the text once.
 * onBecameVisible refreshes the text and hides the whole field when the resolved text is null or
 * empty.
 */
package com.prilavik.one.views

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.controls.BaseComponent
import com.prilavik.one.controls.CardTitleControl
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.mytemobile.R

@SuppressLint("ViewConstructor")
class LabelField(
    context: Context,
    cloudApplication: CloudApplication,
    cardTitleControl: CardTitleControl,
    viewModel: ViewModel?,
    metricsId: Metrics.MetricsId
) : AppFieldLayout<CardTitleControl>(context, cloudApplication, cardTitleControl, viewModel, metricsId) {

    private lateinit var textView: TextView
    override fun initializeControl() {
        inflate(context, R.layout.app_label_field, this)
        textView = findViewById(R.id.label_text)
        textView.run {
            // Alignment and the primary headline style are set after inflation, so they apply on
            // top of whatever the layout declares.
            gravity = Gravity.START or Gravity.TOP
            BaseComponent.TextStyle.PrimaryHeadline.applyStyle(this)
        }
    }

    override fun onBecameVisible() {
        val metricsUpdateCallback = createMetricsCallback()
        val labelText = viewModel.resolveBindings(oneControl.titleTemplate)
        // GONE rather than INVISIBLE, so an empty title takes no space in the parent. The field is
        // shown again as soon as a later resolve yields text.
        if (labelText.isNullOrEmpty()) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
            textView.text = labelText
        }
        runCallback(metricsUpdateCallback)
    }
}
