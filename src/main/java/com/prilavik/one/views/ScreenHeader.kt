/*
 * Builds a Toolbar-based screen header whose RelativeLayout child holds a title and up to four
 * buttons: back, close, context action and optional action. The constructor reads the styled
 * attributes and creates the back and close buttons first, so their ids exist. It then places the
 * title between them with RelativeLayout rules; the title is a custom view named in the
 * attributes, or else an inflated TextView. Public setters later add or reuse action buttons
 * through getOrCreateButton. New buttons all go through createHeaderButton, where position rules,
 * padding and icon size are applied. Pixel sizes live in the companion, are loaded once and are
 * shared by every header instance.
 */
package com.prilavik.one.views

import com.prilavik.one.logging.AppLogger
import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.prilavik.one.R.styleable
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.controls.ImageControl
import com.prilavik.one.imagetools.DefaultImageDrawable
import com.prilavik.one.imagetools.ImageUtils
import com.prilavik.one.mytemobile.R
import com.prilavik.one.utils.StringUtils
import java.lang.reflect.Constructor
import java.util.LinkedHashMap

/**
 * A header widget suitable for top-of-screen display. The header has a close button (which
 * sets a result on the parent activity and finishes it), an optional back button (which will
 * trigger "OnBackPressed" in the parent activity), a title and action buttons.
 */
