/*
 * Checks that an EditProfileViewModel created straight after sign-in, before any profile has been
 * loaded, still delivers a settings list with a Title entry.
 */
package com.prilavik.one.social

import com.prilavik.one.main.signedIn
import com.prilavik.one.AppTest
import com.prilavik.one.profile.viewmodels.EditProfileViewModel
import org.junit.Test

class EditProfileSettingsTest : AppTest() {
    @Test
    fun theSettingsLoadWhenAskedBeforeTheProfile() {
        val device = signedIn()
        val model = EditProfileViewModel()
        model.settings.observeForever {}
        device.waitFor("the settings") { model.settings.value?.any { it.key == "Title" } == true }
    }
}
