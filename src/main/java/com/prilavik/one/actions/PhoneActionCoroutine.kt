package com.prilavik.one.actions

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.prilavik.one.app.ViewModel
import com.prilavik.one.controls.PhoneAction
import com.prilavik.one.mytemobile.R
import com.prilavik.one.utils.showToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * PhoneAction Coroutine
 */
class PhoneActionCoroutine(private val viewModel: ViewModel, private val phoneAction: PhoneAction, private val context: Context) {
    /**
     * This executes an async, coroutine based task for opening the dialer with the bound phone number
     * @return - returns true if the dialer was opened, false if no application can handle the call
     */
    suspend fun run(): Boolean {
        val phoneNumber = viewModel.resolveBindings(phoneAction.phoneNumber)
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call. The resolved number is inserted after "tel:" unchanged.
        val dialIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))

        // Verify that the intent will resolve to an activity
        if (dialIntent.resolveActivity(context.packageManager) != null) {
            context.startActivity(dialIntent)
            return true
        }

        // The toast is shown on the main dispatcher because this suspend function may be called
        // from a background dispatcher.
        withContext(Dispatchers.Main) {
            context.showToast(R.string.toast_no_app_for_phone_call)
        }
        return false
    }
}
