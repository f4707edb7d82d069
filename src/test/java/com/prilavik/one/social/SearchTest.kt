/*
 * Exercises search from the hub. The channel list filters as the query is typed, and a search
 * finds a matching card. A word with no match shows the no-results dialog, whose two buttons
 * either keep the query for editing or leave search. Leaving returns to a hub that still lists its
 * own cards.
 */
package com.prilavik.one.social

import com.prilavik.one.main.signedIn
import com.prilavik.one.AppTest
import com.prilavik.one.main.view.ui.MainActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SearchTest : AppTest() {
    @Test
    fun aWordFindsChannelsAndCardsANoMatchShowsTheDialogAndLeavingKeepsTheHub() {
        val device = signedIn().tap("search_button")
        assertTrue(device.screen().contains("channel_name: Engineering"))

        // the channel list keeps the channels whose name is the query
        device.type("query", "social club")
        assertTrue(device.screen().contains("channel_name: Social Club"))
        assertFalse(device.screen().contains("channel_name: Engineering"))

        device.search("lunch")
        assertTrue(device.screen().contains("label_text: Team lunch on Friday"))

        device.search("zebra")
        assertTrue(device.screen().contains("No results were found for your search."))
        device.tap("Change search")
        // Change search returns to the field with the unmatched query still in it.
        assertTrue(device.screen().contains("query: zebra"))

        device.search("zebra").tap("Leave search")
        assertTrue(device.activity is MainActivity)
        assertFalse(device.screen().contains("query:"))
        // closing the search clears its own results only: the hub still lists its cards
        assertTrue(device.screen().contains("label_text: New build pipeline"))
    }
}