class ScreenHeader @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = R.attr.toolbarStyle
) :
        Toolbar(context, attrs, defStyleAttr) {
    /**
     * Holds the title and every header button; RelativeLayout rules keyed on button ids position
     * them relative to each other.
     */
    private val container: RelativeLayout
    /**
     * Either the custom view named in the attributes or the inflated TextView title.
     */
    private val titleView: View
    /**
     * Null until a back button is created, either in the constructor or by setBackVisible(true);
     * hiding it keeps the view and only sets it to GONE.
     */
    private var backButtonView: View? = null
    /**
     * Kept so that later setContextAction* calls reuse or replace this same button instead of
     * adding another one.
     */
    private var contextActionView: View? = null
    private var optionalActionView: View? = null
    /**
     * Read from the attributes before any button is built, because createHeaderButton uses it to
     * decide whether the context action sits left of the close button or at the parent end.
     */
    private var closeButtonVisible: Boolean = true
    private var endOffset: Int = 0

    init {
        // Fills the shared pixel sizes before the padding below and the button builders read them.
        loadDimensions()

        isFocusable = true
        isFocusableInTouchMode = true

        // Drops Toolbar's default start and end content insets so the container can span the full
        // width.
        setContentInsetsRelative(0, 0)

        setBackgroundColor(Color.WHITE)

        container = RelativeLayout(context).apply {
            this@ScreenHeader.addView(this)
        }

        val theme = context.theme
        var backButton = false
        // The typed array is recycled in the finally block even when creating the custom view
        // throws.
        val typedArray = theme.obtainStyledAttributes(attrs, styleable.ScreenHeader, 0, 0)
        var titleText: CharSequence? = null
        var childView: View? = null
        try {
            // Indices within styleable.ScreenHeader
            backButton = typedArray.getBoolean(6, false)
            titleText = typedArray.getText(0)
            closeButtonVisible = typedArray.getBoolean(7, true)

            // This attribute names a View class; createCustomView resolves it, and a null result
            // falls through to the default TextView title.
            val className = typedArray.getString(1)
            if (className != null) {
                childView = createCustomView(context, attrs, className)
                if (childView != null) {
                    // Lay out the custom title view
                    val params = RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    // Each margin below uses its attribute when present and the matching
                    // header_title_margin dimension otherwise.
                    params.addRule(RelativeLayout.CENTER_VERTICAL)

                    params.topMargin = typedArray.getDimensionPixelOffset(
                            5,
                            childView.resources.getDimensionPixelSize(R.dimen.header_title_margin_top)
                    )
                    params.bottomMargin = typedArray.getDimensionPixelOffset(
                            2,
                            childView.resources.getDimensionPixelSize(R.dimen.header_title_margin_bottom)
                    )
                    params.marginStart = typedArray.getDimensionPixelOffset(
                            4,
                            childView.resources.getDimensionPixelSize(R.dimen.header_title_margin_start)
                    )
                    params.marginEnd = typedArray.getDimensionPixelOffset(
                            3,
                            childView.resources.getDimensionPixelSize(R.dimen.header_title_margin_end)
                    )
                    childView.layoutParams = params
                }
            }
        } finally {
            typedArray.recycle()
        }

        // A custom title gets no vertical container padding because its own top and bottom margins
        // set the spacing; the default TextView title gets headerPadding above and below.
        val padding =
                if (childView == null) {
                    headerPadding
                } else {
                    0
                }
        // Start padding grows by noBackButtonOffset when there is no back button; for example,
        // with headerPadding 16 and offset 8, the title starts 24px in without a back button and
        // 16px in with one.
        container.setPaddingRelative(
                headerPadding + (if (backButton) 0 else noBackButtonOffset),
                padding,
                headerPadding + endOffset,
                padding
        )

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        var backButtonCtrl: View?
        var closeButtonCtrl: View? = null

        // In the layout editor preview (isInEditMode) the else branch builds icons with
        // VectorDrawableCompat and attaches no click listeners.
        if (!isInEditMode) {
            // A context that is not an Activity gives null here: the back button then gets no
            // listener and the close listener does nothing on tap.
            val activity = context as? Activity
            backButtonCtrl =
                    if (backButton) {
                        createBackButton(theme, inflater, activity)
                    } else {
                        null
                    }
            // The close button is built before the title so that its id exists when the title's
            // LEFT_OF rule refers to it.
            if (closeButtonVisible) {
                closeButtonCtrl =
                        createHeaderButton(
                                inflater,
                                DefaultImageDrawable.fromResourceId(R.drawable.ic_prilavik_cancel),
                                null,
                                null,
                                null,
                                CloseClickListener(activity),
                                R.id.header_close_button
                        )
            }
        } else {
            backButtonCtrl = if (backButton) createBackButton(theme, inflater, null) else null
            if (closeButtonVisible) {
                closeButtonCtrl =
                        createHeaderButton(
                                inflater,
                                VectorDrawableCompat.create(
                                        resources,
                                        R.drawable.ic_prilavik_cancel,
                                        theme
                                ),
                                null,
                                null,
                                null,
                                null,
                                R.id.header_close_button
                        )
            }
        }

        // Inflating with the container as parent (without attaching) gives the TextView
        // RelativeLayout params, which the cast below relies on.
        if (childView == null) {
            // If we have no view we still create a TextView title
            val textView = inflater.inflate(R.layout.header_title, container, false) as TextView
            childView = textView
            textView.text = titleText
        }
        titleView = childView

        // The title sits right of the back button or at the parent start, and left of the close
        // button or at the parent end, so it fills the space between them.
        val params = childView.layoutParams as RelativeLayout.LayoutParams
        if (backButtonCtrl != null) {
            backButtonView = backButtonCtrl
            params.addRule(RelativeLayout.RIGHT_OF, backButtonCtrl.id)
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_START)
        }
        if (closeButtonCtrl != null) {
            params.addRule(RelativeLayout.LEFT_OF, closeButtonCtrl.id)
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_END)
        }
        container.addView(childView, params)
    }

    /**
     * Shows [icon] on the close button and runs [listener] when it is tapped.
     */
    fun setCloseListener(icon: Drawable?, listener: View.OnClickListener) {
        // Does nothing when the close button was hidden through the attributes, since then no view
        // with that id exists.
        findViewById<ImageButton>(R.id.header_close_button)?.apply {
            setImageDrawable(icon)
            setOnClickListener(listener)
        }
    }

    /**
     * Inflates a button into the container, positions it by its id and sets padding, icon size,
     * id, listener and content. The id decides the position: close goes at the parent end and back
     * at the parent start. The context action goes left of close, or at the end when close is
     * hidden, and the optional action goes left of the context action. A non-null text picks the
     * text-button layout; otherwise the icon layout is used.
     */
    private fun createHeaderButton(
            inflater: LayoutInflater,
            iconDrawable: Drawable?,
            imageControl: ImageControl?,
            text: String?,
            viewModel: ViewModel?,
            clickListener: View.OnClickListener?,
            buttonId: Int
    ): View {
        val buttonLayoutId = if (text == null) R.layout.header_button else R.layout.header_text_button
        val view = inflater.inflate(buttonLayoutId, container, false)
        val params = view.layoutParams as RelativeLayout.LayoutParams
        val padding: Int
        // Outside edit mode the close icon must be a DefaultImageDrawable, since it is cast so it
        // can be sized to closeIconSize.
        if (buttonId == R.id.header_close_button) {
            view.setBackgroundResource(R.drawable.button_round_background_inset)
            padding = closeButtonPadding
            params.addRule(RelativeLayout.ALIGN_PARENT_END)
            if (!isInEditMode) {
                (iconDrawable as DefaultImageDrawable).setIntrinsicSize(
                        closeIconSize,
                        closeIconSize
                )
            }
        } else {
            padding = buttonPadding
            when (buttonId) {
                R.id.header_back_button -> params.addRule(RelativeLayout.ALIGN_PARENT_START)
                R.id.header_context_action
                ->
                    if (closeButtonVisible) {
                        params.addRule(RelativeLayout.LEFT_OF, R.id.header_close_button)
                    } else {
                        params.addRule(RelativeLayout.ALIGN_PARENT_END)
                    }
                R.id.header_optional_action -> params.addRule(RelativeLayout.LEFT_OF, R.id.header_context_action)
            }
            // Only DefaultImageDrawable icons are resized; other drawables keep their own size.
            if (iconDrawable is DefaultImageDrawable) {
                iconDrawable.setIntrinsicSize(buttonIconSize, buttonIconSize)
            }
        }

        view.setPaddingRelative(padding, padding, padding, padding)
        // The id must be set here because the title's and other buttons' RelativeLayout rules find
        // this view by it.
        view.id = buttonId
        view.setOnClickListener(clickListener)

        // The first of icon, view model and text that is present decides the content; the image
        // from imageControl is loaded only when a view model is given.
        if (iconDrawable != null) {
            (view as ImageButton).setImageDrawable(iconDrawable)
        } else if (viewModel != null) {
            // Load image from ImageControl
            ImageUtils.showImageControl(imageControl, (view as ImageButton), viewModel)
        } else if (text != null) {
            (view as Button).text = text
        }

        container.addView(view, params)
        return view
    }

    /**
     * Reuses an existing button by swapping only its icon or image and its listener; its text and
     * position stay as they were. A text button given an icon or image is replaced by a new icon
     * button. Creating a new button requires an Activity context.
     */
    private fun getOrCreateButton(
            existingView: View?, id: Int,
            iconDrawable: Drawable?,
            imageControl: ImageControl?,
            text: String?,
            listener: View.OnClickListener?,
            viewModel: ViewModel?
    ): View {
        // A new button is built when none exists, or when the existing one is not an ImageButton
        // but an icon or view-model image is requested. For example, a context action first set by
        // setContextActionLabel and then by setContextAction is removed and replaced.
        if (existingView == null || (existingView !is ImageButton && (iconDrawable != null || viewModel != null))) {
            if (existingView != null) {
                container.removeView(existingView)
            }
            val inflater = (this.context as Activity).getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            return createHeaderButton(inflater, iconDrawable, imageControl, text, viewModel, listener, id)
        } else {
            // The icon is resized before it is set, to the same buttonIconSize that
            // createHeaderButton gives new non-close buttons.
            if (iconDrawable is DefaultImageDrawable) {
                iconDrawable.setIntrinsicSize(buttonIconSize, buttonIconSize)
            }

            if (iconDrawable != null) {
                // Set icon drawable
                (existingView as ImageButton).setImageDrawable(iconDrawable)
            } else if (viewModel != null) {
                // Set image for the icon from the image control
                ImageUtils.showImageControl(imageControl, (existingView as ImageButton), viewModel)
            }

            // The listener is replaced on every call, so only the latest one runs.
            existingView.setOnClickListener(listener)

            return existingView
        }
    }

    /**
     * Outside edit mode the back icon is a DefaultImageDrawable, so createHeaderButton resizes it
     * to buttonIconSize; without an Activity the button gets no click listener.
     */
    private fun createBackButton(theme: Resources.Theme, inflater: LayoutInflater, activity: Activity?): View {
        return createHeaderButton(
                inflater,
                if (isInEditMode) VectorDrawableCompat.create(resources, R.drawable.ic_prilavik_back, theme) else DefaultImageDrawable.fromResourceId(R.drawable.ic_prilavik_back),
                null,
                null,
                null,
                if (activity != null) BackClickListener(activity) else null,
                R.id.header_back_button
        )
    }

    /**
     * Reads the sizes only once per process because the flag and the values live in the companion;
     * every later header reuses the values taken from the first header's resources.
     */
    private fun loadDimensions() {
        if (!dimensionsLoaded) {
            headerPadding = resources.getDimensionPixelSize(R.dimen.header_padding)
            noBackButtonOffset =
                    resources.getDimensionPixelSize(R.dimen.header_no_back_button_offset)
            buttonPadding = resources.getDimensionPixelSize(R.dimen.header_button_padding)
            closeButtonPadding =
                    resources.getDimensionPixelSize(R.dimen.header_close_button_padding)
            closeIconSize = resources.getDimensionPixelSize(R.dimen.header_close_icon_size)
            buttonIconSize = resources.getDimensionPixelSize(R.dimen.header_button_icon_size)
            resources.getDimensionPixelSize(R.dimen.header_elevation)

            dimensionsLoaded = true
        }
    }

    /**
     * Only the end padding changes, to headerPadding plus endPadding; start, top and bottom keep
     * their current values.
     */
    fun setEndPadding(endPadding: Int) {
        container.setPaddingRelative(
                container.paddingStart,
                container.paddingTop,
                headerPadding + endPadding,
                container.paddingBottom
        )
    }

    private fun updateContextAction(
            iconDrawable: Drawable?,
            iconImageControl: ImageControl? = null,
            text: String? = null,
            clickListener: View.OnClickListener,
            viewModel: ViewModel? = null
    ) {
        contextActionView =
                getOrCreateButton(
                        contextActionView,
                        R.id.header_context_action,
                        iconDrawable,
                        iconImageControl,
                        text,
                        clickListener,
                        viewModel
                )
    }

    /**
     * Moves the title between the back button and the parent start and recomputes the container
     * padding to match; addRule with 0 removes that rule.
     */
    private fun updateTitleLayout(withBackButton: Boolean) {
        val params = titleView.layoutParams as RelativeLayout.LayoutParams
        if (withBackButton) {
            val backButtonView = backButtonView
            if (backButtonView != null) {
                params.addRule(RelativeLayout.RIGHT_OF, backButtonView.id)
            }
            // Removing ALIGN_PARENT_START lets the RIGHT_OF rule place the title.
            params.addRule(RelativeLayout.ALIGN_PARENT_START, 0)
        } else {
            params.addRule(RelativeLayout.RIGHT_OF, 0)
            params.addRule(RelativeLayout.ALIGN_PARENT_START)
        }
        // Reassigning the params makes the view lay out again with the changed rules.
        titleView.layoutParams = params

        // This uses the same start rule as the constructor, but top and bottom are always
        // headerPadding here, whatever kind of title is shown.
        val start = headerPadding + if (withBackButton) 0 else noBackButtonOffset
        val top = headerPadding
        val end = endOffset + headerPadding
        val bottom = headerPadding
        container.setPaddingRelative(start, top, end, bottom)
    }

    /**
     * Sets the Icon for the context action button on the header
     *
     * @param iconDrawable The drawable to use for the icon
     * @param listener     The event handler for the "clicked" event for the button
     */
    fun setContextAction(
            iconDrawable: Drawable?,
            listener: View.OnClickListener
    ) {
        updateContextAction(iconDrawable, null, null, listener)
    }

    /**
     * Sets the Icon for the context action button on the header using a ViewModel as context
     *
     * @param iconImageControl An ImageControl to extract the icon from
     * @param listener         The event handler for the "clicked" event for the button
     */
    fun setContextActionWithViewModel(
            iconImageControl: ImageControl?,
            listener: View.OnClickListener,
            viewModel: ViewModel
    ) {
        updateContextAction(null, iconImageControl, null, listener, viewModel)
    }

    /**
     * Sets a text for the context action button on the header
     *
     * @param label    The text to display on the button
     * @param listener The event handler for the "clicked" event for the button
     */
    fun setContextActionLabel(label: String, listener: View.OnClickListener) {
        updateContextAction(null, null, label, listener)
    }

    /**
     * Sets the Icon to use for the optional action button on the header
     *
     * @param iconDrawable The drawable to use for the icon
     * @param listener     The event handler for the "clicked" event for the button
     */
    fun setOptionalAction(
            iconDrawable: Drawable?,
            listener: View.OnClickListener
    ) {
        optionalActionView = getOrCreateButton(optionalActionView, R.id.header_optional_action, iconDrawable, null, null, listener, null)
    }

    /**
     * Sets whether the back button should be visible
     *
     * @param visible True if the back button should be visible; otherwise false
     */
    fun setBackVisible(visible: Boolean) {
        // Set whenever a button is created, shown or hidden, so the title and padding follow;
        // calling with false when there is no back button changes nothing.
        var toggleVisiblity = false
        if (visible) {
            if (backButtonView == null) {
                val theme = context.theme
                val inflater =
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                // Creating the button here needs an Activity context, both for this cast and for
                // the BackClickListener it attaches.
                backButtonView = createBackButton(theme, inflater, context as Activity)
                toggleVisiblity = true
            } else if (backButtonView != null) {
                backButtonView!!.visibility = View.VISIBLE
                toggleVisiblity = true
            }
        } else {
            if (backButtonView != null) {
                backButtonView!!.visibility = View.GONE
                toggleVisiblity = true
            }
        }

        if (toggleVisiblity) {
            updateTitleLayout(visible)
        }
    }

    /**
     * Gives the caller the title view itself, which is the way to change a custom title that
     * setHeaderTitle leaves alone.
     */
    fun updateTitle(updater: (titleView: View) -> Unit) {
        updater(titleView)
    }

    fun setLocalizedTitle(cloudApplication: CloudApplication, title: String?) {
        // The title is passed through the application view model's resolveBindings before it is
        // shown.
        setHeaderTitle(cloudApplication.viewModel.resolveBindings(title))
    }

    /**
     * Enables or disables the context action button
     */
    fun setContextActionEnabled(enabled: Boolean) {
        contextActionView?.isClickable = enabled
        contextActionView?.isEnabled = enabled

        // Only a text button changes colour: black when enabled and the faded text colour when
        // disabled; icon buttons only change their enabled and clickable state.
        if (contextActionView is Button) {
            val contextButton = contextActionView as? Button
            contextButton?.setTextColor(
                    if (enabled)
                        Color.BLACK
                    else
                        androidx.core.content.ContextCompat.getColor(context, R.color.prilavik_faded_text_color)
            )
        }
    }

    /**
     * Set an alternative listener for back button presses
     *
     * @param listener The listener to invoke when the back button is pressed
     */
    fun setCustomBackListener(listener: View.OnClickListener) {
        // Does nothing without a back button, and a back button created later by setBackVisible
        // gets the default listener, so call setBackVisible(true) first.
        if (backButtonView != null) {
            backButtonView!!.setOnClickListener(listener)
        }
    }

    /**
     * Updates the header title
     */
    fun setHeaderTitle(title: String?) {
        // Titles that are not a TextView are left unchanged.
        if (titleView is TextView) (titleView as? TextView)?.text = title
    }

    private class CloseClickListener(private val activity: Activity?) : View.OnClickListener {

        override fun onClick(view: View) {
            if (activity != null) {
                // The result code is the fixed value 1833; with a null activity a tap does
                // nothing.
                activity.setResult(1833)
                activity.finish()
            }
        }
    }

    private class BackClickListener(private val activity: Activity) : View.OnClickListener {

        override fun onClick(view: View) {
            activity.onBackPressed()
        }
    }

    companion object {
        /**
         * Shared by every ScreenHeader instance and filled once by loadDimensions.
         */
        private var headerPadding: Int = 0
        private var noBackButtonOffset: Int = 0
        private var buttonPadding: Int = 0

        private var closeButtonPadding: Int = 0

        private var closeIconSize: Int = 0
        private var buttonIconSize: Int = 0

        private var dimensionsLoaded: Boolean = false

        /**
         * Parameter types of the two-argument View constructor that custom title classes must
         * declare; the header passes its own context and attribute set to it.
         */
        private val viewConstructorArgs = arrayOf(Context::class.java, AttributeSet::class.java)
        /**
         * Per-thread cache from class name to constructor, so each name is looked up by reflection
         * only once per thread.
         */
        private val constructorCache = ThreadLocal<MutableMap<String, Constructor<View>>>()

        /**
         * Returns null for an empty name, for a name with no dot, or when loading or constructing
         * fails. A leading dot is prefixed with the app's package name, so ".TitleView" becomes
         * that package name followed by ".TitleView".
         */
        private fun createCustomView(context: Context, attrs: AttributeSet?, viewName: String): View? {
            var viewName = viewName
            if (StringUtils.isNullOrEmpty(viewName)) {
                return null
            }

            if (viewName.startsWith(".")) {
                viewName = context.packageName + viewName
            } else if (viewName.indexOf('.') < 0) {
                // Class names without a package are not resolved; use the full name for custom components.
                return null
            }

            try {
                var constructor: Constructor<View>?
                val constructors = constructorCache.get() ?: run {
                    LinkedHashMap<String, Constructor<View>>().also {
                        constructorCache.set(it)
                    }
                }
                constructor = constructors[viewName]
                if (constructor == null) {
                    @Suppress("UNCHECKED_CAST")
                    val clazz = Class.forName(viewName, true, context.classLoader) as Class<View>
                    constructor = clazz.getConstructor(*viewConstructorArgs)
                    constructor.isAccessible = true
                    constructors[viewName] = constructor
                }
                return constructor.newInstance(context, attrs)
            } catch (ex: Exception) {
                // Failures are logged and swallowed, so the constructor falls back to a TextView
                // title.
                AppLogger.logInfo("Error loading custom view for ScreenHeader: $viewName", ex)
            }

            // Return null if something went wrong
            return null
        }
    }
}
