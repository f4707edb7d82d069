/*
 * Opens the Actions sample app and checks each action that leaves its screen: Open Notes loads
 * another micro app screen, four actions start app activities with their card, channel or URL
 * data, email, phone and share hand intents to other apps, and Add a photo runs the gallery pick
 * into a preview.
 */
package com.prilavik.one.engine

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.prilavik.one.AppTest
import com.prilavik.one.Device
import com.prilavik.one.activities.BrowserActivity
import com.prilavik.one.activities.PushActivity
import com.prilavik.one.chat.view.ui.ConversationActivity
import com.prilavik.one.microapp.view.ui.MicroAppActivity
import com.prilavik.one.mytemobile.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

/** The Actions sample app's actions that lead out of the app's screen: other screens of the app, other apps, the photo picker. */
class ActionsOutsideTest : AppTest() {
    @Test
    fun eachActionOpensWhatItNames() {
        val device = signedIn().openApp("Actions")

        device.tap("Open Notes")
        assertTrue(device.activity is MicroAppActivity)
        assertTrue(device.screen().contains("Notes shared by your team"))
        device.back()

        var intent = device.startedBy("Open the card")
        assertEquals(PushActivity::class.java.name, intent.component?.className)
        assertEquals(101L, intent.getLongExtra("com.prilavik.one.Card.EXTRA_CARD_ID", 0))
        intent = device.startedBy("Open the chat")
        assertEquals(ConversationActivity::class.java.name, intent.component?.className)
        assertEquals(1L, intent.getLongExtra("com.prilavik.one.EXTRA_CHANNEL_ID", 0))
        intent = device.startedBy("Open the handbook")
        assertEquals(BrowserActivity::class.java.name, intent.component?.className)
        assertEquals("${Device.server.baseUrl}/media/pages/welcome.html", intent.dataString)
        intent = device.startedBy("Open the policy")
        assertTrue(intent.dataString!!.endsWith("/media/files/handbook.txt"))

        // This comes before the mail, dial and share taps, whose intents the next lines read back
        // from outside.
        device.installApps()
        device.tap("email_button").tap("phone_button").tap("share_button_right")
        // The destructuring takes the first three intents in tap order, so mail, dial and share
        // must be sent in that order.
        val (mail, dial, share) = device.outside
        assertEquals("mailto:?subject=Hello&body=Status Open&to=help@example.com", mail.dataString)
        // Uri.decode undoes the encoding of the spaces in the number before the comparison.
        assertEquals("tel:+49 30 1234567", Uri.decode(dial.dataString))
        // The share intent wraps the actual intent in EXTRA_INTENT, and its EXTRA_TEXT holds the
        // shared text.
        assertEquals("Share the status", share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        // Clearing the earlier intents lets single() check that the photo step sends exactly one.
        device.outside.clear()
        device.tap("Add a photo").tap("gallery")
        assertEquals(Intent.ACTION_PICK, device.outside.single().action)
        val picture = File.createTempFile("photo", ".png").apply { outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        device.pick(picture)
        // Once the pick is handed back, the preview becomes visible and holds a drawable.
        assertEquals(View.VISIBLE, device.activity.findViewById<View>(R.id.image_preview).visibility)
        assertTrue(device.activity.findViewById<ImageView>(R.id.preview).drawable != null)
    }
}
