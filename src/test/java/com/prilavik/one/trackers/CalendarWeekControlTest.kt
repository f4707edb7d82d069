/*
 * Opens the Shifts micro app from the services catalogue and checks its calendar week control. The
 * control opens on today, picks it, fills the field with today's date and runs its action once.
 * Picking yesterday then fills the field with that date and shows that date's month name.
 */
package com.prilavik.one.trackers

import com.prilavik.one.main.signedIn
import android.view.View
import android.widget.TextView
import com.prilavik.one.AppTest
import com.prilavik.one.microapp.view.ui.MicroAppActivity
import com.prilavik.one.mytemobile.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate

class CalendarWeekControlTest : AppTest() {
    @Test
    fun pickingADayFillsItsFieldAndRunsItsAction() {
        val device = signedIn().tap("services").waitFor("the catalogue") { texts().contains("Shifts") }
        val label = device.views().first { it.id == R.id.apps_item_text && (it as TextView).text.toString() == "Shifts" }
        (label.parent as View).findViewById<View>(R.id.apps_item_icon).performClick()
        device.settle()
        assertTrue(device.activity is MicroAppActivity)
        // the calendar opens on today, which it picks
        assertTrue(device.texts().contains("Shift on ${LocalDate.now().asDate()}"))
        // and runs the action once: no progress dialog comes again as the screen redraws
        val dialogs = ShadowDialog.getShownDialogs().size
        // A second of clock time lets the screen redraw. An unchanged dialog count afterwards
        // means the action did not run again.
        device.pass(1000)
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)

        device.pickDay(LocalDate.now().minusDays(1), "calendar_week_list")
        assertTrue(device.texts().contains("Shift on ${LocalDate.now().minusDays(1).asDate()}"))
        assertTrue(device.texts().contains(java.text.SimpleDateFormat("MMMM").format(LocalDate.now().minusDays(1).asDate())))
    }
}
