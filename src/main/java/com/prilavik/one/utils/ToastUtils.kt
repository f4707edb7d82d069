package com.prilavik.one.utils

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.prilavik.one.PrilavikOne
import com.prilavik.one.androidext.applyTextStyle
import com.prilavik.one.mytemobile.R

fun Context.showToast(textId: Int) {
    this.showToast(this.resources.getString(textId))
}

/**
 * Shows styled toast. Only visible when the app is in the foreground.
 */
fun Context.showToast(text: String) {

    /**
     * If app is in background, return without showing toast
     */
    if (this is PrilavikOne && this.isBackgrounded) return

    val toast = Toast.makeText(this, text, Toast.LENGTH_LONG)
    toast.styleToast()

    toast.show()
}

fun Activity.showToastOnUiThread(textId: Int) {
    this.showToastOnUiThread(this.resources.getString(textId))
}

/**
 * If already on the UI thread, runOnUiThread runs the block immediately.
 */
fun Activity.showToastOnUiThread(text: String) {
    this.runOnUiThread {
        this.showToast(text)
    }
}

/**
 * Walks the toast view recursively. ViewGroups pass each child through, TextViews are styled, and
 * other views are left as they are.
 */
private fun Toast.styleToast(toastView: View? = view): Toast {
    if (toastView is ViewGroup) {
        for (i in 0 until toastView.childCount) {
            val child = toastView.getChildAt(i)
            styleToast(child)
        }
    } else if (toastView is TextView) {
        // Apply styling to the text view here.
        toastView.gravity = Gravity.CENTER_VERTICAL

        // Also set center_vertical if the Layout Params is a LinearLayout
        toastView.layoutParams.apply {
            // Only LinearLayout params carry a gravity. Other layout params are left unchanged.
            if (this is LinearLayout.LayoutParams) {
                this.gravity = this.gravity or Gravity.CENTER_VERTICAL
                // The params are reassigned so the view picks up the changed gravity.
                toastView.layoutParams = this
            }
        }

        toastView.applyTextStyle(R.style.TextAppearance_Prilavik_Notification, R.dimen.style_notification_line_multiplier, R.font.lato_semibold)
    }
    return this
}
