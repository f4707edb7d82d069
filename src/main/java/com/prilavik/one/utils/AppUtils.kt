/*
 * Helpers for controls and screens. Visibility flows from applyVisibility through isControlVisible
 * to isExpressionTrue, which evaluates a control's visibility expression as RPN against a view
 * model. The rest rewrites URLs into normalized or proxied form, reads locale and screen values,
 * and opens the profile screen.
 */
package com.prilavik.one.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.view.View
import com.prilavik.one.PrilavikOne
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.controls.BaseComponent
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.profile.models.ProfileType
import com.prilavik.one.profile.view.ui.ProfileActivity
import com.prilavik.one.text.expression.RpnExpression
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.apache.commons.codec.binary.Base64
import java.io.UnsupportedEncodingException
import java.util.Locale

object AppUtils {

    fun isControlVisible(oneControl: BaseComponent<*>, cloudApp: CloudApplication, viewModel: ViewModel?): Boolean {
        return isExpressionTrue(oneControl.visibility, cloudApp, viewModel)
    }

    /**
     * toHttpUrlOrNull returns null for malformed or non-HTTP(S) strings, and those are returned
     * unchanged; a URL that parses comes back in OkHttp's canonical form.
     */
    fun normalizeUrl(urlString: String): String {
        return urlString.toHttpUrlOrNull()?.toString() ?: urlString
    }

    fun toProxiedUrl(url: String, proxy: Boolean): String {
        if (!proxy) {
            return url
        }
        // Kotlin's toByteArray encodes with UTF-8, so the Base64 text always stands for the UTF-8
        // bytes of the URL.
        val encodedURL: String = Base64.encodeBase64(url.toByteArray()).toString(Charsets.UTF_8)
        try {
            // Uri.encode percent-encodes the '+', '/' and '=' that Base64 can produce, so they
            // survive as the burl query value.
            val proxiedUrl = String.format("%s/api/v2/remoteweb/img/?burl=%s", PrilavikOne.serverUrl, Uri.encode(encodedURL))
            AppLogger.logError("Proxied URL for $url is $proxiedUrl")
            return proxiedUrl
        } catch (e: UnsupportedEncodingException) {
            return url
        }
    }

    // A missing or blank expression counts as true; otherwise it is evaluated against the view model
    fun isExpressionTrue(s: String?, cloudApp: CloudApplication, viewModel: ViewModel?): Boolean {
        if (s == null || s.isBlank()) {
            return true
        }
        // Comparing with true makes a null or non-Boolean result count as hidden; a null viewModel
        // falls back to the application's own view model.
        return RpnExpression(s).evaluate(viewModel ?: cloudApp.viewModel) == true
    }

    /**
     * Returns the full BCP 47 tag, such as "en-US", while getLanguage returns only the language
     * part, "en".
     */
    fun getLanguageTag(): String {
        return Locale.getDefault().toLanguageTag()
    }

    fun getLanguage(): String {
        return Locale.getDefault().language
    }

    fun getScreenHeight(activity: Activity): Int {
        val display = activity.windowManager.defaultDisplay
        val screenSize = Point()
        // getSize fills the point with the display's width and height in pixels, and y is the
        // height.
        display.getSize(screenSize)
        return screenSize.y
    }

    fun getStatusBarHeight(context: Context): Int {
        val resources = context.resources
        // Looks up the platform's status bar dimension by name; id 0 means no such resource, so 0
        // is returned.
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) {
            resources.getDimensionPixelSize(id)
        } else 0
    }

    /**
     * GONE rather than INVISIBLE means a hidden control takes no layout space, and the returned
     * flag lets callers follow the same decision.
     */
    fun applyVisibility(vw: View, oneControl: BaseComponent<*>, cloudApp: CloudApplication, viewModel: ViewModel): Boolean {
        return if (isControlVisible(oneControl, cloudApp, viewModel)) {
            vw.visibility = View.VISIBLE
            true
        } else {
            vw.visibility = View.GONE
            false
        }
    }

    /**
     * Starts ProfileActivity with the profile id and type as extras under fully qualified keys.
     */
    fun openProfile(context: Context, profileId: Long, profileType: ProfileType) {
        val intent = Intent(context, ProfileActivity::class.java)
        intent.putExtra("com.prilavik.one.EXTRA_PROFILE_ID", profileId)
        intent.putExtra("com.prilavik.one.EXTRA_PROFILE_TYPE", profileType)
        context.startActivity(intent)
    }
}
