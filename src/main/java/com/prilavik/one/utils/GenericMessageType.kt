/*
 * Pairs each generic alert case with string resources for its title and message, which
 * GenericMessageDialog shows.
 */
package com.prilavik.one.utils

import androidx.annotation.StringRes
import com.prilavik.one.mytemobile.R

/**
 * Both fields are string resource ids, resolved only when the dialog is built.
 */
enum class GenericMessageType(
    @StringRes
    val titleRes: Int,
    @StringRes
    val messageRes: Int
) {
    Error(
        R.string.error_generic_alert_title,
        R.string.error_generic_alert_message
    ),

    NotSupportedVersion(
        R.string.error_unsupported_version_title,
        R.string.error_unsupported_version_message
    ),

    ActivityExpired(
        R.string.linking_activity__title_expired,
        R.string.linking_activity__message_expired
    )
}
