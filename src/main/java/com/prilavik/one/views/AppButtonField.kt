/*
 * Builds a tappable button row for a form field in one of two modes, chosen by the component's
 * type: a photo picker that shows a scaled preview and stores the chosen picture in the view model
 * as Base64 JPEG text, or an action button that runs its component through the ActionExecutor.
 * initializeControl must run first, since it inflates the layout and assigns the lateinit views
 * that onBecameVisible, getButtonText and the style helpers read. onBecameVisible then refreshes
 * the label and enabled state each time the view appears. The action icon is either set at once
 * or, for a URL binding, loaded in a coroutine, and in that case the style tint is not applied to
 * it.
 */
package com.prilavik.one.views

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.ViewDebug
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.androidext.tintCompoundDrawablesRelative
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.controls.BaseComponent
import com.prilavik.one.controls.FieldComponent
import com.prilavik.one.controls.PhotoSelectAction
import com.prilavik.one.dimens.LayoutDimens
import com.prilavik.one.imagetools.DefaultImageDrawable
import com.prilavik.one.imagetools.ImageLoader
import com.prilavik.one.imagetools.ImageUtils
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.mytemobile.R
import com.prilavik.one.utils.AppUtils
import kotlinx.coroutines.launch
import java.io.ByteArrayOutputStream

/**
 * The lint check for the standard view constructors is suppressed because this view takes extra
 * collaborators and is built in code.
 */
