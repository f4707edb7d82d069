/*
 * Shows a web sign-in page inside a WebView and turns the page's token callback into a true/false
 * result for the hosting activity. onCreateView sets up the WebView with JavaScript, DOM storage
 * and no caching, and registers TokenJsBridge for page scripts. It then loads either the program's
 * own domain or a sign-in URL built from resources, the stored token and the program's corp. When
 * the page calls notify, the bridge parses the token and reports through the activity cast to
 * FragmentResultListener. The WebViewClient pre-fills the login fields after each page load,
 * answers HTTP auth with LoginDialog, shows alerts for SSL errors and sends mailto links to an
 * email chooser.
 */
package com.prilavik.one.auth.view.ui

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.HttpAuthHandler
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AlertDialog

import com.briribex.onemobile.telemetry.ErrorType
import com.briribex.onemobile.telemetry.InsightsLogger
import com.prilavik.one.Analytics.models.Timing
import com.prilavik.one.PrilavikOne
import com.prilavik.one.audio.services.AppResourceResolver
import com.prilavik.one.authflow.AuthManager
import com.prilavik.one.auth.token.Token
import com.prilavik.one.auth.token.TokenResponse
import com.prilavik.one.common.TokenStore
import com.prilavik.one.common.messages.MessageQueue
import com.prilavik.one.common.base.BaseFragment
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.mytemobile.R
import com.prilavik.one.tracking.TimingTracker
import com.prilavik.one.utils.ProgramCodeService

import org.json.JSONException
import org.json.JSONObject
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.x.closestDI
import org.kodein.di.instance

class AuthenticateFragment : BaseFragment(), DIAware, LoginPrompt {

    override val di: DI by closestDI()
    private val userIdHandler: TokenStore by instance()
    private val programCodeService: ProgramCodeService by instance()
    /**
     * Bridge called from page JavaScript; its callback receives true only when the parsed
     * TokenResponse reports success, and false on every other path.
     */
    class TokenJsBridge(private val callback: (Boolean) -> Unit) {

        // Same handler, exposed under the capitalized name as well
        @JavascriptInterface
        fun Notify(response: String?) {
            notify(response)
        }

        @JavascriptInterface
        fun notify(response: String?) {
            // Stays null when the response is blank or fails to parse, so the error text below
            // then falls back to a null message.
            var tokenResponse: TokenResponse? = null
            if (response.isNullOrBlank()) {
                AppLogger.logError("Error getting token, response is null or empty")
            }
            else {
                try {
                    tokenResponse = Token.handleJsonToken(response) // Parses and saves access tokens
                    // The timer is stopped only after a parse succeeds, whether or not the token
                    // reports success.
                    TimingTracker.stop(Timing.action_tokenValidation, mapOf(Timing.property_tokenUpdateType to Timing.tokenUpdateType_web))
                    if (tokenResponse.success) {
                        // The early return skips the failure toast and the false callback below.
                        callback(true)
                        return
                    } else {
                        AppLogger.logError("Error getting token: ${tokenResponse.message} ${tokenResponse.statusCode}")
                    }
                } catch (ex: JSONException) {
                    InsightsLogger.logError(ErrorType.DATA_CONTRACT, ex, "Error parsing and saving full access token")
                    AppLogger.logError("Error parsing and saving full access token", ex)
                }
            }


            // Example: a 403 status shows the user-deleted text; any other failure shows the
            // response's own message, which is null when nothing was parsed.
            val additionalErrorMessage: String? = if (tokenResponse?.statusCode == 403) {
                PrilavikOne.instance.resources.getString(R.string.authentication_failure_user_deleted)
            } else {
                tokenResponse?.message
            }


            MessageQueue.showToast(PrilavikOne.instance.resources.getString(R.string.authentication_failure, additionalErrorMessage))
            // Reached on every path that did not return early, so each notify call yields one
            // result for the host.
            callback(false)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Stops the same timer that notify stops on a successful parse, with the same web
        // update-type property.
        TimingTracker.stop(Timing.action_tokenValidation, mapOf(Timing.property_tokenUpdateType to Timing.tokenUpdateType_web))
    }

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Unchecked cast: hosting this fragment in any other activity throws here.
        val currentActivity = activity as AuthenticateActivity

        currentActivity.showProgressMessage(getString(R.string.logging_in))
        PrilavikOne.onAuthenticationStart()
        AppLogger.logInfo("Loading authentication WebView...")
        val view = inflater.inflate(R.layout.fragment_authenticate, container, false)

        // This dialog is dismissed in onPageFinished, once the first page has loaded.
        currentActivity.showProgressDialog(R.string.checking_authentication_dialog)

        val webView = view.findViewById<WebView>(R.id.webBrowser)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Page scripts reach the bridge as the global object "external". A null activity at
        // callback time means no result is delivered.
        webView.addJavascriptInterface(TokenJsBridge{ success ->
            (activity as FragmentResultListener?)?.fragmentResult(this, success)
        }, "external")
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // Because the test is != false, a null program or a null injectUserID also leads
                // to injection; only an explicit false skips it.
                if (programCodeService.currentProgram?.injectUserID != false){
                    userIdHandler.token?.run{
                        if (isNotBlank()) {
                            // The stored token is URL-decoded before it is used as the field
                            // value.
                            val decodedUserId = Uri.decode(this)
                            // Quoted as a JavaScript string literal so the value cannot break out of the script
                            val quotedUserId = JSONObject.quote(decodedUserId)
                            view.evaluateJavascript("document.getElementById('username').value = $quotedUserId", null)
                            view.evaluateJavascript("document.getElementById('Email').value = $quotedUserId", null)
                        }
                    }
                }
                // Runs after every finished page load, not just the first one.
                currentActivity.dismissProgressDialog()
            }

