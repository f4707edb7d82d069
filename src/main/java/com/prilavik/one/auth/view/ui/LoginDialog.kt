/*
 * Builds a login prompt as an AlertDialog with username and password fields, prefilling the
 * username from the injected TokenStore's token after URI-decoding it. The dialog is built in
 * init, so callers set onSubmit and onCancel afterwards and then call show. OK passes both the
 * constructor credentials and the typed text to onSubmit, and Cancel reports through onCancel.
 */
package com.prilavik.one.auth.view.ui

import android.content.Context
import android.net.Uri
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.prilavik.one.common.TokenStore
import com.prilavik.one.mytemobile.R
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.closestDI
import org.kodein.di.instance

internal class LoginDialog(context: Context, private val username: String?, private val password: String?) : DIAware {

    override val di: DI by closestDI(context)

    private val userIdHandler: TokenStore by instance()

    /**
     * Arguments in order are the constructor username and password, either of which may be null,
     * then the typed username and password, which are never null but may be empty.
     */
    var onSubmit: ((String?, String?, String, String) -> Unit)? = null
    var onCancel: (() -> Unit)? = null

    private lateinit var usernameView: EditText
    private lateinit var passwordView: EditText

    private lateinit var dialog: AlertDialog

    /**
     * Builds the views and dialog here so the lateinit fields are set before show is called.
     */
    init {
        buildDialog(context)
    }

    private fun buildDialog(context: Context) {

        usernameView = EditText(context).apply {
            hint = "Username"
            userIdHandler.token?.let {
                setText(Uri.decode(it))
            }
        }

        passwordView = EditText(context).apply {
            hint = "Password"
            inputType = InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD
        }

        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(usernameView)
            addView(passwordView)
        }

        val builder = AlertDialog.Builder(context).apply {
            setTitle(R.string.authentication_title)
            setView(layout)
            // Back press and outside touches will not dismiss the dialog, so the buttons are the
            // way to close it.
            setCancelable(false)
            setPositiveButton(R.string.ok_text) { _, _ ->
                onSubmit?.invoke(
                    username,
                    password,
                    usernameView.text.toString(),
                    passwordView.text.toString()
                )
            }
            setNegativeButton(R.string.cancel_text) { _, _ ->
                onCancel?.invoke()
            }
            setOnCancelListener {
                onCancel?.invoke()
            }
        }
        dialog = builder.create()
    }

    fun show() {
        dialog.show()
        // Focus goes to the password field when a stored token filled in the username, and to the
        // username field when the token is null or blank.
        if (!userIdHandler.token.isNullOrBlank()) {
            passwordView.requestFocus()
        } else {
            usernameView.requestFocus()
        }
    }
}
