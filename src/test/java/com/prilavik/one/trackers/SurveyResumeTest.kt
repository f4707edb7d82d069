/*
 * Answers the first of the four workplace survey questions, leaves to the hub, and reopens the
 * survey from discover. The reopened survey is expected at question 2 of 4. The single 200 request
 * for q1 shows that the answer reached the server before leaving.
 */
package com.prilavik.one.trackers

import com.prilavik.one.main.signedIn
import com.prilavik.one.main.state
import com.prilavik.one.AppTest
import com.prilavik.one.main.view.ui.MainActivity
import com.prilavik.one.surveys.view.ui.SurveyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SurveyResumeTest : AppTest() {
    @Test
    fun aSurveyLeftHalfwayKeepsItsAnswersAndOpensAtItsFirstUnansweredQuestion() {
        val device = signedIn().discover("Workplace survey")
        device.tap("It is fine").pass(500)
        assertTrue(device.texts().contains("2 of 4"))
        assertEquals(listOf(200), state.requestsTo("surveys/workplace/question/q1").map { it.status })
        device.back()
        assertTrue(device.activity is MainActivity)

        device.discover("Workplace survey")
        assertTrue(device.activity is SurveyActivity)
        assertTrue(device.texts().containsAll(listOf("2 of 4", "Which parts do you use?")))
    }
}
