/*
 * Checks where links go. A card link to another host leaves the app as a view intent, and a page
 * link to that host does the same from inside the browser. A page link to a card opens that card
 * in the app's push screen.
 */
package com.prilavik.one.media

import android.content.Intent
import android.net.Uri
import com.prilavik.one.AppTest
import com.prilavik.one.activities.PushActivity
import com.prilavik.one.main.view.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

@Config(qualifiers = "h4000dp", shadows = [ShadowPageWebView::class])
class BrowserLinksTest : AppTest() {
    @Test
    fun anotherHostsLinkLeavesTheAppAndACardLinkOpensTheCard() {
        val device = mediaDevice().installBrowser().tap("Open the public site")
        assertTrue(device.activity is MainActivity)
        assertEquals(Intent.ACTION_VIEW, device.outside.single().action)
        assertEquals(Uri.parse("https://www.example.org/"), device.outside.single().data)

        // The browser is reopened because following the outside link left the main screen in
        // front.
        device.tap("Open the welcome page").waitFor("the page") { webView("web_view").url != null }.loadPage("web_view")
        device.link("The public site")
        assertEquals(Uri.parse("https://www.example.org/"), device.outside.last().data)
        assertTrue(device.activity is MainActivity)

        device.tap("Open the welcome page").waitFor("the page") { webView("web_view").url != null }.loadPage("web_view")
        device.link("The welcome card")
        assertTrue(device.activity is PushActivity)
        assertEquals(101L, device.activity.intent.getLongExtra("com.prilavik.one.Card.EXTRA_CARD_ID", -1))
        device.waitFor("the card") { screen().contains("Welcome to the new app") }
    }
}
