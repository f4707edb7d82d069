/*
 * Base for the PIN screens. It inflates the subclass's layoutId and gives a main-thread coroutine
 * scope, whose job is created in onActivityCreated and cancelled in onDestroy. One focusView is
 * tracked, and all keyboard show and hide requests go to it. showCheckMarkAndFocus fades in a
 * check mark, moves focus away from the input and then reports the fragment to the activity as a
 * FragmentResultListener.
 */
package com.prilavik.one.auth.view.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.prilavik.one.androidext.hideSoftKeyboard
import com.prilavik.one.androidext.showSoftKeyboard
import com.prilavik.one.common.base.BaseFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

abstract class PinFragment : BaseFragment(), CoroutineScope {
    /**
     * Usable only after onActivityCreated, because job is lateinit until then.
     */
    override val coroutineContext: CoroutineContext get() = job + Dispatchers.Main

    private lateinit var job: Job

    /**
     * Target of keyboard requests; while it is null, setKeyboardShown does nothing.
     */
    private var focusView: View? = null

    protected abstract val layoutId: Int

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        job = Job()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(layoutId, container, false)
    }

    /**
     * Cancelling the job stops every coroutine launched in this scope.
     */
    override fun onDestroy() {
        job.cancel()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        setKeyboardShown(true)
    }

    /**
     * Passing null clears the target without moving focus anywhere.
     */
    protected fun setFocusView(view: View?) {
        view?.requestFocus()
        this.focusView = view
        if (view is EditText) {
            setKeyboardShown(true)
        }
    }


     /**
      * Fades the check mark in over 200 ms, then makes it visible. 100 ms after that it notifies
      * the activity, which must implement FragmentResultListener for the cast to succeed.
      */
     protected open fun showCheckMarkAndFocus(checkMarkView: View, focusView: View) {
        checkMarkView.animate().alpha(1f).setDuration(200).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                checkMarkView.visibility = View.VISIBLE
                checkMarkView.postDelayed({
                    (activity as FragmentResultListener?)?.fragmentResult(this@PinFragment)
                }, 100)

            }
        })
        // focusView is cleared first, so the setKeyboardShown(false) call below finds no target.
        setFocusView(null)
        focusView.requestFocus()
        setKeyboardShown(false)
    }


    protected fun setKeyboardShown(show: Boolean) {
        if (show) {
            this.focusView?.requestFocus()
            // focusView is read again when the 100 ms delay fires, so if it was cleared in the
            // meantime, no keyboard is shown.
            this.focusView?.postDelayed({
                this.focusView?.let { it.showSoftKeyboard() }
            }, 100)
        } else {
            this.focusView?.let {  it.hideSoftKeyboard()}
        }
    }
}
