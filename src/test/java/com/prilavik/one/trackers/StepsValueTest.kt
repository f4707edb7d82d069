/*
 * Checks that tracking a value of zero shows the greater-than-zero message and sends no request to
 * the steps tracker's track endpoint.
 */
package com.prilavik.one.trackers

import com.prilavik.one.main.signedIn
import com.prilavik.one.main.state
import com.prilavik.one.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StepsValueTest : AppTest() {
    @Test
    fun aValueOfZeroIsAskedAgainAndNotSent() {
        val device = signedIn().featured()
        device.input().setText("0")
        device.tap("Track")
        assertTrue(device.texts().contains("Please enter a value greater than zero."))
        assertEquals(0, state.requestsTo("trackers/steps-week/track").size)
    }
}
