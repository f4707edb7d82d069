/*
 * Opens the welcome page in the in-app browser and checks that the load carries the user's bearer
 * token. The toolbar shows the URL until the page's title arrives. A download link shows progress,
 * fetches the picture under the user's id and then displays it.
 */
package com.prilavik.one.media

import android.view.View
import android.widget.ImageView
import com.prilavik.one.AppTest
import com.prilavik.one.activities.BrowserActivity
import com.prilavik.one.auth.token.Token
import com.prilavik.one.mytemobile.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow

@Config(qualifiers = "h4000dp", shadows = [ShadowPageWebView::class])
class BrowserTest : AppTest() {
    @Test
    fun aLinkOpensTheBrowserWithThePagesTitleAndADownloadedPictureShows() {
        val page = "${state.baseUrl}/media/pages/welcome.html"
        val device = mediaDevice().tap("Open the welcome page")
        assertTrue(device.activity is BrowserActivity)
        val web = Shadow.extract<ShadowPageWebView>(device.waitFor("the page") { webView("web_view").url != null }.webView("web_view"))
        // The shadow records the URL and extra headers of the last load call, which is how the
        // token header is checked.
        assertEquals(page, web.lastLoadedUrl)
        assertEquals("Bearer ${Token.token}", web.lastAdditionalHttpHeaders["Authorization"])
        assertTrue(device.texts("toolbar").contains(page))

        device.loadPage("web_view")
        assertTrue(device.texts("toolbar").contains("Welcome"))
        // single() also proves the page was fetched exactly once.
        assertEquals(1001L, state.requestsTo("media/pages/welcome.html").single().userId)

        device.link("Download the team photo")
        assertEquals("Downloading…", device.text("download_progress_label"))
        device.completeDownloads()
        assertEquals(1001L, state.requestsTo("media/files/team-photo.png").last().userId)
        assertFalse(device.activity.findViewById<View>(R.id.download_progress_label).isShown)
        device.waitFor("the picture") { (view("image_display") as ImageView).drawable != null }
    }
}
