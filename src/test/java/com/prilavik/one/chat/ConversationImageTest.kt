/*
 * Sends a picture from the gallery into the Alex and Sam chat and follows it through the server
 * replacement: the pick intent, the upload, the large variant the message list loads and the
 * original URL handed to the zoom screen.
 */
package com.prilavik.one.chat

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import com.prilavik.one.AppTest
import com.prilavik.one.activities.ImageZoomActivity
import com.prilavik.one.isRed
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * NATIVE graphics mode gives real bitmap pixels, which the PNG written here and the colour check
 * of the upload need.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ConversationImageTest : AppTest() {
    @Test
    fun pictureFromTheGalleryIsSentShownAndOpensZoomed() {
        val chat = chatOf(ALEX, SAM)
        val device = startChats().tap("Sam Lee").waitFor("the messages") { "Are we still on for lunch tomorrow?" in messageTexts() }

        device.tap("select_picture").tap("gallery")
        val pick = device.outside.last()
        assertEquals(Intent.ACTION_PICK, pick.action)
        val photo = File.createTempFile("photo", ".png")
        photo.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        device.pick(photo).waitFor("the picture attached") { view("send_message").isEnabled }

        device.tap("send_message").waitFor("the picture sent") { chat.files.isNotEmpty() }
        val (fileId, upload) = chat.files.entries.single().toPair()
        // A PNG goes in and image/jpeg comes out, and isRed still checks that the pixels survived.
        assertEquals("image/jpeg", upload.contentType)
        assertTrue(isRed(upload.data))
        device.waitFor("the picture loaded") { state.requestsTo("chat/image/${chat.id}/$fileId/Large/${fileName(chat)}").isNotEmpty() }

        device.tap("chat_image").waitFor("the zoomed picture") { activity is ImageZoomActivity }
        assertTrue(device.activity.intent.getStringExtra("com.prilavik.one.EXTRA_IMAGE_URL")!!.endsWith("/chat/image/${chat.id}/$fileId/Original/${fileName(chat)}"))
    }

    /**
     * Reads the file name from the single attachment of the chat's last message, the sent picture,
     * which both image URLs end with.
     */
    private fun fileName(chat: stubs.server.ChatChannel) =
        ((chat.messages.last()["Attachments"] as List<*>).single() as Map<*, *>)["FileName"]
}
