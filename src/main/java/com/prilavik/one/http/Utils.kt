/*
 * Helpers for opening links and putting cookies into the WebView. injectCookies parses a URL and
 * passes it to injectCookiesIfTrustedDomain, which matches the host against two resource lists,
 * fetches a session cookie for the main list, and writes the collected cookies through setCookies.
 * setCookies suspends until CookieManager has called back once per cookie. openUri routes the
 * limeadeone scheme inside the app, opens the server host or trusted domains in BrowserActivity,
 * and hands any other link to an external app.
 */
package com.prilavik.one.http

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Browser
import android.webkit.CookieManager
import android.webkit.ValueCallback
import com.prilavik.one.PrilavikOne
import com.prilavik.one.activities.BrowserActivity
import com.prilavik.one.auth.token.Token
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.mytemobile.R
import com.prilavik.one.utils.GenericMessageDialog
import com.prilavik.one.utils.GenericMessageType
import com.prilavik.one.utils.AppContainer
import com.prilavik.one.utils.showToast
import java.util.Date
import java.util.GregorianCalendar
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun getBriribexSessionCookie(baseUrl: String): String? {
    try {
        val result =
            HttpHelper.get(
                "$baseUrl/api/cslogin",
                relativePath = false
            )

        if (result.data != null && result.response?.isSuccessful == true) {
            // The cookie is the text after the first double quote up to the first semicolon, e.g.
            // a body "name=abc; path=/" yields name=abc; a missing quote or semicolon leaves that
            // side uncut.
            return result.data.toString().substringAfter('"').substringBefore(';')
        }
        return null
    }
    catch (e: Exception) {
        // Failures are logged and treated like having no session cookie.
        AppLogger.logEvent(
            "Could not get session cookie for employer: $baseUrl. Message: ${e.message}"
        )
        return null
    }
}

/**
 * Returns the current UTC offset in minutes based on device's default timezone
 *
 * @see Calendar.ZONE_OFFSET
 * @see Calendar.DST_OFFSET
 */
fun getTimeZoneOffsetMinutes(): Int {
    val c = GregorianCalendar()
    val tz = c.timeZone
    // current offset from UTC, in milliseconds
    val offset = tz.rawOffset + if (tz.inDaylightTime(Date())) tz.dstSavings else 0
    // convert milliseconds to minutes
    val offsetMinutes = (offset / 1000) / 60
    // E.g. UTC-5 during one hour of daylight saving: -18000000 + 3600000 = -14400000 ms, giving
    // -240; integer division truncates toward zero.
    AppLogger.logDebug("Calculated time zone offset to be $offsetMinutes.")
    return offsetMinutes
}

/**
 * Injects cookies if [uri] is on a trusted domain.
 */
suspend fun injectCookiesIfTrustedDomain(context: Context, uri: Uri) {
    // A URI without a host gets no cookies.
    val host = uri.host ?: return
    val cookieString = ".BriribexAccessToken=AccessToken=${Token.token}"
    val baseUrl = "${uri.scheme}://${uri.authority}"

    val cookieDomainPartnersWhiteList =
        context.resources.getStringArray(R.array.briribex_domain_partners_white_list)
    val cookieDomainWhiteList = context.resources.getStringArray(R.array.briribex_domain_white_list)

    // A set, so the token cookie is stored once even when both lists match.
    val cookies = mutableSetOf<String>()
    // Partner entries need an exact host match.
    if (cookieDomainPartnersWhiteList.any { it == host }) {
        cookies.add(cookieString)
    }

    // The leading dot lets example.com match a.example.com or example.com itself, but not
    // badexample.com.
    if (cookieDomainWhiteList.any { host.endsWith(".$it") || host == it }) {
        cookies.add(cookieString)
        // Only main-list hosts get a session cookie; a null result is skipped.
        getBriribexSessionCookie(baseUrl)?.let { cookies.add(it) }
    }

    // Needed because setCookies with no cookies would never get a callback and would stay
    // suspended.
    if (cookies.isNotEmpty()) {
        setCookies(baseUrl, cookies)
    }
}

/**
 * Injects cookies if [url] is on a trusted domain.
 */
suspend fun injectCookies(context: Context, url: String?) {
    if (url == null) return

    val uri = Uri.parse(url)
    injectCookiesIfTrustedDomain(context, uri)
}

@SuppressLint("NewApi")
suspend fun setCookies(baseUrl: String, cookies: Set<String>) {
    val count = cookies.size
    return suspendCancellableCoroutine { cont ->
        val completed = AtomicInteger()
        // The Boolean result is ignored, so a failed set still counts toward completion; resuming
        // only while active avoids resuming a cancelled continuation.
        val callback = ValueCallback<Boolean> {
            completed.incrementAndGet()
            if (completed.get() == count && cont.isActive) {
                cont.resume(Unit)
            }
        }

        CookieManager.getInstance().apply {
            cookies.forEach {
                setCookie(baseUrl, it, callback)
            }
        }
    }
}

/**
 * True on the first entry equal to the host or a dot-suffix of it; false for a hostless URI or no
 * match.
 */
fun isTrustedDomain(context: Context, uri: Uri): Boolean {
    val whiteList = context.resources.getStringArray(R.array.briribex_domain_white_list)

    // Get host from origin
    val host = uri.host ?: return false
    var originInWhiteList = false
    whiteList.forEach {
        originInWhiteList = host.endsWith(".$it") or (host == it)
        if (originInWhiteList) {
            return true
        }
    }
    return originInWhiteList
}

fun openUri(context: Activity, uri: Uri, always: Boolean = false): Boolean {
    // App-scheme links go to AppContainer.route; an IllegalArgumentException shows an error dialog
    // and returns false.
    if (uri.scheme == "limeadeone") {
        var wasHandled = false
        try {
            wasHandled = AppContainer.route(context, uri)
        }
        catch (e: IllegalArgumentException) {
            AppLogger.logInfo("Error opening activity link $uri", e)
            GenericMessageDialog.show(context, GenericMessageType.Error)
        }

        return wasHandled
    }

    // External only when the host differs from the server host, always is false and the host is
    // not trusted; always forces BrowserActivity.
    val useExternal = !PrilavikOne.serverHost.equals(uri.host, ignoreCase = true)
            && !always && !isTrustedDomain(context, uri)

    val intent: Intent
    if (useExternal) {
        intent = Intent(Intent.ACTION_VIEW, uri.normalizeScheme())
        // Lets a browser reuse the window it opened for this package.
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.packageName)

        // With no app able to handle the link, a toast is shown and false returned without
        // starting anything.
        if (intent.resolveActivity(context.packageManager) == null) {
            context.showToast(R.string.toast_no_app_for_url)
            return false
        }
    }
    else {
        intent = Intent(context, BrowserActivity::class.java)
    }

    // Both branches get the normalized URI, which lowercases the scheme.
    intent.data = uri.normalizeScheme()

    try {
        context.startActivity(intent)
    }
    catch (e: ActivityNotFoundException) {
        AppLogger.logInfo("Error opening URL $uri", e)
        context.showToast(R.string.toast_no_app_for_url)
        return false
    }
    return true
}
