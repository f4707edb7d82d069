/*
 * After expiring the server's tokens and unlocking with the PIN past a 61-second pause, checks
 * from the server's request log that exactly one token refresh ran and succeeded, and that each
 * call answered 511 was later repeated with a 200.
 */
package com.prilavik.one

import com.prilavik.one.main.view.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class TokenRefreshTest : AppTest() {
    @Test
    fun callsAnswered511AreRetriedAfterOneTokenRefresh() {
        val device = Device.launch().signIn("refresh.user@example.com")
        val state = Device.server.state
        // Only requests after this index count.
        val before = state.requests.size
        state.expireTokens()

        device.away(61).enterPin(Device.PIN).waitFor("the main screen") { activity is MainActivity }
        val calls = state.requests.drop(before)
        assertEquals(listOf(200), calls.filter { it.path.endsWith("token/refresh") }.map { it.status })
        val refused = calls.filter { it.status == 511 }
        assertTrue(refused.isNotEmpty())
        refused.forEach { r -> assertTrue("$r retried", calls.any { it.path == r.path && it.status == 200 && calls.indexOf(it) > calls.indexOf(r) }) }
    }
}
