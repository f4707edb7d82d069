/*
 * Opens the Notes micro app and searches for coffee, so only the matching note shows. It then adds
 * a note to the server's state and checks that a pull reloads the whole list.
 */
package com.prilavik.one.engine

import com.prilavik.one.AppTest
import com.prilavik.one.Device
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.server.obj

/** The Notes app's search field runs its search method; pulling the screen down runs its refresh action. */
class MicroAppSearchRefreshTest : AppTest() {
    @Test
    fun searchFieldAndPullToRefreshReloadTheList() {
        val device = signedIn().openApp("Notes")
        device.type("search_input", "coffee").tap("search_button")
        var screen = device.screen()
        assertTrue(screen, screen.contains("The coffee machine is fixed"))
        assertFalse(screen, screen.contains("Bring the slides on Monday"))

        synchronized(Device.server.state) { Device.server.state.notes.add(obj("title" to "Lunch at noon", "author" to "Sam Lee")) }
        device.pull()
        screen = device.screen()
        // Both notes show after the pull, so the refresh drops the coffee filter and also brings
        // the note added meanwhile.
        assertTrue(screen, screen.contains("Bring the slides on Monday") && screen.contains("Lunch at noon"))
    }
}
