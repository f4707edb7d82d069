package com.prilavik.one.social

import com.prilavik.one.main.signedIn
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.prilavik.one.AppTest
import com.prilavik.one.Device
import com.prilavik.one.main.view.ui.MainActivity
import com.prilavik.one.profile.viewmodels.ProfileViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class EditProfileTest : AppTest() {
    @Test
    fun anEditedFieldAndAnUploadedAvatarShowAfterAReload() {
        val device = signedIn().tap("profile_button").tap("edit")
        assertFalse(device.view("header_context_action").isEnabled)
        device.tap("profile").tap("gallery").pickPicture()
        assertTrue(device.view("header_context_action").isEnabled)
        device.scrollTo("Product Manager").type("Product Manager", "Head of Product").tap("Save")
        assertTrue(device.screen().contains("profile_name: Alex Morgan"))

        val alex = Device.server.state.users.getValue(1001).profile
        assertEquals("Head of Product", alex["Title"])
        assertTrue((alex["Image"] as String).startsWith("${Device.server.baseUrl}/media/uploads/"))

        device.back()
        assertTrue(device.activity is MainActivity)
        device.tap("profile_button")
        assertTrue(device.screen().contains("profile_subtitle: Head of Product • Operations"))
        val profile = ViewModelProvider(device.activity as FragmentActivity)[ProfileViewModel::class.java]
        assertEquals(alex["Image"], profile.profileImage.value)
    }
}
