/*
 * Edits the signed-in user's profile by picking a new avatar from the gallery and changing the job
 * title, then saves. The result is checked on the fake server, on the profile screen and in
 * ProfileViewModel. The profile must also keep the points and employer domain, which the edit
 * screen does not touch.
 */
package com.prilavik.one.social

import com.prilavik.one.main.signedIn
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.prilavik.one.AppTest
import com.prilavik.one.Device
import com.prilavik.one.isRed
import com.prilavik.one.profile.viewmodels.ProfileViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditProfileTest : AppTest() {
    @Test
    fun anEditedFieldAndAnUploadedAvatarShowOnTheProfileAfterTheSave() {
        val device = signedIn().tap("profile_button").tap("edit")
        // Nothing has changed yet, so the header action is disabled; the new picture alone is
        // enough to enable it.
        assertFalse(device.view("header_context_action").isEnabled)
        device.tap("profile").tap("gallery").pickPicture()
        assertTrue(device.view("header_context_action").isEnabled)
        device.scrollTo("Product Manager").type("Product Manager", "Head of Product").tap("Save")

        val alex = Device.server.state.users.getValue(1001).profile
        assertEquals("Head of Product", alex["Title"])
        assertTrue((alex["Image"] as String).startsWith("${Device.server.baseUrl}/media/uploads/"))
        assertTrue(isRed(Device.server.state.uploads.getValue((alex["Image"] as String).substringAfterLast('/')).data))

        // the profile screen shows the saved values and keeps its points and domain
        val screen = device.waitFor("the saved title") { screen().contains("profile_subtitle: Head of Product • Operations") }.screen()
        assertTrue(screen.contains("profile_name: Alex Morgan") && screen.contains("points: 120 points"))
        val profile = ViewModelProvider(device.activity as FragmentActivity)[ProfileViewModel::class.java]
        assertEquals(alex["Image"], profile.profileImage.value)
        assertEquals(Device.server.baseUrl.substringAfter("://"), profile.employerDomain.value)
    }
}
