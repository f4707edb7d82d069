/*
 * Describes a dialog with optional title, text, up to three labelled buttons, a cancel callback
 * and custom view.
 */
package com.prilavik.one.common.models

import android.view.View

data class AlertMessageModel(
    val title: String? = null,
    val message: String? = null,
    val positive: AlertActionModel? = null,
    val negative: AlertActionModel? = null,
    val neutral: AlertActionModel? = null,
    val cancel: (() -> Unit)? = null,
    val customView: View? = null
) : Message()
