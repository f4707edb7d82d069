/*
 * Opens the media card's image in the zoom screen while the server holds back the full image. It
 * checks that the small image shows with a buffering mark and no zoom until the full one arrives.
 * It then opens a frame of the card's carousel, whose zoom shows the frame's caption.
 */
package com.prilavik.one.media

import android.graphics.drawable.BitmapDrawable
import com.github.chrisbanes.photoview.PhotoView
import com.prilavik.one.AppTest
import com.prilavik.one.activities.ImageZoomActivity
import com.prilavik.one.cards.view.ui.CardDetailActivity
import com.prilavik.one.main.view.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import stubs.server.slowImages
import java.util.concurrent.CountDownLatch

@Config(qualifiers = "h4000dp")
class ImageZoomTest : AppTest() {
    @Test
    fun anImageOpensZoomedSmallFirstAndACarouselFrameWithItsCaption() {
        val device = mediaDevice()
        // The wait ends once the image's grandparent view has a click listener, which the touch
        // below needs.
        device.waitFor("the image field's picture") { (view("appimagefieldimage").parent.parent as android.view.View).hasOnClickListeners() }
        // The latch makes the server hold the team.png response until countDown, keeping the zoom
        // screen in its small-image state for the checks.
        val fullImage = CountDownLatch(1).also { state.slowImages["team.png"] = it }
        device.touch("appimagefieldimage")
        assertTrue(device.activity is ImageZoomActivity)
        val photo = device.view("photo_view") as PhotoView
        // the small image shows while the full one loads, and takes no zoom yet
        val small = photo.drawable as BitmapDrawable
        assertTrue(device.shows("buffering"))
        assertFalse(photo.isZoomable)

        fullImage.countDown()
        device.waitFor("the full image") { !shows("buffering") }
        assertTrue(photo.isZoomable)
        assertNotSame(small, photo.drawable)
        // The card's own image has no caption, unlike the carousel frame opened next.
        assertFalse(device.shows("caption"))

        device.tap("close_button")
        assertTrue(device.activity is MainActivity)
        device.touch("Media of the week")
        assertTrue(device.activity is CardDetailActivity)
        device.touch("frame_image")
        assertTrue(device.activity is ImageZoomActivity)
        assertEquals("The new office", device.text("caption"))
        device.waitFor("the full image") { !shows("buffering") }
    }
}
