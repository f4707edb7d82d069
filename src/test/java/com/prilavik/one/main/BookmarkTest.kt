/*
 * Bookmarks card 106 from its overflow menu and then removes the bookmark. Both Alex's favorites
 * on the server and the menu's entry are checked each time.
 */
package com.prilavik.one.main

import com.prilavik.one.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/**
 * The tall screen lets every hub card be laid out and shown at once.
 */
@Config(qualifiers = "h4000dp")
class BookmarkTest : AppTest() {
    @Test
    fun aCardIsBookmarkedThenUnbookmarked() {
        val device = signedIn().hubShown()
        assertEquals(listOf("Dismiss", "Bookmark"), device.cardMenuTexts(106))

        device.cardMenu(106, "bookmark_button")
        assertEquals(setOf(106L), alex.favorites)
        assertEquals(listOf("Dismiss", "Remove bookmark"), device.cardMenuTexts(106))

        device.cardMenu(106, "bookmark_button")
        assertEquals(emptySet<Long>(), alex.favorites)
        assertEquals(listOf("Dismiss", "Bookmark"), device.cardMenuTexts(106))
    }
}
