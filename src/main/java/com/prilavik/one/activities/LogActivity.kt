/*
 * Diagnostic screen that shows log text and the current server URL. onCreate plays the slide-in
 * animation and sets up the toolbar. It adds a share action that sends the displayed text through
 * ACTION_SEND and a trash action that empties the view, the logger and ContentCache. It also wires
 * a button to the metrics email report, then fills the server URL and, last, the log text.
 */
package com.prilavik.one.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.prilavik.one.R
import com.prilavik.one.PrilavikOne
import com.prilavik.one.common.base.BaseActivity
import com.prilavik.one.imagetools.DefaultImageDrawable
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.utils.ContentCache
import com.prilavik.one.utils.showToast
import com.prilavik.one.views.ScreenHeader

class LogActivity : BaseActivity() {

    /**
     * The text is parsed as HTML in legacy mode, so any markup in it is rendered rather than shown
     * as raw tags.
     */
    private fun updateLogText() {
        val logTextView = findViewById<TextView>(R.id.log_text)
        logTextView.text = HtmlCompat.fromHtml(
            logger.getLogPath(this), HtmlCompat.FROM_HTML_MODE_LEGACY
        )
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.activity_slide_in_from_left, R.anim.activity_slide_out_to_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.activity_slide_in_from_right, R.anim.activity_slide_out_to_left)
        
        setContentView(R.layout.activity_log)
        // Set up of Action Bar.
        setSupportActionBar(findViewById<ScreenHeader>(R.id.toolbar))
        val actionBar = supportActionBar
        actionBar?.apply {
            setDisplayHomeAsUpEnabled(false)
            setDisplayShowHomeEnabled(true)
            setDisplayShowTitleEnabled(false)
            setHomeButtonEnabled(false)
        }

        findViewById<ScreenHeader>(R.id.toolbar).setContextAction(
            DefaultImageDrawable.fromResourceId(R.drawable.ic_prilavik_share2),
            View.OnClickListener {
                // The share sends whatever the view currently shows, so after a clear it sends an
                // empty string.
                val shareLogIntent = Intent()
                shareLogIntent.action = Intent.ACTION_SEND
                val logTextView = findViewById<TextView>(R.id.log_text)
                shareLogIntent.putExtra(Intent.EXTRA_TEXT, logTextView.text.toString())
                shareLogIntent.type = "text/html"
                // resolveActivity returns null when no installed app accepts a text/html send; the
                // toast then stands in for startActivity, which would otherwise throw
                // ActivityNotFoundException.
                if (shareLogIntent.resolveActivity(packageManager) != null) {
                    startActivity(shareLogIntent)
                } else {
                    this@LogActivity.showToast(R.string.toast_no_app_for_share)
                }
            }
        )
        findViewById<ScreenHeader>(R.id.toolbar).setOptionalAction(
            DefaultImageDrawable.fromResourceId(R.drawable.ic_prilavik_trash1),
            View.OnClickListener {
                val logTextView = findViewById<TextView>(R.id.log_text)
                // Clearing does not reload the view; updateLogText only runs from onCreate, so the
                // text stays blank until the screen is created again.
                logTextView.text = null
                logger.clear()
                ContentCache.clearAll()
            }
        )

        findViewById<Button>(R.id.metrics_to_file).setOnClickListener {
            Metrics.Report.sendToEmail(this)
        }

        val serverUrl = findViewById<TextView>(R.id.server_url)
        serverUrl.text = PrilavikOne.serverUrl

        // This is called once per onCreate, after the toolbar and buttons are set up.
        updateLogText()
    }
}
