/*
 * Drives the compose screen end to end. Sending an empty post is refused with a toast, and the
 * composer stays open. A post with text and a gallery picture then reaches the fake server and
 * shows in the hub. The checks read the server's stored card and upload as well as the rendered
 * hub, so they cover both what was sent and what is shown.
 */
package com.prilavik.one.social

import com.prilavik.one.main.signedIn
import com.prilavik.one.AppTest
import com.prilavik.one.Device
import com.prilavik.one.isRed
import com.prilavik.one.main.view.ui.MainActivity
import com.prilavik.one.social.view.ui.ComposeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * Native graphics mode gives the picked picture real red pixels, which isRed later finds in the
 * bytes the server received.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ComposeTest : AppTest() {
    @Test
    fun aPostWithAPhotoReachesTheHubAndAnEmptyOneIsRefused() {
        val device = signedIn().tap("social_post_button").tap("compose_post_button")
        assertTrue(device.activity is ComposeActivity)
        // The first tap on send, with nothing typed, must leave ComposeActivity open and only show
        // this toast.
        assertEquals("Please write something first.", ShadowToast.getTextOfLatestToast())

        device.type("message_text", "Lunch was great").tap("img_camera").tap("gallery").pickPicture()
        device.tap("compose_post_button").waitFor("the hub") { activity is MainActivity }

        val post = Device.server.state.cards.first()
        assertEquals("Alex Morgan shared a post", post.json["Title"])
        val data = post.json["Data"] as Map<*, *>
        assertEquals("Lunch was great", data["message"])
        assertTrue((data["imageUrl"] as String).startsWith("${Device.server.baseUrl}/media/uploads/"))
        // The file name after the last slash is the key of the server's upload map, so the stored
        // bytes must be those of the red picture.
        assertTrue(isRed(Device.server.state.uploads.getValue((data["imageUrl"] as String).substringAfterLast('/')).data))
        device.waitFor("the post in the hub") { screen().contains("label_text: Lunch was great") }
    }
}
