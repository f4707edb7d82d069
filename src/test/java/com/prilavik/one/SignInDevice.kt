package com.prilavik.one

import android.content.pm.ServiceInfo
import android.os.Bundle
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import org.robolectric.Shadows.shadowOf

// The device's part of the sign-in tests.

/**
 * Firebase as the app's merged manifest and its Firebase configuration would set it up (the component
 * registrars of firebase-iid and firebase-installations, the default app): the logout's push
 * unsubscription asks Firebase for the token.
 */
fun Device.withFirebase(): Device {
    if (FirebaseApp.getApps(app).isNotEmpty()) return this
    val registrar = "com.google.firebase.components.ComponentRegistrar"
    shadowOf(app.packageManager).addOrUpdateService(ServiceInfo().apply {
        name = "com.google.firebase.components.ComponentDiscoveryService"
        packageName = app.packageName
        applicationInfo = app.applicationInfo
        metaData = Bundle().apply {
            putString("com.google.firebase.components:com.google.firebase.iid.Registrar", registrar)
            putString("com.google.firebase.components:com.google.firebase.installations.FirebaseInstallationsRegistrar", registrar)
        }
    })
    FirebaseApp.initializeApp(app, FirebaseOptions.Builder().setApplicationId("1:100:android:1").setApiKey("AIzaStub")
        .setProjectId("stub").setGcmSenderId("100").build())
    return this
}

/** From the login form up to the sign-in page's answer, for [email]. */
fun Device.signInPage(email: String): Device {
    fingerprintReader()
    type("email_login", email)
    tap("terms_of_service_checkbox")
    tap("privacy_statement_checkbox")
    tap("login_button")
    waitFor("the sign-in page") { shows("webBrowser") }
    return signIn()
}