@SuppressLint("ViewConstructor")
open class AppButtonField(context: Context,
                              cloudApplication: CloudApplication,
                              oneControl: BaseComponent<*>,
                              viewModel: ViewModel?,
                              metricsId: Metrics.MetricsId,
                              // Note, container is only needed for photo buttons.
                              private val container: AppContainer?,
                              private val actionsContext: ActionExecutor) :
    AppFieldLayout<BaseComponent<*>>(context, cloudApplication, oneControl, viewModel, metricsId),
    ButtonAreaField {
    /**
     * Each cast yields null on a type mismatch; initializeControl treats a non-null photoSelect as
     * picture mode, and otherwise needs action, logging and returning early if it is null.
     */
    private val action = oneControl as? FieldComponent<*>
    private val photoSelect = oneControl as? PhotoSelectAction
    private lateinit var buttonText: TextView
    private lateinit var actionIcon: TextView
    private lateinit var imagePreview: ViewGroup
    /**
     * Assigned in initializeControl after the icon setup, so any read before then throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var buttonArea: RelativeLayout

    // The supplied container is only needed for photo buttons. Thus, if container is null, photos won't be taken.
    override fun initializeControl() {
        // Determines whether the picture button functionality is needed.
        val isPictureButton = photoSelect != null

        // The two layouts must both provide the button, icon and text ids looked up below; only
        // the photo layout has the preview and progress views.
        val inflateLayout: Int = if (isPictureButton) {
            R.layout.app_photo_button_field
        } else {
            R.layout.app_button_field
        }
        inflate(context, inflateLayout, this)

        // Needed for photo button.
        if (isPictureButton) {
            orientation = VERTICAL
        }

        buttonText = findViewById(R.id.app_button_text)
        actionIcon = findViewById(R.id.app_button_icon)

        // Whether the icon may be tinted with the button style; not while it is still loaded asynchronously.
        var allowInit = true

        if (isPictureButton) {
            if (container == null) {
                AppLogger.logInfo("Need to supply an AppFieldContainer when initializing AppButtonField as a PictureChooser.")
            } else {
                // A null bitmap hides both the preview area and its spinner; a real bitmap goes
                // through setImageBitmap, which also writes it into the view model.
                container.loadBitmap(this) { bitmap ->
                    if (bitmap == null) {
                        imagePreview.visibility = View.GONE
                        findViewById<View>(R.id.preview_progress).visibility = View.GONE
                    } else {
                        setImageBitmap(bitmap)
                    }

                }
            }
            val iconDrawable = DefaultImageDrawable.
            fromResourceId(R.drawable.ic_prilavik_camera)
            // A missing camera drawable is only logged; the icon view stays visible but empty.
            if (iconDrawable == null) {
                AppLogger.logInfo("Error loading camera icon.")
            } else {
                ImageUtils.setDrawableIcon(iconDrawable, actionIcon)
            }
            // In the case of a photo select button we always show the camera icon.
            actionIcon.visibility = View.VISIBLE
            imagePreview = findViewById(R.id.image_preview)
        } else {
            if (action == null) {
                AppLogger.logInfo("Somehow OneControl is neither Action nor PhotoSelect.")
                return
            }
            val dataBinding = action.getDataBinding()
            if (dataBinding != null && dataBinding.isVisible) {
                actionIcon.visibility = View.VISIBLE

                // A null drawable means the image is not available locally and must be fetched
                // from the binding's resolved URL; the tint is skipped even when no URL resolves.
                val drawable = ImageUtils.createDrawable(dataBinding)
                if (drawable == null) {
                    allowInit = false
                    dataBinding.resolveUrl(viewModel)?.let { url ->
                        launch {
                            val iconDrawable =
                                ImageLoader.loadImageForView(this@AppButtonField,
                                    url, width = ImageUtils.defaultActionIconSize, height = ImageUtils.defaultActionIconSize)
                            if (iconDrawable != null) {
                                ImageUtils.setDrawableIcon(iconDrawable, actionIcon)
                            }
                        }
                    }
                } else {
                    ImageUtils.setDrawableIcon(drawable, actionIcon)
                }
            }
        }

        buttonArea = findViewById(R.id.app_button)

        // Style the button.
        var isDefaultStyle = true
        // The style comes from whichever component is present; a null style or any value other
        // than Filled or Borderless leaves isDefaultStyle true, so the outlined look is applied
        // below.
        val style = action?.getPresetStyle() ?: photoSelect?.presetStyle
        style?.let {
            when (it) {
                FieldComponent.PresetStyle.Filled -> {
                    applyButtonStyle(
                        R.drawable.button_filled_background, R.color
                        .button_filled_font,
                        allowInit)
                    isDefaultStyle = false
                }
                FieldComponent.PresetStyle.Borderless -> {
                    applyButtonStyle(R.drawable.button_borderless_background, R.color
                        .button_borderless_font, allowInit)
                    isDefaultStyle = false
                }
                else -> {
                }
            }
        }
        if (isDefaultStyle) {
            applyButtonStyle(R.drawable.button_outlined_background, R.color
                .button_outlined_font,
                allowInit)
        }

        // Handle alignments.
        val alignment = action?.getAlignment() ?: photoSelect?.alignment
        // With no alignment, the gravity and text alignment from the inflated layout are kept.
        alignment?.let { applyAlignment(it) }

        // Start button specific code.
        if (isPictureButton) {
            // Set the click listener.
            buttonArea.setOnClickListener {
                // requestImage receives the hosting Activity, taken by casting context, plus the
                // current button label; its callback reveals the preview area, clears the old
                // image and shows the spinner.
                val activity = context as Activity
                // Select the image.
                if (container != null) {
                    container.requestImage(activity,
                        this@AppButtonField.text.toString()) {
                        imagePreview.visibility = View.VISIBLE

                        // Clear the previous preview image.
                        findViewById<ImageView>(R.id.preview).setImageBitmap(null)

                        findViewById<View>(R.id.preview_progress).visibility = View.VISIBLE
                    }

                }
            }
        } else if (action != null) {
            buttonArea.setOnClickListener {
                // The click runs the action only when isFullWidth() holds, the same condition that
                // onBecameVisible uses to enable the button.
                if (isFullWidth()) {
                    launch {
                        actionsContext.executeAction(action, viewModel)
                    }
                }
            }
        }
    }

    override fun onBecameVisible() {
        // The metrics tracker is created before the refresh and run after it, so it brackets the
        // label and state update.
        val callbackTracker = createMetricsCallback()
        buttonText.text = getButtonText()
        // The icon, text and touch area are enabled together, and only when the field is full
        // width and its enabled expression is true.
        val isEnabled = isFullWidth() && isAccessible
        actionIcon.isEnabled = isEnabled
        buttonText.isEnabled = isEnabled
        buttonArea.isEnabled = isEnabled
        runCallback(callbackTracker)
    }

    private fun setImageBitmap(bitmap: Bitmap) {
        // Scaled bitmap into an image buffer, and hence set the preview image.
        val bitmapResult: String?
        val stream = ByteArrayOutputStream()
        // JPEG at quality 100; the same bytes feed both the Base64 string (flag 0 is
        // Base64.DEFAULT) and the decoded preview.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        val byteArray = stream.toByteArray()
        bitmapResult = Base64.encodeToString(byteArray, 0)

        val preview = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
        // The width is fixed at 600 and the height keeps the aspect ratio with integer math, e.g.
        // 1200x900 gives 600 x 600*900/1200 = 450.
        val scaledPreview = Bitmap.createScaledBitmap(preview, 600, (600) *
            preview.height / preview.width, false)
        // Relies on the first child of the preview container being the ImageView.
        val pickerPreview =
            imagePreview.getChildAt(0) as ImageView
        findViewById<View>(R.id.preview_progress).visibility = View.GONE
        pickerPreview.setImageBitmap(scaledPreview)
        pickerPreview.setOnClickListener(RotateOnClickListener())

        // Stores the Base64 text under the component's picture binding, so the form value is the
        // full-quality image, not the scaled preview.
        viewModel.fillField(photoSelect?.picture, bitmapResult)
    }

    /**
     * Any other alignment value leaves the current gravity and text alignment untouched.
     */
    private fun applyAlignment(alignment: BaseComponent.Alignment) {
        when (alignment) {
            BaseComponent.Alignment.Left -> {
                buttonArea.gravity = Gravity.START
                buttonText.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
            }
            BaseComponent.Alignment.Right -> {
                buttonArea.gravity = Gravity.END
                buttonText.textAlignment = View.TEXT_ALIGNMENT_TEXT_END
            }
            BaseComponent.Alignment.Center -> {
                buttonArea.gravity = Gravity.CENTER
                buttonText.textAlignment = View.TEXT_ALIGNMENT_CENTER
            }
            else -> {
            }
        }
    }

    private fun applyButtonStyle(backgroundId: Int, fontColorId: Int,
                                 allowIconColorInit: Boolean) {
        buttonArea.setBackgroundResource(backgroundId)
        // One color state list drives both the text and the icon tint, so both follow the enabled
        // and pressed states; the tint is skipped while the icon loads asynchronously.
        ContextCompat.getColorStateList(context, fontColorId)
            .let { it ->
            buttonText.setTextColor(it)
            if (allowIconColorInit) {
                actionIcon.tintCompoundDrawablesRelative(it)
            }
        }
    }

    /**
     * Evaluates action.getLabel(), or the photo component's enabled expression, against the
     * application and view model; the result gates enabling in onBecameVisible.
     */
    private val isAccessible: Boolean
        get() = AppUtils.isExpressionTrue(action?.getLabel() ?: photoSelect?.enabled,
            cloudApplication, viewModel)

    /**
     * Besides returning the resolved title, this adjusts the icon's right margin: an empty or null
     * title gives 0, so a lone icon is not padded, while any text gives
     * LayoutDimens.getButtonIconSpace().
     */
    open fun getButtonText(): String? {
        val actionTitle = if (photoSelect != null) {
            photoSelect.label
        } else {
            action?.getTitle()
        }
        val result = viewModel.resolveBindings(actionTitle)
        val buildParams = actionIcon.layoutParams as ViewGroup.MarginLayoutParams
        // If the result is null or empty then we shouldn't pad the icon to the right.
        val bound =
            if (result.isNullOrEmpty()) 0 else LayoutDimens.getButtonIconSpace()

        // Layout params are reassigned only on change, because setting them requests a new layout
        // on every visibility refresh.
        if (bound != buildParams.rightMargin) {
            // Change the value of the right margin and set the layout.
            buildParams.rightMargin = bound
            actionIcon.layoutParams = buildParams
        }

        return result
    }

    /**
     * Exposed to the view debugging tools; a null text is reported as an empty string.
     */
    @get:ViewDebug.CapturedViewProperty
    val text: CharSequence
        get() = buttonText.text ?: ""

    /**
     * RotateOnClickListener, used to rotate the image view.
     */
    private class RotateOnClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            val view = v as ImageView
            // Cycles 0, 90, 180, 270 and back to 0; any other angle, such as 45, snaps to 0.
            val rotation = when (view.rotation.toInt()) {
                0 -> 90
                90 -> 180
                180 -> 270
                else -> 0
            }
            view.rotation = rotation.toFloat()
        }
    }
}
