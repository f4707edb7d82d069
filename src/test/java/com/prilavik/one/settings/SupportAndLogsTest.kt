/*
 * Checks that contact support sends a mailto view intent addressed to support. It also checks that
 * send logs shares a file through the logging file provider, and that the file's text starts with
 * the log header.
 */
package com.prilavik.one.settings

import android.content.Intent
import android.net.Uri
import com.prilavik.one.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SupportAndLogsTest : AppTest() {
    @Test
    fun contactSupportAndSendLogsOpenTheMailAppWithTheLogFile() {
        val device = signedIn().installApps().openSettings()

        device.tap("contact_support")
        val support = device.outside.single()
        assertEquals(Intent.ACTION_VIEW, support.action)
        assertTrue(support.dataString!!.startsWith("mailto:?to=support@example.com&subject="))

        // outside is cleared so that single() sees only the send-logs intent.
        device.outside.clear()
        device.tap("send_logs")
        val logs = device.outside.single()
        assertEquals(Intent.ACTION_SEND, logs.action)
        val file = logs.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("com.prilavik.one.mytemobile.logging.fileprovider", file.authority)
        // Reading through the content resolver checks that the provider actually serves the shared
        // file.
        val text = device.app.contentResolver.openInputStream(file)!!.bufferedReader().readText()
        assertTrue(text, text.startsWith("Android Prilavik One"))
    }
}
