/*
 * Shows a share label with a share icon button that sits either beside the text or below it. Which
 * side it uses depends on whether the scale is below 1. initializeControl inflates the layout,
 * gives both buttons the same icon and click handler, and makes the whole field forward clicks to
 * whichever button is current. Switching side means swapping visibility between the two buttons
 * and updating `button`, which always holds the current one. The text container's side margins are
 * saved on the move below and restored on the move right.
 */
package com.prilavik.one.views

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.controls.FieldElement
import com.prilavik.one.imagetools.DefaultImageDrawable
import com.prilavik.one.imagetools.ImageUtils
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.mytemobile.R
import kotlinx.coroutines.launch

@SuppressLint("ViewConstructor")
class AppShareField(
    context: Context,
    cloudApplication: CloudApplication,
    shareAction: FieldElement,
    viewModel: ViewModel?,
    metricsId: Metrics.MetricsId,
    private val actionsContext: ActionExecutor
) : AppFieldLayout<FieldElement>(context, cloudApplication, shareAction, viewModel, metricsId),
    FullWidthField {

    private lateinit var textView: TextView
    private lateinit var button: ImageButton
    /**
     * Side margins of the text container, captured by moveButtonBelow and put back by
     * moveButtonToRight; they stay 0 until the first move below.
     */
    private var savedRightMargin = 0
    private var savedLeftMargin = 0
    /**
     * Last scale seen by onScaleChanged, starting at 1. It is updated even before inflation, so a
     * scale below 1 received early makes initializeControl start in the below layout.
     */
    private var scale: Float = 1f

    /**
     * Sets the share icon at the default action icon size when the drawable resolves, and wires
     * the click to run this field's action in a launched coroutine. Returns the button so the
     * caller can keep it as current.
     */
    private fun initializeShareButton(id: Int) = findViewById<ImageButton>(id).apply {
        DefaultImageDrawable.fromResourceId(R.drawable.ic_prilavik_share2)?.let {
            it.setIntrinsicSize(ImageUtils.defaultActionIconSize, ImageUtils.defaultActionIconSize)
            setImageDrawable(it)
        }

        setOnClickListener {
            launch {
                actionsContext.executeAction(oneControl, viewModel)
            }
        }
    }

    /**
     * Hides the current button and makes the right-hand one current and visible. Restores the side
     * margins that moveButtonBelow saved on the text container.
     */
    private fun moveButtonToRight() {
        button.visibility = View.GONE
        button = findViewById(R.id.share_button_right)
        button.visibility = View.VISIBLE
        val shareTextContainer = findViewById<View>(R.id.share_text_container)
        val marginLayoutParams = shareTextContainer.layoutParams as ViewGroup.MarginLayoutParams
        marginLayoutParams.rightMargin = savedRightMargin
        marginLayoutParams.leftMargin = savedLeftMargin
        shareTextContainer.layoutParams = marginLayoutParams
    }

    /**
     * Mirror of moveButtonToRight: the button below takes over. The text container's side margins
     * are saved first and then zeroed, so moveButtonToRight can restore them.
     */
    private fun moveButtonBelow() {
        button.visibility = View.GONE
        button = findViewById(R.id.share_button_below)
        button.visibility = View.VISIBLE
        val shareTextContainer = findViewById<View>(R.id.share_text_container)
        val marginLayoutParams = shareTextContainer.layoutParams as ViewGroup.MarginLayoutParams
        savedRightMargin = marginLayoutParams.rightMargin
        savedLeftMargin = marginLayoutParams.leftMargin
        marginLayoutParams.rightMargin = 0
        marginLayoutParams.leftMargin = 0
        shareTextContainer.layoutParams = marginLayoutParams
    }

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        // Forwarded only when isInitialized() returns true, because `button` is lateinit and
        // reading it unset throws.
        if (isInitialized()) {
            button.isPressed = pressed
        }
    }


    override fun onScaleChanged(scale: Float) {
        super.onScaleChanged(scale)
        // Moves only when the scale crosses to or from exactly 1. For example, 1 to 0.8 moves the
        // button below and 0.8 to 1 moves it right, but 0.8 to 0.6 does nothing. Skipping repeat
        // moves also keeps moveButtonBelow from running twice, which would overwrite the saved
        // margins with the zeros it set.
        if (isInitialized() && scale != this.scale && (scale == 1.0f || this.scale == 1.0f)) {
            if (scale < 1) {
                moveButtonBelow()
            } else {
                moveButtonToRight()
            }
        }
        // Recorded whether or not the field is initialized, so initializeControl can pick the
        // starting layout.
        this.scale = scale
    }

    override fun initializeControl() {
        inflate(context, R.layout.app_share_field, this)
        textView = findViewById(R.id.share_text)
        // The below button gets the same icon and listener, but its return value is dropped. The
        // right-hand button becomes current, so later moves only swap which one is visible.
        initializeShareButton(R.id.share_button_below)
        button = initializeShareButton(R.id.share_button_right)
        // A click anywhere on the field goes through the current button, so the action starts from
        // one place.
        setOnClickListener {
            button.performClick()
        }
        // Applies a scale below 1 that arrived before inflation; at 1 or above nothing is moved.
        if (scale < 1) {
            moveButtonBelow()
        }
    }

    /**
     * The title is re-resolved against the view model each time the field becomes visible. The
     * metrics callback is created before the update and run after it.
     */
    override fun onBecameVisible() {
        val metricsUpdateCallback = createMetricsCallback()
        val labelText = viewModel.resolveBindings(oneControl.getTitle())
        textView.text = labelText
        runCallback(metricsUpdateCallback)
    }
}
