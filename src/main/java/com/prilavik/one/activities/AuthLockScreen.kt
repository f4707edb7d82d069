/*
 * Shows a full-screen white dialog holding a toolbar whose menu item re-checks authentication, and
 * dismisses itself once that check no longer reports Locked. onCreateDialog builds the borderless
 * window, and onCreateView fills it and creates the Job that scopes the check. onDestroy cancels
 * that Job, so a check still running when the fragment goes away never reaches dismiss.
 */
package com.prilavik.one.activities

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import com.prilavik.one.auth.token.Token
import com.prilavik.one.common.base.BaseDialogFragment
import com.prilavik.one.mytemobile.R
import com.prilavik.one.utils.ValidityState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class AuthLockScreen : BaseDialogFragment(), CoroutineScope {
    private lateinit var job: Job

    /**
     * Checks run on the main thread, so dismissing the dialog from inside launch is done there.
     */
    override val coroutineContext: CoroutineContext get() = job + Dispatchers.Main

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.auth_lock_screen, container, false)
        // The Job must exist before any menu click launches a coroutine, because coroutineContext
        // reads it.
        job = Job()

        view.findViewById<Toolbar>(R.id.toolbar).run {
            this.setOnMenuItemClickListener {
                launch {
                    // Any state other than Locked closes the lock screen; a Locked result leaves
                    // it open for another try.
                    if(Token.ensureAuthenticated() != ValidityState.Locked) {
                        dialog?.dismiss()
                    }
                }
                true // Event was handled.
            }
            inflateMenu(R.menu.auth_lock_screen_menu)
        }

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A Dialog needs a Context, so creating it before attachment fails here instead of later.
        val act = activity ?: throw IllegalStateException("Tried to create Lock Screen at a detached state")
        val fullscreenLayout = RelativeLayout(act)
        fullscreenLayout.layoutParams =
                ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )

        val result = Dialog(act)
        result.requestWindowFeature(Window.FEATURE_NO_TITLE)
        result.setContentView(fullscreenLayout)
        // The window is sized after setContentView to MATCH_PARENT on both axes, which makes the
        // dialog cover the whole screen.
        result.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.WHITE))
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        return result
    }
}
