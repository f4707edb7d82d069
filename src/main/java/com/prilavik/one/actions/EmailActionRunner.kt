/*
 * Opens a mail app with a prefilled message built from the email control's bound fields. The
 * address, subject and body are resolved through the view model, packed into a mailto URI and sent
 * as an ACTION_VIEW intent. If no activity can handle that intent, a toast is shown instead and
 * the runner returns false.
 */
package com.prilavik.one.actions

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.prilavik.one.app.ViewModel
import com.prilavik.one.controls.EmailControl
import com.prilavik.one.utils.showToast
import com.prilavik.one.mytemobile.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class EmailActionRunner(
    private val viewModel: ViewModel,
    private val emailControl: EmailControl,
    private val context: Context
) {
    suspend operator fun invoke(): Boolean {
        val emailAddress = viewModel.resolveBindings(emailControl.emailAddress)
        val subject = viewModel.resolveBindings(emailControl.subject)
        val body = viewModel.resolveBindings(emailControl.body)
        // Subject and body are URI-encoded with spaces left unescaped, so "Hi there" stays "Hi
        // there". The address is appended unencoded and is omitted only when it resolves to null.
        val uri =
            Uri.parse("${"mailto:?subject=${Uri.encode(subject, " ")}&body=${Uri.encode(body, " ")}"}${if (emailAddress != null) "&to=$emailAddress" else ""}")
        val viewActionIntent = Intent(Intent.ACTION_VIEW)
        viewActionIntent.data = uri

        return if (viewActionIntent.resolveActivity(context.packageManager) != null) {
            context.startActivity(viewActionIntent)
            true
        } else {
            // The toast is posted on the main dispatcher because invoke may be running on another
            // one.
            withContext(Dispatchers.Main) {
                context.showToast(R.string.toast_no_app_for_email)
            }
            false
        }
    }
}
