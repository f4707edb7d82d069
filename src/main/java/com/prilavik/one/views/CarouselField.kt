/*
 * Shows a swipeable pager of carousel frames with a dot indicator, its height set by the control's
 * aspect ratio. initializeControl inflates the layout once, attaches the lazily built adapter to
 * the pager and binds the indicator to that pager. Each time the field becomes visible,
 * onBecameVisible refills the adapter, either from frames fixed on the control or from a list read
 * out of the view model, and then refreshes both pager and indicator. A metrics callback is
 * created before this refresh and run after it.
 */
package com.prilavik.one.views

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.shuhart.bubblepagerindicator.BubblePageIndicator
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.controls.CarouselControl
import com.prilavik.one.common.usage.AppState
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.mytemobile.R

@SuppressLint("ViewConstructor")
class CarouselField(context: Context, cloudApplication: CloudApplication, carouselControl: CarouselControl, viewModel: ViewModel?, metricsId: Metrics.MetricsId) :
    AppFieldLayout<CarouselControl>(context, cloudApplication, carouselControl, viewModel, metricsId) {

    /**
     * Built on first use, which is in initializeControl. The context must be an Activity, or the
     * cast throws ClassCastException.
     */
    private val adapter by lazy { CarouselAdapter(context as Activity, cloudApplication, viewModel) }

    init {
        setFullWidthLayoutFlag(true)
    }

    override fun initializeControl() {
        inflate(context, R.layout.app_carousel_field, this)
        orientation = LinearLayout.VERTICAL

        // The aspect ratio becomes the ConstraintLayout dimension ratio string, for example 1.5
        // gives "1.5", so the pager's height is two thirds of its width. The params are assigned
        // back so the new ratio takes effect. The cast needs the pager's parent to be a
        // ConstraintLayout.
        findViewById<ViewPager>(R.id.view_pager).layoutParams = (findViewById<ViewPager>(R.id.view_pager).layoutParams as ConstraintLayout.LayoutParams).apply {
            dimensionRatio = oneControl.aspectRatio.toString()
        }

        findViewById<ViewPager>(R.id.view_pager).adapter = adapter
        // The indicator is bound after the adapter is attached, so it works from the same pager.
        findViewById<BubblePageIndicator>(R.id.dots).setViewPager(findViewById(R.id.view_pager))
        // The fill colour is set only when the primary colour already holds a value. Otherwise the
        // indicator keeps its layout default.
        AppState.getPrimaryColor().value?.let {
            findViewById<BubblePageIndicator>(R.id.dots).setFillColor(it)
        }
    }

    override fun onBecameVisible() {
        val metricsCallback = createMetricsCallback()

        // Frames on the control take precedence, and framesJson is read only when they are null.
        // If the bound value is null or not a list, the adapter keeps the items it already has.
        if (oneControl.frames != null) {
            // Frames set on the control.
            adapter.setItems(oneControl.frames)
        } else {
            // Frames bound from the view model.
            viewModel.getValue(oneControl.framesJson)?.let { model ->
                if (model !is List<*>) {
                    AppLogger.logInfo("Dynamic carousel frame model value is something different than a list.")
                } else {
                    try {
                        adapter.setItems(CarouselControl.Frame.fromViewModels(model as List<ViewModel>))
                    } catch (ex: ClassCastException) {
                        // One or more model items could not be converted to frames.
                        AppLogger.logInfo("Could not parse dynamic carousel frames.", ex)
                    }
                }
            }
        }

        // The current view model is passed on every visibility. Then both adapter and indicator
        // are notified, so the page count and the dots match the new items.
        adapter.setViewModel(viewModel)
        adapter.notifyDataSetChanged()
        findViewById<BubblePageIndicator>(R.id.dots).notifyDataSetChanged()

        runCallback(metricsCallback)
    }
}
