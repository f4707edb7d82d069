/*
 * Checks that logging out from settings destroys the main screen before the login form is created.
 * It does this by recording each creation and destruction in the order the lifecycle callbacks
 * report them.
 */
package com.prilavik.one.settings

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.prilavik.one.AppTest
import com.prilavik.one.login.view.ui.LoginActivity
import com.prilavik.one.main.view.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class LogoutTest : AppTest() {
    @Test
    fun logoutFromSettingsReturnsToTheLoginForm() {
        val device = signedIn().openSettings()
        val seen = mutableListOf<String>()
        // Only creation and destruction are recorded; the other callbacks are empty because the
        // interface requires them.
        device.app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { seen += "created ${activity.javaClass.simpleName}" }
            override fun onActivityDestroyed(activity: Activity) { seen += "destroyed ${activity.javaClass.simpleName}" }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })

        device.tap("logout").tap("Yes")

        val main = seen.indexOf("destroyed ${MainActivity::class.java.simpleName}")
        val login = seen.indexOf("created ${LoginActivity::class.java.simpleName}")
        // The recorded list is the assertion message, so a failure shows the whole order seen.
        // indexOf gives -1 for a missing entry, so both entries must be present and login must
        // come after the main screen's destruction.
        assertEquals(seen.toString(), true, main >= 0 && login > main)
    }
}
