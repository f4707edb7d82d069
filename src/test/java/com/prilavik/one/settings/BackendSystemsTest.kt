/*
 * Walks the Travel system's credentials form through a refusal, a save and a clear. After each
 * step it checks both the stub server's saved credentials for the user and the status text in the
 * system's row.
 */
package com.prilavik.one.settings

import android.view.View
import android.widget.TextView
import com.prilavik.one.AppTest
import com.prilavik.one.mytemobile.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class BackendSystemsTest : AppTest() {
    @Test
    fun credentialsAreRefusedWithoutPasswordThenSavedShownValidAndCleared() {
        val device = signedIn().openSettings().tap("accounts")
        // The status label sits beside the view named after the system, so it is found through
        // that view's parent.
        fun status(system: String) = ((device.view(system).parent as View).findViewById<TextView>(R.id.system_status)).text.toString()
        assertEquals(device.app.getString(R.string.creds_NoLogonSaved), status("Travel"))

        // A user name without a password is refused on the device with a toast, and nothing
        // reaches the server.
        device.touch("Travel").type("user_name", "alex").tap("save_button")
        assertEquals(device.app.getString(R.string.system_login_validate), ShadowToast.getTextOfLatestToast())
        assertTrue(alex.credentials.isEmpty())

        device.type("user_password", "secret").tap("save_button")
        assertEquals(mapOf("Travel" to "alex"), alex.credentials)
        assertEquals(device.app.getString(R.string.creds_LogonSavedAndValid), status("Travel"))

        device.touch("Travel").tap("clear_button").tap("Yes")
        assertTrue(alex.credentials.isEmpty())
        assertEquals(device.app.getString(R.string.creds_NoLogonSaved), status("Travel"))
    }
}
