/*
 * Renders a link control as a tappable button: an icon picked from the link's resolved URL, a
 * title resolved through the view model, and a click that passes the control to the
 * ActionExecutor. initializeControl inflates the button layout, applies the preset style and
 * alignment, and looks up the views. onBecameVisible writes to those views, so it must run after
 * initializeControl. Each pass of onBecameVisible refreshes the title, icon, icon spacing and
 * enabled state, bracketed by creating and running a metrics callback.
 */
package com.prilavik.one.views

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.controls.FieldComponent
import com.prilavik.one.controls.LinkControl
import com.prilavik.one.controls.BaseComponent.Alignment
import com.prilavik.one.dimens.LayoutDimens
import com.prilavik.one.imagetools.DefaultImageDrawable
import com.prilavik.one.imagetools.ImageUtils
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.mytemobile.R
import com.prilavik.one.utils.AppUtils
import kotlinx.coroutines.launch

@SuppressLint("ViewConstructor")
class AppLinkField(
    context: Context,
    cloudApplication: CloudApplication,
    appField: LinkControl,
    viewModel: ViewModel?,
    metricsId: Metrics.MetricsId,
    private val actionsContext: ActionExecutor
) : AppFieldLayout<LinkControl>(context, cloudApplication, appField, viewModel, metricsId), ButtonAreaField {

    /**
     * These views are assigned only in initializeControl, so reading them before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var label: TextView
    private lateinit var linkIcon: TextView
    override lateinit var buttonArea: RelativeLayout

    /**
     * The enabled state comes from evaluating the control's label as an expression against the
     * application and view model, not from the URL.
     */
    private fun isActionEnabled(): Boolean {
        return AppUtils.isExpressionTrue(oneControl.getLabel(), cloudApplication, viewModel)
    }

    /**
     * The background drawable and the font color state list are always set together, so every
     * preset gets a matching pair.
     */
    private fun applyButtonStyle(backgroundResId: Int, fontColorId: Int) {
        buttonArea.setBackgroundResource(backgroundResId)
        label.setTextColor(ContextCompat.getColorStateList(context, fontColorId))
    }

    override fun initializeControl() {
        View.inflate(context, R.layout.app_button_field, this)
        linkIcon = findViewById<TextView>(R.id.app_button_icon).apply {
            visibility = View.VISIBLE
        }
        label = findViewById<View>(R.id.app_button_text) as TextView
        buttonArea = findViewById(R.id.app_button)

        // Filled and Borderless get their own styles; any other preset, or no preset at all, falls
        // back to the outlined style.
        oneControl.getPresetStyle()?.let {
            when (it) {
                FieldComponent.PresetStyle.Filled -> {
                    applyButtonStyle(
                            R.drawable.button_filled_background,
                            R.color.button_filled_font
                    )
                }
                FieldComponent.PresetStyle.Borderless -> {
                    applyButtonStyle(
                            R.drawable.button_borderless_background,
                            R.color.button_borderless_font
                    )
                }
                else -> {
                    applyButtonStyle(
                            R.drawable.button_outlined_background,
                            R.color.button_outlined_font
                    )
                }
            }
        } ?: run {
            applyButtonStyle(
                    R.drawable.button_outlined_background,
                    R.color.button_outlined_font
            )
        }

        // The tap does not run the action directly but launches a coroutine in this view's scope,
        // so the executor may suspend without blocking the click handler.
        buttonArea.setOnClickListener {
            launch {
                actionsContext.executeAction(
                        oneControl,
                        viewModel
                )
            }
        }

        // Any other alignment leaves the gravity and text alignment the inflated layout already
        // has.
        when (oneControl.getAlignment()) {
            Alignment.Left -> {
                buttonArea.gravity = Gravity.START
                label.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
            }
            Alignment.Right -> {
                buttonArea.gravity = Gravity.END
                label.textAlignment = View.TEXT_ALIGNMENT_TEXT_END
            }
            Alignment.Center -> {
                buttonArea.gravity = Gravity.CENTER
                label.textAlignment = View.TEXT_ALIGNMENT_CENTER
            }
            else -> {
            }
        }
    }

    override fun onBecameVisible() {
        // The metrics callback is created before any refresh work and run only at the end, so it
        // covers the whole update.
        val cb = createMetricsCallback()

        val title = oneControl.getTitle()
        val resolvedTitle = viewModel.resolveBindings(title)
        label.text = resolvedTitle

        val url = oneControl.url
        // The generic link icon is the default. It stays when the URL is null or blank, when it
        // resolves to null, or when no extension matches. Matching is a substring test in the
        // order pdf, doc, xls, ppt, and the first hit wins, so "report.docx" gets the Word icon
        // and "sheet.xlsx" gets the Excel icon.
        var icon: DefaultImageDrawable? = DefaultImageDrawable.fromResourceId(R.drawable.ic_prilavik_doclink)
        if (!url.isNullOrBlank()) {
            val urlTmp = viewModel.resolveBindings(url)
            urlTmp?.let {
                if (it.contains(".pdf")) {
                    icon = DefaultImageDrawable.fromResourceId(R.drawable.ic_prilavik_docpdf)
                } else if (it.contains(".doc")) {
                    icon = DefaultImageDrawable.fromResourceId(R.drawable.ic_prilavik_docword)
                } else if (it.contains(".xls")) {
                    icon = DefaultImageDrawable.fromResourceId(R.drawable.ic_prilavik_docexcel)
                } else if (it.contains(".ppt")) {
                    icon = DefaultImageDrawable.fromResourceId(R.drawable.ic_prilavik_docpowerpoint)
                }
            }
        }
        if (icon != null)
            ImageUtils.setDrawableIcon(icon!!, linkIcon)

        val rlp: ViewGroup.MarginLayoutParams = linkIcon.layoutParams as ViewGroup.MarginLayoutParams
        // The gap between icon and title is applied as the icon's right margin. It is
        // LayoutDimens.getButtonIconSpace() when the resolved title is non-empty and 0 otherwise,
        // so an icon with no title is not padded. The layout params are reassigned only when the
        // value changes, which avoids a needless layout request.
        val leftMargin = if( !resolvedTitle.isNullOrEmpty() )
            LayoutDimens.getButtonIconSpace() else 0
        if( leftMargin != rlp.rightMargin ) {
            rlp.rightMargin = leftMargin
            linkIcon.layoutParams = rlp
        }

        // One evaluation drives the icon, the label and the button area, so the three never
        // disagree.
        val isActionEnabled = isActionEnabled()
        linkIcon.isEnabled = isActionEnabled
        label.isEnabled = isActionEnabled
        buttonArea.isEnabled = isActionEnabled

        runCallback(cb)
    }
}
