package com.prilavik.one.social

import com.prilavik.one.main.signedIn
import com.prilavik.one.AppTest
import com.prilavik.one.cards.view.ui.CardDetailActivity
import com.prilavik.one.main.view.ui.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Test

class CommentButtonTouchTest : AppTest() {
    @Test
    fun aFingerOnACardsCommentButtonOpensTheDetailOfACardThatHasOne() {
        val device = signedIn().tap("social_post_button").type("message_text", "Desk day")
            .tap("compose_post_button").waitFor("the post in the hub") { screen().contains("label_text: Desk day") }

        // a post has no detail screen: the hub stays
        device.touch("comment_button")
        assertTrue(device.activity is MainActivity)

        // the next card is "New build pipeline", a news card
        device.touch("comment_button", 2)
        assertTrue(device.activity is CardDetailActivity)
        assertTrue(device.screen().contains("label_text: The build now takes half the time."))
    }
}
