package com.prilavik.one.engine

import com.prilavik.one.AppTest
import com.prilavik.one.main.view.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The Actions sample app's actions that work on its own screens: invoke, confirm-invoke, alert, navigate (also clearing the screen stack), go back, set data, multi action. */
class ActionsTest : AppTest() {
    private fun methods() = requests("execute/method").map { it.body.substringAfter("\"MethodName\":\"").substringBefore('"') }

    @Test
    fun eachActionDoesWhatItSays() {
        val device = signedIn().openApp("Actions")
        assertTrue(device.screen().contains("label_text: Status: Open"))

        device.tap("Approve")
        assertTrue(device.screen().contains("label_text: Status: Approved by Alex"))

        // cancelled: the cancel action runs instead of the method, and the screen stays as it is
        device.tap("Reject")
        assertTrue(device.screen().contains("alertTitle: Reject the request\nmessage: Tell us why."))
        device.tap("Keep it")
        assertEquals(listOf("ActionsVM_Load", "ActionsVM_Approve", "ActionsVM_Keep"), methods())
        assertTrue(device.screen().contains("label_text: Status: Approved by Alex"))
        // confirmed: the comment goes to its field and with the method
        device.tap("Reject").typeInDialog("Too expensive").tap("Reject")
        assertTrue(requests("execute/method").last().body.contains("\"MethodParams\":{\"comment\":\"Too expensive\"}"))
        assertTrue(device.screen().contains("label_text: Status: Rejected: Too expensive"))

        device.tap("Show an alert")
        assertTrue(device.screen().contains("alertTitle: Show an alert\nmessage: Status is Rejected: Too expensive"))
        device.tap("OK").tap("Details")
        assertTrue(device.screen().contains("label_text: The request is Rejected: Too expensive."))
        device.tap("Back")
        assertTrue(device.screen().contains("label_text: Status: Rejected: Too expensive"))
        // a navigate that clears the stack: the main screen is the only one left, its initial action runs again
        device.tap("Details").tap("Start over")
        assertTrue(device.screen().contains("label_text: Status: Open"))

        // each value kind of set data: IntMax, True, a binding, the time
        device.tap("Set the values")
        assertTrue(device.screen().contains("label_text: Counter 2147483647, flag true, comment [Open again]"))
        // the multi action stops at its failing method: the error shows and the counter keeps its value
        device.tap("Fail, then set")
        val screen = device.screen()
        assertTrue(screen, screen.contains("message: A server error occurred: The approval system is down."))
        assertTrue(screen, screen.contains("label_text: Counter 2147483647"))
        device.tap("OK").back()
        assertTrue(device.activity is MainActivity)
    }
}
