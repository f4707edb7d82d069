/*
 * Removes the workplace survey from the server after it has been opened, so that answering its
 * first question gets a 404. Exactly that one request must be made, and the generic error message
 * must be shown.
 */
package com.prilavik.one.trackers

import com.prilavik.one.main.signedIn
import com.prilavik.one.main.state
import com.prilavik.one.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SurveyAnswerRefusedTest : AppTest() {
    @Test
    fun aRefusedAnswerSaysSo() {
        val device = signedIn().discover("Workplace survey")
        state.surveys.removeAll { it.id == "workplace" }
        device.tap("Very much").pass(500)
        assertEquals(listOf(404), state.requestsTo("surveys/workplace/question/q1").map { it.status })
        assertTrue(device.texts().contains("Something went wrong. Please try again later."))
    }
}
