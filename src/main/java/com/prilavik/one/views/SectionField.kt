/*
 * Lays out a section: an optional title above a vertical container of child fields built from the
 * control's children. initializeControl creates each child once, gives it margins and shares this
 * field's touch listener with it. onBecameVisible hands the current view model to every child,
 * shows the title when it resolves to text, and gives the first visible element a larger top
 * margin. It then sets this field's vertical padding from the title and child visibility and
 * passes the container to the full-screen web handler.
 */
package com.prilavik.one.views

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.controls.SectionControl
import com.prilavik.one.dimens.LayoutDimens
import com.prilavik.one.main.view.ui.MainActivity
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.mytemobile.R
import kotlin.math.roundToInt

@SuppressLint("ViewConstructor")
class SectionField(
    context: Context,
    cloudApplication: CloudApplication,
    sectionControl: SectionControl,
    viewModel: ViewModel?,
    private val metricsId: Metrics.MetricsId,
    private val fullScreenWebContainer: FullScreenWebControl,
    private val actionsContext: ActionExecutor
) : AppFieldLayout<SectionControl>(context, cloudApplication, sectionControl, viewModel, metricsId) {

    private lateinit var labelView: TextView
    private lateinit var viewContainer: LinearLayout

    // The child currently treated as first visible; its top margin is restored when another child takes its place
    private var lastVisibleField: AppFieldLayout<*>? = null

    init {
        setFullWidthLayoutFlag(true)
    }

    /**
     * Children span the full width with controlSpace above and below. The side margin is card
     * padding when the context is MainActivity and screen padding otherwise, and it is 0 for an
     * AppFieldLayout whose hasFlag(1) is true.
     */
    private fun createChildLayoutParams(view: View): ViewGroup.LayoutParams {
        val viewHorizontalMargin =
            if (context is MainActivity) LayoutDimens.getCardPadding() else LayoutDimens.getScreenPadding()
        val horizontalMargin = when {
            (view as? AppFieldLayout<*>)?.hasFlag(1) == true -> 0
            else -> viewHorizontalMargin
        }
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(
            horizontalMargin,
            LayoutDimens.controlSpace,
            horizontalMargin,
            LayoutDimens.controlSpace
        )
        return layoutParams
    }

    /**
     * Only one child holds the first-visible top margin. The previous holder gets controlSpace
     * back, and the new one gets screen padding unless hasFlag(1) is true, in which case its
     * margin is left as is. Calling again with the same child does nothing.
     */
    private fun setFirstVisibleField(view: AppFieldLayout<*>) {
        if (lastVisibleField != view) {
            lastVisibleField?.run {
                val marginLayoutParams = layoutParams as ViewGroup.MarginLayoutParams
                marginLayoutParams.topMargin = LayoutDimens.controlSpace
                layoutParams = marginLayoutParams
            }
            if (!view.hasFlag(1)) {
                val marginLayoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
                marginLayoutParams.topMargin = LayoutDimens.getScreenPadding()
                view.layoutParams = marginLayoutParams
            }
            lastVisibleField = view
        }
    }

    override fun initializeControl() {
        inflate(context, R.layout.app_section_field, this)
        orientation = VERTICAL
        labelView = findViewById(R.id.section_title)
        labelView.visibility = View.GONE
        viewContainer = findViewById(R.id.section_view_container)

        // Children are created only here; a null children list leaves the container empty.
        oneControl.children?.forEach { component ->
            val view = component.createView(context, cloudApplication, viewModel, fullScreenWebContainer, actionsContext, metricsId)
            viewContainer.addView(view, createChildLayoutParams(view))
            (view as? AppFieldLayout<*>)?.touchListener = touchListener
        }
    }

    override fun onBecameVisible() {
        val metricsUpdateCallback = createMetricsCallback()
        val labelText = viewModel.resolveBindings(oneControl.text)
        // The title counts as the first visible element, so when it shows, no child gets the
        // first-visible margin.
        var hasVisibleChild = false
        if (!labelText.isNullOrEmpty()) {
            labelView.visibility = View.VISIBLE
            labelView.text = labelText
            hasVisibleChild = true
        } else {
            labelView.visibility = View.GONE
        }
        // Keeps the title's visibility, since hasVisibleChild is reused for the children below.
        val isLabelVisible = hasVisibleChild
        var isLastChildVisible = false
        viewContainer.children.forEach {
            // Every container child must be an AppFieldLayout; the cast throws for any other view.
            val child = it as AppFieldLayout<*>
            // The view model is set on every child, visible or not, before its visibility is
            // checked.
            child.viewModel = viewModel
            val visibility = child.isVisible()
            if (!hasVisibleChild && visibility) {
                setFirstVisibleField(child)
                hasVisibleChild = true
            }
            // Once set it stays set, so this ends up recording whether any child is visible, not
            // only the last.
            if (isLastChildVisible or visibility) {
                isLastChildVisible = true
            }
        }
        // With controlSpace 8, no title gives top padding -8 and a title gives 0. Any visible
        // child gives bottom padding -8, and none gives 0. Left and right padding are kept.
        val topPaddingModifier = if (!isLabelVisible) {
            -LayoutDimens.controlSpace
        } else {
            0
        }
        val bottomPaddingModifier = if (isLastChildVisible) {
            -LayoutDimens.controlSpace
        } else {
            0
        }
        setPadding(
            paddingLeft,
            topPaddingModifier,
            paddingRight,
            bottomPaddingModifier
        )

        // The container's offset is supplied as a lambda returning its current y rounded to an
        // int, rather than as a fixed value.
        fullScreenWebContainer.handleFullScreenWebControl(this, viewContainer) {
            viewContainer.y.roundToInt()
        }

        // The metrics callback was created before the title and children were updated and runs
        // after the hand-off to the web handler.
        runCallback(metricsUpdateCallback)
    }
}
