/*
 * Provides data-binding adapters and view extensions for visibility, margins, enabled state,
 * numeric text, error text and backgrounds, plus touch and scroll helpers called from code. Each
 * binding adapter maps one XML attribute to a single property write on the view. The numeric pair
 * shares NumberFormat.getNumberInstance(), so parsing and formatting follow the default locale.
 * The drawable-click helper replaces the view's touch listener on each call, while the scroll-edge
 * helper adds a new observer listener each time.
 */
package com.prilavik.one.utils

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.databinding.BindingAdapter
import com.google.android.material.textfield.TextInputLayout
import java.text.NumberFormat
import java.text.ParseException

object ViewUtils {

    @JvmStatic
    @BindingAdapter(value = ["visibleWhenFalse"])
    fun View.setVisibleWhenFalse(b: Boolean?) {
        // Null and true both give GONE; only an explicit false shows the view.
        visibility = if (b == false) View.VISIBLE else View.GONE
    }

    @JvmStatic
    @BindingAdapter(value = ["topMargin"])
    fun View.setTopMargin(margin: Float) {
        // The cast is unchecked, so the view must already have margin-capable params; the float is
        // truncated, e.g. 12.7 becomes 12.
        val params = layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = margin.toInt()
        layoutParams = params
    }

    @JvmStatic
    @BindingAdapter(value = ["bottomMargin"])
    fun View.setBottomMargin(margin: Float) {
        val params = layoutParams as ViewGroup.MarginLayoutParams
        params.bottomMargin = margin.toInt()
        layoutParams = params
    }

    @JvmStatic
    @BindingAdapter(value = ["invisibleUnlessTrue"])
    fun View.setInvisibleUnlessTrue(b: Boolean?) {
        // Null counts as not true, so the view stays laid out but hidden.
        visibility = if (b == true) View.VISIBLE else View.INVISIBLE
    }

    @JvmStatic
    @BindingAdapter(value = ["goneUnlessTrue"])
    fun View.setGoneUnlessTrue(b: Boolean?) {
        visibility = if (b == true) View.VISIBLE else View.GONE
    }

    @JvmStatic
    @BindingAdapter("enabled")
    fun View.setViewEnabled(enabled: Boolean) {
        isEnabled = enabled
    }

    @JvmStatic
    @BindingAdapter(value = ["numericText"])
    fun TextView.setNumericText(value: Double) {
        val nf = NumberFormat.getNumberInstance()
        // Empty or unparseable text reads as 0.0, and zero is shown as empty text, so a bound 0.0
        // over an empty field causes no rewrite.
        val new: Double = try {
            val currentValue = nf.parse(text.toString())
            currentValue?.toDouble() ?: 0.0
        } catch (pe: ParseException) {
            0.0
        }
        // Text is only replaced when its parsed number differs, so a field already showing the
        // bound value (e.g. "1,5" in a German locale for 1.5) is left as typed.
        if (new != value) {
            text = if (value != 0.0) nf.format(value) else ""
        }
    }

    @JvmStatic
    @JvmName("parseTextAsDouble")
    fun TextView.parseTextAsDouble(): Double {
        val nf = NumberFormat.getNumberInstance()
        // NumberFormat parses a leading number and ignores the rest, so "12abc" gives 12.0, while
        // empty or non-numeric text falls back to 0.0.
        return try {
            val currentValue = nf.parse(text.toString())
            currentValue?.toDouble() ?: 0.0
        } catch (pe: ParseException) {
            0.0
        }
    }

    @JvmStatic
    fun EditText.setDrawableClickListeners(
        onRightClick: (() -> Unit)?,
        onLeftClick: (() -> Unit)?,
        onTopClick: (() -> Unit)?,
        onBottomClick: (() -> Unit)?
    ) = setOnTouchListener { v, event ->
        if (event.action == MotionEvent.ACTION_UP) {
            val editText = v as EditText
            val drawables = editText.compoundDrawables
            // compoundDrawables is ordered left, top, right, bottom; a missing drawable gives null
            // bounds, so that edge is skipped.
            val (dLeft, dTop, dRight, dBottom) = listOf(drawables[0]?.bounds, drawables[1]?.bounds, drawables[2]?.bounds, drawables[3]?.bounds)

            // Each zone is the drawable size plus padding at that edge, e.g. width 300,
            // paddingRight 16 and drawable width 48 make the right zone start at x 236. Edges are
            // tested right, left, top, bottom, so overlapping zones go to the earlier one.
            if (dRight != null && event.x >= (editText.width - editText.paddingRight - dRight.width())) {
                onRightClick?.invoke()
                return@setOnTouchListener true
            } else if (dLeft != null && event.x <= (editText.paddingLeft + dLeft.width())) {
                onLeftClick?.invoke()
                return@setOnTouchListener true
            } else if (dTop != null && event.y <= (editText.paddingTop + dTop.height())) {
                onTopClick?.invoke()
                return@setOnTouchListener true
            } else if (dBottom != null && event.y >= (editText.height - editText.paddingBottom - dBottom.height())) {
                onBottomClick?.invoke()
                return@setOnTouchListener true
            }
        }
        return@setOnTouchListener false
    }

    @JvmStatic
    fun ScrollView.addScrollEdgeListener(
        onRight: ((Boolean) -> Unit)?,
        onLeft: ((Boolean) -> Unit)?,
        onTop: ((Boolean) -> Unit)?,
        onBottom: ((Boolean) -> Unit)?
    ) {
        // Edge state is reported once at once and again on every scroll change; true means the
        // view cannot scroll further that way.
        onTop?.invoke(!canScrollVertically(-1)) // top
        onRight?.invoke(!canScrollHorizontally(1)) // right
        onBottom?.invoke(!canScrollVertically(1)) // bottom
        onLeft?.invoke(!canScrollHorizontally(-1)) // left
        // Each call adds another observer listener, and none is removed here.
        viewTreeObserver.addOnScrollChangedListener(object : ViewTreeObserver.OnScrollChangedListener {
            override fun onScrollChanged() {
                onTop?.invoke(!canScrollVertically(-1)) // top
                onRight?.invoke(!canScrollHorizontally(1)) // right
                onBottom?.invoke(!canScrollVertically(1)) // bottom
                onLeft?.invoke(!canScrollHorizontally(-1)) // left
            }
        })
    }

    @JvmStatic
    @BindingAdapter("error")
    fun TextInputLayout.setErrorText(text: String?) {
        // Null clears the error.
        error = text
    }

    @JvmStatic
    @BindingAdapter("android:backgroundResource")
    fun View.setBackgroundRes(@DrawableRes resource: Int) = setBackgroundResource(resource)

    @JvmStatic
    fun LinearLayout.setChildrenEnabled(enabled: Boolean) {
        (0 until childCount).forEach { getChildAt(it).isEnabled = enabled }
    }
}
