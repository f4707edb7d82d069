/*
 * Checks commenting on the "Welcome to the new app" card. A comment posted by user 1001 raises the
 * count to 3. A reply is linked to its parent through parentId, then liked and deleted. A comment
 * posted while the server is stopped does not appear and leaves the count at 3.
 */
package com.prilavik.one.social

import com.prilavik.one.main.signedIn
import com.prilavik.one.AppTest
import com.prilavik.one.Device
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CommentTest : AppTest() {
    @Test
    fun aCardIsCommentedAndRepliedToAndTheReplyIsLikedAndDeleted() {
        val device = signedIn().tap("search_button").search("welcome").openCard("Welcome to the new app")
        val state = Device.server.state

        device.type("write_comment_edittext", "See you all there").tap("post_comment_button")
        assertTrue(device.screen().contains("comment_text: See you all there"))
        assertTrue(device.screen().contains("comments: 3 comments"))
        assertEquals(1001L, state.comments.single { it.text == "See you all there" }.userId)

        device.tap("Reply").type("write_comment_edittext", "Me too").tap("post_comment_button")
        assertTrue(device.screen().contains("comment_text: Me too"))
        val reply = state.comments.single { it.text == "Me too" }
        assertEquals("Great to have everything in one place!", state.comments.single { it.id == reply.parentId }.text)

        device.tapIn("Me too", "comment_like_button")
        // reply is the server's record, so its likes set shows that the like reached the server as
        // user 1001.
        assertEquals(setOf(1001L), reply.likes)

        device.tapIn("Me too", "comment_delete_button").tap("Yes")
        assertFalse(device.screen().contains("comment_text: Me too"))
        assertTrue(state.comments.none { it.id == reply.id })

        // Stopping the server makes the post fail; start() in finally restores the server even if
        // an assertion fails.
        Device.server.stop()
        try {
            device.type("write_comment_edittext", "Anyone?").tap("post_comment_button")
            assertFalse(device.screen().contains("comment_text: Anyone?"))
            assertTrue(device.screen().contains("comments: 3 comments"))
        } finally {
            Device.server.start()
        }
    }
}
