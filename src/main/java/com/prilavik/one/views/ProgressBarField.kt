/*
 * Shows a progress bar tinted with the control's RGB colour, plus an optional label placed above
 * or beside the bar. initializeControl inflates the layout, caches both views and sets the tint
 * once. onBecameVisible turns the resolved current and maximum values into a whole percentage,
 * sets the label text and arranges the layout from the label position. A blank label forces the
 * None position, so empty text never takes space.
 */
package com.prilavik.one.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.controls.LabelPosition
import com.prilavik.one.controls.ProgressControl
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.mytemobile.R
import kotlin.math.roundToInt

internal class ProgressBarField(
    context: Context,
    cloudApplication: CloudApplication,
    progressBarControl: ProgressControl,
    viewModel: ViewModel?,
    metricsId: Metrics.MetricsId
) : AppFieldLayout<ProgressControl>(context, cloudApplication, progressBarControl, viewModel, metricsId),
    FullWidthField {

    private lateinit var progressLabel: TextView
    private lateinit var progressBar: ProgressBar

    override fun initializeControl() {
        inflate(context, R.layout.app_progress_bar_field, this)
        progressBar = findViewById(R.id.progress_bar)
        progressLabel = findViewById(R.id.progress_label)
        // The colour is read by its "R", "G" and "B" keys and passed to Color.rgb as channel
        // values.
        val color = oneControl.progressColor
        val progressTintList = ColorStateList.valueOf(
            Color.rgb(
                color.getInt("R"),
                color.getInt("G"),
                color.getInt("B")
            )
        )
        progressBar.progressTintList = progressTintList
    }

    override fun onBecameVisible() {
        val metricsUpdateCallback = createMetricsCallback()
        val currentProgress = viewModel.resolveBindings(oneControl.currentProgress)?.ifBlank { null }?.toDouble() ?: 0.0
        val maxProgress = viewModel.resolveBindings(oneControl.maxProgress)?.ifBlank { null }?.toDouble() ?: 0.0
        // A zero or negative maximum or progress shows an empty bar, which also avoids dividing by
        // zero. For example, 30 of 120 gives 25.0 and is rounded to 25. 150 of 100 gives 150,
        // which ProgressBar clamps to its own max.
        if (maxProgress <= 0f || currentProgress <= 0) {
            progressBar.progress = 0
        } else {
            val percent = (currentProgress / maxProgress * 100).roundToInt()
            progressBar.progress = percent
        }
        val progressLabelText = viewModel.resolveBindings(oneControl.label)
        progressLabel.text = progressLabelText

        // Reads the text back from the TextView, so the blank check sees what the view actually
        // holds after a null binding.
        val labelText = progressLabel.text
        val labelPosition = if (labelText.isNullOrBlank()) LabelPosition.None else oneControl.labelPosition
        when (labelPosition) {
            LabelPosition.None -> {
                progressLabel.visibility = View.GONE
            }
            // Top stacks the views vertically: the bar is stretched to full width and the label's
            // start margin is dropped. The bar is then removed and re-added so it becomes the last
            // child, below the label.
            LabelPosition.Top -> {
                orientation = VERTICAL
                progressLabel.visibility = View.VISIBLE
                val progressBarLayoutParams = progressBar.layoutParams
                progressBarLayoutParams.width = LayoutParams.MATCH_PARENT
                progressBar.layoutParams = progressBarLayoutParams

                val progressLabelLayoutParams = progressLabel.layoutParams as ViewGroup.MarginLayoutParams
                progressLabelLayoutParams.marginStart = 0
                progressLabel.layoutParams = progressLabelLayoutParams

                removeView(progressBar)
                addView(progressBar)
            }
            else -> {
                progressLabel.visibility = View.VISIBLE
                orientation = HORIZONTAL
            }
        }
        runCallback(metricsUpdateCallback)
    }
}
