/*
 * Checks the log viewer reached from the version text. Two taps leave the settings open and the
 * third opens the log. The log's share action, metrics export and clear action are then checked in
 * turn.
 */
package com.prilavik.one.settings

import android.content.Intent
import android.widget.TextView
import com.prilavik.one.AppTest
import com.prilavik.one.activities.LogActivity
import com.prilavik.one.preferences.view.ui.PreferencesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class LogViewerTest : AppTest() {
    @Test
    fun theThirdTapOnTheVersionOpensTheLogWhichIsSharedWrittenWithMetricsAndCleared() {
        val device = signedIn().installApps().openSettings()
        device.tap("tv_version").tap("tv_version")
        assertTrue(device.activity is PreferencesActivity)
        device.tap("tv_version")
        assertTrue(device.activity is LogActivity)
        val log = device.view("log_text") as TextView
        assertTrue(log.text.startsWith("Android Prilavik One"))

        device.tap("header_context_action")
        val share = device.outside.single()
        assertEquals(listOf(Intent.ACTION_SEND, "text/html"), listOf(share.action, share.type))
        assertEquals(log.text.toString(), share.getStringExtra(Intent.EXTRA_TEXT))

        // outside is cleared so that the chooser intent from the metrics export is the only intent
        // recorded.
        device.outside.clear()
        // The metrics report is waited for rather than read at once, and the file it leaves in the
        // app's files directory is checked after.
        device.tap("metrics_to_file").waitFor("the metrics report") { outside.isNotEmpty() }
        assertEquals(Intent.ACTION_CHOOSER, device.outside.single().action)
        assertTrue(File(device.app.filesDir, "metrics/metrics.log").readText().startsWith("--------------- Metrics Report"))

        device.tap("header_optional_action")
        // The clear action empties the same text view that was read before, so the old reference
        // shows the new text.
        assertEquals("", log.text.toString())
    }
}
