/*
 * Opens the URL bound to a link control, optionally rewritten through the app's proxy helper. It
 * succeeds only when the resolved URL is non-blank and the context is an Activity. In that case
 * the result of openUri is returned.
 */
package com.prilavik.one.actions

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.prilavik.one.app.ViewModel
import com.prilavik.one.controls.LinkControl
import com.prilavik.one.http.openUri
import com.prilavik.one.utils.AppUtils

internal class LinkActionRunner(
    private val viewModel: ViewModel,
    private val linkControl: LinkControl,
    private val context: Context
) {
    suspend operator fun invoke(): Boolean {
        // An unresolvable binding ends the action with false.
        val url = viewModel.resolveBindings(linkControl.url) ?: return false
        val proxiedUrl = AppUtils.toProxiedUrl(url, linkControl.proxied)
        // A non-Activity context, such as an application context, yields false without opening
        // anything.
        if (proxiedUrl.isNotBlank() && context is Activity) {
            val sourceUri = Uri.parse(proxiedUrl)
            return openUri(context, sourceUri)
        }
        return false
    }
}
