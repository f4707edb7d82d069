/*
 * Signs a user in, puts a token into the older shared-preferences storage and signs out, then
 * checks that the server recorded one session for that user with elapsed time, and that the token,
 * user names, old stored token, PIN and stored cards are all gone.
 */
package com.prilavik.one

import android.content.Context
import com.prilavik.one.auth.token.Token
import com.prilavik.one.common.usage.UserData
import com.prilavik.one.dimens.PrefsNameProvider
import com.prilavik.one.login.view.ui.LoginActivity
import com.prilavik.one.storage.DatabaseHelper
import com.prilavik.one.utils.SecurePreferences
import com.prilavik.one.utils.ValidityState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class LogoutTest : AppTest() {
    /**
     * Counts the Card table's rows by opening the database with the helper's encryption key; use
     * closes the cursor afterwards.
     */
    private fun cards() = DatabaseHelper.getInstance().getWritableDatabase(DatabaseHelper.encryptionKey)
        .rawQuery("SELECT COUNT(*) FROM Card", null).use { it.moveToFirst(); it.getInt(0) }

    @Test
    fun signingOutReportsTheTimeWipesTheUsersDataAndShowsTheLoginForm() {
        val device = Device.launch().withFirebase().signIn("out.user@example.com")
        // A count above zero shows that sign-in stored cards, so the final zero proves sign-out
        // removed them.
        assertTrue(cards() > 0)
        // a token still in the storage of earlier versions, from which the next start would take it
        val oldStorage = device.app.getSharedPreferences(PrefsNameProvider.getPrefsName(), Context.MODE_PRIVATE)
        oldStorage.edit().putString("BinarySecurityToken", Token.token).apply()
        Thread.sleep(600)
        device.tap("No").away(61).tap("header_context_action").tap("Yes")
            .waitFor("the login form") { activity is LoginActivity && shows("email_login") }

        // single() fails unless exactly one session reached the server, and its UserId must be the
        // id of the user with the signed-in email.
        val session = Device.server.state.sessions.single()
        assertEquals(Device.server.state.userForEmail("out.user@example.com").id, session["UserId"])
        assertTrue((session["EllapsedSeconds"] as Int) > 0)
        assertEquals(ValidityState.Empty, Token.tokenState)
        assertNull(UserData.firstName)
        assertNull(UserData.companyDisplayName)
        assertFalse(oldStorage.contains("BinarySecurityToken"))
        assertFalse(SecurePreferences.contains("com.prilavik.one.PREF_KEY_PIN"))
        assertEquals(0, cards())
    }
}
