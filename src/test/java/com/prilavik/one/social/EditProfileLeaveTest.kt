/*
 * Checks that a profile save keeps running after the user leaves the edit screen and confirms the
 * leave dialog. The server must end up with the new title, and the profile screen must come back.
 */
package com.prilavik.one.social

import android.app.AlertDialog
import android.content.DialogInterface
import com.prilavik.one.main.signedIn
import com.prilavik.one.AppTest
import com.prilavik.one.Device
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class EditProfileLeaveTest : AppTest() {
    @Test
    fun aSaveGoesOnWhenTheScreenIsLeftMeanwhile() {
        val device = signedIn().tap("profile_button").tap("edit")
        device.scrollTo("Product Manager").type("Product Manager", "Head of Product")
        // Save, then back at once, and leave without waiting
        device.clickable("Save").performClick()
        device.activity.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The first wait reads server state rather than the screen, so it proves the save finished
        // even though the screen that started it is gone.
        device.waitFor("the saved title") { Device.server.state.users.getValue(1001).profile["Title"] == "Head of Product" }
            .waitFor("the profile") { screen().contains("profile_name: Alex Morgan") }
    }
}