            // A dialog is shown only while the fragment has a context; the entered credentials or
            // the cancel are passed on only if the handler is non-null.
            override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler?, host: String?, realm: String?) {
                context?.let {
                    LoginDialog(it, host, realm).apply {
                        onSubmit = { _, _, username, password ->
                            handler?.proceed(username, password)
                        }
                        onCancel = {
                            handler?.cancel()
                        }
                        show()
                    }
                }
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // The default WebViewClient implementation cancels the load, so the dialogs below
                // only inform the user and close the screen.
                super.onReceivedSslError(view, handler, error)
                context?.let {
                    var url: String? = null
                    // Example: a 45-character URL becomes its first 30 characters plus an
                    // ellipsis; a URL of 40 or fewer characters leaves url null, so no URL is
                    // added to the message.
                    if (error.url.length > 40)
                        url = error.url.substring(0, 30) + "\u2026"

                    val errorType = when (error.primaryError) {
                        SslError.SSL_DATE_INVALID -> "SSL_DATE_INVALID"
                        SslError.SSL_EXPIRED -> "SSL_EXPIRED"
                        SslError.SSL_IDMISMATCH -> "SSL_IDMISMATCH"
                        SslError.SSL_INVALID -> "SSL_INVALID"
                        SslError.SSL_UNTRUSTED -> "SSL_UNTRUSTED"
                        SslError.SSL_NOTYETVALID -> "SSL_NOTYETVALID"

                        else -> "SSL_ERROR_UNKNOWN"
                    }

                    // An untrusted certificate gets its own alert whose button finishes the
                    // activity and then launches logout; every other error gets a non-cancelable
                    // dialog that only finishes the activity.
                    if (errorType == "SSL_UNTRUSTED"){
                        MessageQueue.showAlert(PrilavikOne.instance.resources.getString(R.string.cert_pinning_failure__title),
                            PrilavikOne.instance.resources.getString(R.string.cert_pinning_failure__body),
                            PrilavikOne.instance.resources.getString(R.string.cert_pinning_failure__button),
                            {
                                activity?.finish()
                                AuthManager.launchLogout()
                            }
                        )
                    }
                    else {
                        // Builds the base text, then the error type name (for example
                        // SSL_EXPIRED), then the optional URL suffix.
                        var message: String? = getString(R.string.ssl_error_message)
                        message += errorType

                        if (url != null)
                            message += (getString(R.string.ssl_error_message_url) + url)

                        AlertDialog.Builder(it).apply {
                            setTitle(R.string.ssl_error_title)
                            setMessage(message)
                            setPositiveButton(R.string.ok_text) { dialog, _ ->
                                activity?.finish()
                                dialog.dismiss()
                            }
                            setCancelable(false)
                        }.create().show()
                    }
                }
                AppLogger.logError("SSL error received: $error")
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {

                // Case-insensitive match; mailto links open an email-app chooser and return true
                // so the WebView does not try to load them.
                if (url?.startsWith("mailto:", true) == true)
                {
                    startActivity(Intent.createChooser(Intent(Intent.ACTION_SENDTO, Uri.parse(url)), getString(R.string.choose_email_app)))
                    return true
                }

                return super.shouldOverrideUrlLoading(view, url)
            }

            // The request-based overload passes the request's URL string to the older overload, so
            // both paths share the mailto check.
            @TargetApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {
                return shouldOverrideUrlLoading(view, request?.url?.toString())
            }
        }
        // With form data saving off, no app cache, LOAD_NO_CACHE and a cleared cache, each sign-in
        // fetches its pages from the network.
        val ws = webView.settings
        ws.saveFormData = false
        ws.setAppCacheEnabled(false)
        ws.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.clearCache(true)
        val url = if(!programCodeService.currentProgram?.briribexONEDomain.isNullOrEmpty()){
            programCodeService.currentProgram?.briribexONEDomain
        } else{
            // An empty resource string becomes null, so the stored token is used as the id
            // instead.
            var customerDomain: String? = getString(AppResourceResolver.getCustomerDomainResId()).ifEmpty {null}
            if(customerDomain == null) customerDomain = userIdHandler.token
            var corp: String? = getString(AppResourceResolver.getIdentityProviderResId())
            // When the corp resource is empty, the program's corp is used; the
            // identity_provider_corp_param format string then places it in the query ahead of
            // &force=true.
            if(corp.isNullOrEmpty()) corp = programCodeService.currentProgram?.corp
            "${PrilavikOne.baseUrl}/account/signin/?id=$customerDomain" + getString(R.string.identity_provider_corp_param, corp) + "&force=true"
        }
        webView.loadUrl(url)

        return view
    }


    /**
     * True only when the WebView has history to go back to; false once the view is gone.
     */
    override val isValid: Boolean
        get() = view?.findViewById<WebView>(R.id.webBrowser)?.canGoBack() == true

    override fun goBack() {
        view?.findViewById<WebView>(R.id.webBrowser)?.goBack()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {


        /**
         * The flag is stored in the fragment arguments under this key, which keeps it across
         * fragment recreation.
         */
        fun newInstance(forceReAuth: Boolean): AuthenticateFragment {
            return AuthenticateFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("com.prilavik.one.EXTRA_FORCE_REAUTH", forceReAuth)
                }
            }
        }
    }
}
