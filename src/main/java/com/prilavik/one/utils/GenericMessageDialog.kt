/*
 * Shows an alert titled and worded by a GenericMessageType, with one dismiss button and an
 * optional callback.
 */
package com.prilavik.one.utils

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.prilavik.one.mytemobile.R

class GenericMessageDialog {
    companion object {
        fun show(
            context: Context,
            genericMessageType: GenericMessageType,
            onDismiss: (() -> Unit)? = null
        ) {
            AlertDialog.Builder(context).run {
                setTitle(genericMessageType.titleRes)
                setMessage(genericMessageType.messageRes)
                // Tapping this button dismisses the dialog without cancelling it, so the callback
                // runs once on this path.
                setPositiveButton(R.string.dismiss_card) { _, _ ->
                    onDismiss?.invoke()
                }
                // A back press or outside tap cancels instead of pressing the button, so this runs
                // the same callback for that path.
                setOnCancelListener {
                    onDismiss?.invoke()
                }
                show()
            }
        }
    }
}
