/*
 * Second step of PIN entry, where the typed confirmation is checked by a PinViewModel shared with
 * the hosting activity. Text typed into pin_confirm flows into the model's confirmPin, and the
 * model's LiveData drives the screen: digitStates tints the four digit images, matchState reports
 * the result and locked ends the attempt. On a mismatch the device vibrates and the container
 * shakes, then the attempt is recorded and the field cleared. On a match the check mark is shown
 * and PinFragment reports the result to the activity. On lock the PIN is cleared and the screen
 * goes back.
 */
package com.prilavik.one.auth.view.ui

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.Editable
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.prilavik.one.androidext.hideSoftKeyboard
import com.prilavik.one.auth.viewmodels.PinViewModel
import com.prilavik.one.common.messages.MessageQueue
import com.prilavik.one.mytemobile.R
import android.widget.EditText
import com.prilavik.one.views.ScreenHeader

/**
 * Open so subclasses can change what happens on lock by overriding onPinConfirmFailed.
 */
open class PinConfirmationFragment : PinFragment(){
    override val layoutId: Int = R.layout.fragment_pin_confirm

    private lateinit var viewModel: PinViewModel

    // The views of fragment_pin_confirm, looked up by id; pin_confirm is null once the view is gone.
    private val first_confirm get() = requireView().findViewById<ImageView>(R.id.first_confirm)
    private val second_confirm get() = requireView().findViewById<ImageView>(R.id.second_confirm)
    private val third_confirm get() = requireView().findViewById<ImageView>(R.id.third_confirm)
    private val fourth_confirm get() = requireView().findViewById<ImageView>(R.id.fourth_confirm)
    private val pin_confirm: EditText? get() = view?.findViewById(R.id.pin_confirm)
    private val pin_container get() = requireView().findViewById<View>(R.id.pin_container)
    private val four_digit_check get() = requireView().findViewById<View>(R.id.four_digit_check)
    private val toolbar get() = requireView().findViewById<ScreenHeader>(R.id.toolbar)

    /**
     * Built anew on each access; index i matches digitStates[i], so digitStates must have no more
     * than four entries.
     */
    private val confirmViews: List<ImageView> get() = run {
        listOf<ImageView>(
            first_confirm,
            second_confirm,
            third_confirm,
            fourth_confirm
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without an activity no observers are set and viewModel stays unassigned.
        val activity = activity ?: return

        // Scoped to the activity, so every fragment of that activity gets the same model and its
        // PIN state.
        val vm = ViewModelProvider(activity).get(PinViewModel::class.java)
        viewModel = vm

        // Only true acts; false or null are ignored. Attempts are reset before leaving, so a later
        // try starts with a fresh count.
        vm.locked.observe(viewLifecycleOwner, Observer {
            if (it == true) {
                viewModel.resetAttempts()
                onPinConfirmFailed()
            }
        })

        // A null color removes the tint, and any other value tints the matching digit image.
        viewModel.digitStates.forEachIndexed { index, liveData ->
            liveData.observe(viewLifecycleOwner, Observer { color ->
                if (color == null) confirmViews[index].clearColorFilter()
                else confirmViews[index].setColorFilter(color)
            })
        }

        // 0: PIN matched, 1: PIN mismatch, 2: nothing to show
        vm.matchState.observe(viewLifecycleOwner, Observer {
            when {
                it == null || it == 2 -> {
                }
                it == 1 -> {
                    // With no vibrator, neither the shake nor the attempt recording happens for
                    // this mismatch.
                    val vib = this.activity?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?

                    if (vib != null) {
                        // Pattern: wait 0 ms, buzz 70 ms, pause 50 ms, buzz 70 ms; -1 means it
                        // plays once. Below API 26 the older overload takes the same pattern.
                        if (Build.VERSION.SDK_INT < 26) vib.vibrate(longArrayOf(0, 70, 50, 70),-1)
                        else vib.vibrate(VibrationEffect.createWaveform(longArrayOf(0, 70, 50, 70), -1))

                        val shakeAnim = AnimationUtils.loadAnimation(context, R.anim.shake)
                        shakeAnim.setAnimationListener(object : Animation.AnimationListener {
                            override fun onAnimationRepeat(animation: Animation?) {

                            }

                            // The attempt is counted and the field cleared only once the shake
                            // ends, so the wrong digits stay visible while it plays. Clearing the
                            // text runs the watcher below, which sets confirmPin to the empty
                            // text.
                            override fun onAnimationEnd(animation: Animation?) {
                                viewModel.recordAttempt()
                                pin_confirm?.apply {

                                    setText(null)
                                }


                            }

                            override fun onAnimationStart(animation: Animation?) {
                            }
                        })
                        pin_container.startAnimation(shakeAnim)
                    }
                }
                it == 0 -> {
                    // The toolbar takes focus, so the PIN field no longer holds the keyboard.
                    showCheckMarkAndFocus(four_digit_check, toolbar)
                }
            }
        })

    }

    /**
     * Focus is set again on each resume, because the base class only shows the keyboard for
     * whatever focusView it already holds.
     */
    override fun onResume() {
        super.onResume()
        setFocusView(pin_confirm)
    }

    /**
     * The base clears focusView before calling setKeyboardShown(false), so that call hides
     * nothing; hiding from the root view here is what actually closes the keyboard.
     */
    override fun showCheckMarkAndFocus(checkMarkView: View, focusView: View) {

        super.showCheckMarkAndFocus(checkMarkView, focusView)
        view?.let{it.hideSoftKeyboard()}
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        toolbar.setCustomBackListener {
            activity?.onBackPressed()
        }

        // Tapping any digit image returns focus to pin_confirm and opens the keyboard.
        this.confirmViews.forEach {
            it.setOnClickListener {
                setKeyboardShown(true)
                this@PinConfirmationFragment.setFocusView(pin_confirm)
            }
        }

        pin_confirm?.addTextChangedListener(object : ValidatingTextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // The value is set only when it differs from the text, so unchanged text does not
                // notify confirmPin's observers again.
                if (viewModel.confirmPin.value != editable.toString()) {
                    viewModel.confirmPin.value = editable
                }
            }
        })

    }

    /**
     * The PIN is cleared before the toast and the back navigation, so the earlier step starts
     * empty.
     */
    protected open fun onPinConfirmFailed() {
        viewModel.clearPin()
        MessageQueue.showToastRes(R.string.pin_confirm_failed)
        (activity)?.onBackPressed()
    }
}
