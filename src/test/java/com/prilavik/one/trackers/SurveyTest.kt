/*
 * Walks the four-question workplace survey. A swipe past the unanswered first question is refused
 * with a toast. Then a single choice, a multiple choice and two free-text answers are given, and
 * the survey is completed for points. Finally the answers stored on the server for the signed-in
 * user are checked question by question.
 */
package com.prilavik.one.trackers

import com.prilavik.one.main.signedIn
import com.prilavik.one.main.state
import com.prilavik.one.main.alex
import com.beust.klaxon.JsonObject
import com.prilavik.one.AppTest
import com.prilavik.one.surveys.view.ui.SurveyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class SurveyTest : AppTest() {
    @Test
    fun aSkippedQuestionIsRefusedAndTheSurveyIsAnsweredToTheEnd() {
        val device = signedIn().discover("Workplace survey")
        assertTrue(device.activity is SurveyActivity)
        assertTrue(device.texts().contains("1 of 4"))

        // a swipe past the unanswered first question comes back to it
        device.swipe("surveyrecycleview", "up")
        assertEquals("Please answer this question first.", ShadowToast.getTextOfLatestToast())
        assertTrue(device.texts().containsAll(listOf("1 of 4", "How do you like the new app?")))

        // Half a second passes so that the chosen answer can move the survey on to question 2.
        device.tap("Very much").pass(500)
        assertTrue(device.texts().containsAll(listOf("2 of 4", "Which parts do you use?")))
        device.tap("News").tap("Activities").tap("Next")
        assertTrue(device.texts().contains("3 of 4"))
        device.input().setText("More colours")
        device.settle()
        device.tap("Next")
        assertTrue(device.texts().contains("4 of 4"))
        device.input().setText("The fire-proof falcons of the third floor")
        device.settle()
        // The fourth question's field holds at most 40 characters. The typed text has 41, so it is
        // cut to its first 40 and the counter reads 40 of 40.
        assertEquals("The fire-proof falcons of the third floo", device.input().text.toString())
        assertTrue(device.texts().contains("40 of 40"))
        device.tap("Complete")
        assertTrue(device.texts().contains("You earned 50 points"))

        val answers = state.surveys.first { it.id == "workplace" }.answers.getValue(alex.id)
        // chosen keeps the options of question q whose isSelected is true; a free-text answer
        // carries its text in freeFormText.
        fun chosen(q: String) = (answers.getValue(q)["answers"] as List<*>).map { it as JsonObject }.filter { it["isSelected"] == true }
        assertEquals(listOf("Very much"), chosen("q1").map { it["text"] })
        assertEquals(listOf("News", "Activities"), chosen("q2").map { it["text"] })
        assertEquals("More colours", chosen("q3").single()["freeFormText"])
        assertEquals("The fire-proof falcons of the third floo", chosen("q4").single()["freeFormText"])
    }
}
