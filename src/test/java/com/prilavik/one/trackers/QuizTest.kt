/*
 * Answers a two-question quiz wrongly and expects each check to mark the right option and the
 * wrong choice. The quiz must then end with a failing score. Retaking it must make one successful
 * DELETE of the stored responses and restart at question 1 with no marks, and a full pass then
 * scores 2 of 2.
 */
package com.prilavik.one.trackers

import com.prilavik.one.main.signedIn
import com.prilavik.one.main.state
import com.prilavik.one.AppTest
import com.prilavik.one.surveys.view.ui.SurveyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class QuizTest : AppTest() {
    @Test
    fun answersAreMarkedRightOrWrongAndAFailedQuizIsRetaken() {
        val device = signedIn().discover("Safety quiz")
        assertTrue(device.activity is SurveyActivity)

        device.tap("In the canteen").tap("Check my answer")
        // marks maps each option's text to the marks shown under it, so checking a wrong choice
        // marks both that choice and the right option.
        assertEquals(mapOf("At the assembly point" to listOf("Correct answer"), "In the canteen" to listOf("Wrong answer")), device.marks())
        device.tap("Next").tap("Nobody").tap("Check my answer")
        assertEquals(mapOf("Your manager" to listOf("Correct answer"), "Nobody" to listOf("Wrong answer")), device.marks())
        device.tap("Submit")
        assertTrue(device.texts().containsAll(listOf("Your score: 0 of 2", "You did not reach the required score.")))

        device.tap("Retake quiz")
        assertEquals(1, state.requestsTo("surveys/safety/responses").count { it.method == "DELETE" && it.status == 200 })
        assertTrue(device.activity is SurveyActivity)
        assertTrue(device.texts().containsAll(listOf("1 of 2", "Where do you meet when the fire alarm rings?")))
        assertEquals(emptyMap<String, List<String>>(), device.marks())

        device.tap("At the assembly point").tap("Check my answer")
        assertEquals(mapOf("At the assembly point" to listOf("Correct answer")), device.marks())
        device.tap("Next").tap("Your manager").tap("Check my answer").tap("Submit")
        // The score and the pass message are expected as one text joined by a line break.
        assertTrue(device.texts().contains("Your score: 2 of 2\nYou passed the quiz."))
    }
}
