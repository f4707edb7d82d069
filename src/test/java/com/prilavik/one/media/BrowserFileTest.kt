/*
 * Loads the welcome page in the in-app browser and follows its download link. It checks that the
 * finished file is offered to other apps through a chooser wrapping a view intent, whose content
 * URI from the app's file provider reads back the file's text.
 */
package com.prilavik.one.media

import android.content.Intent
import com.prilavik.one.AppTest
import com.prilavik.one.main.view.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

@Config(qualifiers = "h4000dp", shadows = [ShadowPageWebView::class])
class BrowserFileTest : AppTest() {
    @Test
    fun aDownloadedFileIsOfferedToTheAppsThatShowIt() {
        val device = mediaDevice().installViewer("text/plain").tap("Open the welcome page")
        device.waitFor("the page") { webView("web_view").url != null }.loadPage("web_view")
        device.link("Download the handbook").completeDownloads()

        // Exactly one intent left the app, the chooser, and the check below shows the main screen
        // stays in front.
        val chooser = device.outside.single()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", view.type)
        assertEquals("content://${device.app.packageName}.provider/external_files/Download/handbook.txt", view.data.toString())
        assertEquals("Staff handbook", device.app.contentResolver.openInputStream(view.data!!)!!.bufferedReader().readLine())
        assertTrue(device.activity is MainActivity)
    }
}
