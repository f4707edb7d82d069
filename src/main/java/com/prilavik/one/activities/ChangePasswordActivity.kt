/*
 * Shows a change-password web page in a WebView under the screen header. onCreate plays the
 * slide-in animation, sets up the toolbar and enables JavaScript. It also hooks a WebViewClient
 * that shows a progress dialog when a page starts and dismisses it when the page finishes. Only
 * when Token.changePasswordAllowed is true does it build the URL and load it, after
 * PrilavikOne.prepareWebSession completes. finish plays the opposite slide so the screen leaves
 * the way it came in.
 */
package com.prilavik.one.activities

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.prilavik.one.R
import com.prilavik.one.PrilavikOne
import com.prilavik.one.auth.token.Token
import com.prilavik.one.common.TokenStore
import com.prilavik.one.common.base.BaseActivity
import com.prilavik.one.utils.ProgramCodeService
import com.prilavik.one.views.ScreenHeader
import org.kodein.di.DIAware
import org.kodein.di.instance
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class ChangePasswordActivity : BaseActivity(), DIAware {

    /**
     * The token from this store is placed directly after "id=" in the page URL.
     */
    private val userIdHandler: TokenStore by instance()
    private val programCodeService: ProgramCodeService by instance()

    override fun finish() {
        super.finish()
        // This reverses the direction used in onCreate, so the screen slides back out to the
        // right.
        overridePendingTransition(R.anim.activity_slide_in_from_left, R.anim.activity_slide_out_to_right)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(
            R.anim.activity_slide_in_from_right, R.anim.activity_slide_out_to_left
        )
        setContentView(R.layout.activity_change_password)

        // Set up of Action Bar
        setSupportActionBar(findViewById<ScreenHeader>(R.id.toolbar))
        val actionBar = supportActionBar
        actionBar?.apply {
            setDisplayHomeAsUpEnabled(false)
            setDisplayShowHomeEnabled(true)
            setDisplayShowTitleEnabled(false)
            setHomeButtonEnabled(false)
        }

        // Add progress indicator sequence to web view navigation
        val webSettings = findViewById<WebView>(R.id.change_password_web_view).settings
        // JavaScript is switched on before any URL is loaded, so the first page already runs with
        // it.
        webSettings.javaScriptEnabled = true
        val webView = findViewById<WebView>(R.id.change_password_web_view)

        // Each page load shows the dialog when it starts and dismisses it when it finishes, so the
        // pair must stay balanced for the dialog to close.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                dismissProgressDialog()
            }
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                showProgressDialog(R.string.loading_dialog_text)
            }
        }

        // When the flag is false, no URL is loaded and the WebView stays blank beneath the header.
        if(Token.changePasswordAllowed) {
            // Built from server URL, path, user id, then the corp parameter formatted from a
            // string resource; corp is null when no program is loaded.
            val url =
                PrilavikOne.serverUrl +
                        "/account/changepassword/?id=" +
                        userIdHandler.token +
                        getString(
                            R.string.identity_provider_corp_param,
                            programCodeService.currentProgram?.corp)
            // The session cookies are set before the page loads.
            lifecycleScope.launch {
                // lifecycleScope runs on the main thread and is cancelled when the activity is
                // destroyed, so loadUrl only runs once the session has been prepared and the
                // activity is still alive.
                PrilavikOne.prepareWebSession()
                findViewById<WebView>(R.id.change_password_web_view).loadUrl(url)
            }
        }
    }
}
