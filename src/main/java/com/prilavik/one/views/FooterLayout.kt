/*
 * Builds a footer as a column of weighted rows whose cells are button-like elements, and keeps
 * each cell's background drawable in step with its position and with whether it holds a button
 * area. FooterLayout itself only zeroes its padding and otherwise lays out rows as its column base
 * class does. Each FooterElementRow lays its cells out again when it becomes visible, then picks a
 * "first" or "others" background for the left edge cell. Each FooterButtonElement records a
 * ButtonAreaField child while its cell params are created. From then on it takes touches itself
 * and, when that button is full width, forwards its own clicks to the button's area.
 */
package com.prilavik.one.views

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.controls.LayoutContainer
import com.prilavik.one.controls.LayoutRow
import com.prilavik.one.controls.RowControl
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.mytemobile.R

@SuppressLint("ViewConstructor")
class FooterLayout(context: Context, cloudApplication: CloudApplication, definition: LayoutContainer, metricsId: Metrics.MetricsId,
                            container: FullScreenWebControl, actionsContext: ActionExecutor) : ColumnFieldLayout(context, cloudApplication, definition,
                                cloudApplication.viewModel, metricsId, container, actionsContext) {
    init {
        setPadding(0, 0, 0, 0)
    }

    @SuppressLint("ViewConstructor")
    class FooterElementRow(context: Context, cloudApplication: CloudApplication, appField: LayoutRow, metricsId: Metrics.MetricsId,
                           container: FullScreenWebControl, actionsContext: ActionExecutor) : WeightedRowFieldLayout(context, cloudApplication, appField,
            cloudApplication.viewModel, metricsId, container, actionsContext) {

        @Override
        override fun onBecameVisible() {
            // The callback is created before the layout pass and run at the very end, so it spans
            // both the layout and the background updates.
            val callback = createMetricsCallback()
            // layoutCells may change leftEdgeCell, so the old value is kept here and compared
            // afterwards to find a cell that lost the edge position.
            var previouslySetLeftCell: FooterButtonElement? = leftEdgeCell as FooterButtonElement?
            super.layoutCells(false)
            val currentLeftEdgeCell = leftEdgeCell as FooterButtonElement?
            // If we have a previous edge cell AND it's not the same as the current edge cell,
            // we need to reset the background to "OTHERS" mode.
            if (previouslySetLeftCell != null && previouslySetLeftCell != currentLeftEdgeCell) {
                // The former edge cell gets the "others" drawable, in its button variant only when
                // its child button area is visible.
                val buttonArea = previouslySetLeftCell.childButton
                previouslySetLeftCell.setBackgroundResource(if (buttonArea != null && buttonArea
                                .isVisible()) R.drawable.footer_element_background_button_others else R.drawable.footer_element_background_others)
            } else {
                // Otherwise update the current edge cell, as its button area
                // may have appeared or disappeared.
                if (currentLeftEdgeCell != null) {
                    // Same visibility check as above, but with the "first" drawables; this branch
                    // also runs when there was no previous edge cell.
                    val buttonArea = currentLeftEdgeCell.childButton
                    currentLeftEdgeCell.setBackgroundResource(if (buttonArea != null && buttonArea
                                    .isVisible()) R.drawable.footer_element_background_button_first
                    else R.drawable.footer_element_background_first)
                }
            }
            runCallback(callback)
        }
    }

    @SuppressLint("ViewConstructor")
    class FooterButtonElement(context: Context, cloudApplication: CloudApplication, appField: RowControl, container: FullScreenWebControl,
                              metricsId: Metrics.MetricsId, actionsContext: ActionExecutor) : RowFieldLayout(context, cloudApplication,
            appField, cloudApplication.viewModel, metricsId, container, actionsContext) {
        /**
         * Set by createCellParams when a ButtonAreaField cell is added; while it stays null,
         * touches reach the child views normally.
         */
        var childButton: ButtonAreaField? = null
            private set
        /**
         * Clears the background of the child button's area and gives this element
         * the button background instead.
         */
        private fun clearButtonArea() = childButton?.buttonArea?.let {
            // Runs only when both the child button and its button area exist; otherwise the let
            // yields null and no background changes.
            it.background = null
            setBackgroundResource(R.drawable.footer_element_background_button_others)
        }

        @Override
        override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
            // While a child button is attached, this element takes all touches.
            return childButton != null || super.onInterceptTouchEvent(ev)
        }

        override fun onBecameVisible() {
            super.onBecameVisible()
            // Forward clicks on the whole element to a full width child button.
            childButton?.let {
                // The forwarding listener is attached at most once. Any click listener is cleared
                // when the button stops being full width, so repeated visibility passes neither
                // stack listeners nor leave a stale one.
                if (it.isFullWidth() && !hasOnClickListeners()) {
                    setOnClickListener(ChildButtonClickListener(it))
                } else if (!it.isFullWidth() && hasOnClickListeners()){
                    setOnClickListener(null)
                }
            }
        }

        /**
         * Called once per cell. A ButtonAreaField cell loses its margins and becomes childButton,
         * while any other cell makes this element use the plain "others" background.
         */
        override fun createCellParams(view: View): ViewGroup.LayoutParams {
            val params = super.createCellParams(view) as ViewGroup.MarginLayoutParams
            if (view is ButtonAreaField) {
                // Overrule the margins.
                params.setMargins(0, 0, 0, 0)
                childButton = view
                view.setCallback {
                    clearButtonArea()
                }

            } else {
                // A normal "other" item.
                setBackgroundResource(R.drawable.footer_element_background_others)
            }
            return params
        }

        /**
         * Routes a click on the element through the button area's own callOnClick, so both paths
         * run the same click handling.
         */
        private class ChildButtonClickListener(private val button: ButtonAreaField) : View.OnClickListener {
            override fun onClick(v: View) {
                button.buttonArea.callOnClick()
            }
            }
        }
    }
