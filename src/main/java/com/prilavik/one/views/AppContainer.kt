/*
 * Defines what a screen container provides to its fields: image requests, attaching field layouts,
 * loading bitmaps and sizing full-screen web controls. The companion's applyFullScreenLayout waits
 * for one layout pass on the root view. It then adds up the vertical space already used: the
 * root's bottom margin, the root's visible siblings, an optional extra height, and the controls
 * placed before the first full-screen web field. It gives that web field whatever is left of
 * availableHeight.
 */
package com.prilavik.one.views

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.view.iterator
import com.prilavik.one.common.imagepicker.CanRequestImages

interface AppContainer : CanRequestImages {

    /**
     * Viewport height used for full-screen web controls.
     * A value of 0 or less skips the full-screen layout.
     */
    val availableHeight: Int

    fun attachFieldLayout(fieldLayout: AppFieldLayout<*>)
    fun loadBitmap(field: AppButtonField, callback: (Bitmap?) -> Unit)
    fun handleFullScreenWebControl(
        rootView: ViewGroup,
        controlContainer: ViewGroup,
        extraHeight: (() -> Int?)? = null
    )

    companion object FullScreenDelegate {
        fun applyFullScreenLayout(
            container: AppContainer,
            rootView: ViewGroup,
            controlContainer: ViewGroup,
            extraHeight: (() -> Int?)?
        ) {
            // The listener removes itself first, so it runs only once, after layout has produced
            // measured heights.
            rootView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val rootHeight = container.availableHeight
                    if (rootHeight <= 0) return
                    // The root's layout params must be MarginLayoutParams, or this cast throws.
                    val containerLayoutParams = rootView.layoutParams as ViewGroup.MarginLayoutParams
                    // Start with the container's bottom margin
                    var heightTaken = containerLayoutParams.bottomMargin
                    // Siblings are counted only when the root differs from the control container,
                    // skipping GONE siblings.
                    if (rootView != controlContainer) {
                        // The root's parent must be a ViewGroup; its other visible children count
                        // with their measured height plus both margins.
                        val parent = rootView.parent as ViewGroup
                        for (i in 0 until parent.childCount) {
                            val child = parent.getChildAt(i)
                            if (child != rootView && child.visibility != View.GONE) {
                                heightTaken += child.measuredHeight
                                val margin = child.layoutParams as ViewGroup.MarginLayoutParams
                                heightTaken += margin.topMargin + margin.bottomMargin
                            }
                        }
                    }
                    // A missing lambda, or one that returns null, adds nothing.
                    heightTaken += extraHeight?.invoke() ?: 0
                    for (child in controlContainer.iterator()) {
                        // Only the first full-screen web field is resized, and children after it
                        // are never measured.
                        if (child is AppWebViewField && child.oneControl.isFullScreen) {
                            val layoutParams = child.layoutParams as ViewGroup.MarginLayoutParams
                            val control = layoutParams.bottomMargin + layoutParams.topMargin
                            // Example: rootHeight 2000, heightTaken 600, field margins 40 gives
                            // 1360; if heightTaken exceeds rootHeight, the result is clamped to 0.
                            val newHeight = Math.max(rootHeight - heightTaken - control, 0)
                            // Assigning layoutParams requests a new layout, so it is skipped when
                            // the height is already correct.
                            if (newHeight != layoutParams.height) {
                                layoutParams.height = newHeight
                                child.layoutParams = layoutParams
                            }
                            break
                        }
                        if (child.visibility != View.GONE) {
                            heightTaken += child.measuredHeight
                            val margin = child.layoutParams as ViewGroup.MarginLayoutParams
                            // Negative margins count as 0 here, unlike in the sibling loop above.
                            heightTaken += Math.max(margin.topMargin, 0) + Math.max(margin.bottomMargin, 0)
                        }
                    }
                }
            })
        }

        // Always MATCH_PARENT; the container argument is not used.
        fun defaultHeight(container: AppContainer): Int = ViewGroup.LayoutParams.MATCH_PARENT

    }

}
