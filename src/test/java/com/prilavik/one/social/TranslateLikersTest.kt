/*
 * Opens a card from search and switches its comments to English and back, checking that only the
 * foreign comment changes. It also checks that the likers list appears on tapping Likes and is
 * gone again after back.
 */
package com.prilavik.one.social

import com.prilavik.one.main.signedIn
import com.prilavik.one.AppTest
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TranslateLikersTest : AppTest() {
    @Test
    fun foreignCommentsAreTranslatedAndBackAndTheLikersAreListed() {
        val device = signedIn().tap("search_button").search("welcome").openCard("Welcome to the new app")
        assertTrue(device.screen().contains("comment_text: Willkommen an Bord!"))

        device.tap("Translate comments to English")
        val translated = device.screen()
        // A translated comment is expected as its original text with an [en] prefix, while the
        // English comment is expected to stay unchanged.
        assertTrue(translated.contains("comment_text: [en] Willkommen an Bord!"))
        assertTrue(translated.contains("comment_text: Great to have everything in one place!"))

        device.tap("Show original comments")
        assertTrue(device.screen().contains("comment_text: Willkommen an Bord!"))

        assertFalse(device.screen().contains("liker_name:"))
        device.tap("Likes")
        val likers = device.screen()
        assertTrue(likers.contains("liker_name: Sam Lee"))
        assertTrue(likers.contains("liker_name: Priya Shah"))
        device.back()
        assertFalse(device.screen().contains("liker_name:"))
    }
}
