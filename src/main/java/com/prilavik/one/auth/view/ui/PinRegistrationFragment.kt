/*
 * Drives a four-field PIN entry screen. It binds an activity-scoped PinViewModel into the layout
 * and moves focus forward as each field gets one character, or back through gotoPreviousAction.
 * When the view model reports the PIN complete, it shows a check mark. onCreateView must run
 * before onActivityCreated, because onActivityCreated writes to the binding that onCreateView
 * creates.
 */
package com.prilavik.one.auth.view.ui

import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.prilavik.one.auth.viewmodels.PinViewModel
import com.prilavik.one.binding.PinScreenBinding
import com.prilavik.one.mytemobile.R
import kotlinx.coroutines.launch

class PinRegistrationFragment : PinFragment() {

    private lateinit var viewModel: PinViewModel
    private lateinit var binding: PinScreenBinding

    override val layoutId: Int = R.layout.fragment_pin_register

    // The views of fragment_pin_register, looked up by id.
    private val first_digit get() = requireView().findViewById<PinEditText>(R.id.first_digit)
    /**
     * These getters run findViewById on every access and go through requireView, so they throw
     * when no view exists.
     */
    private val second_digit get() = requireView().findViewById<PinEditText>(R.id.second_digit)
    private val third_digit get() = requireView().findViewById<PinEditText>(R.id.third_digit)
    private val fourth_digit get() = requireView().findViewById<PinEditText>(R.id.fourth_digit)
    private val four_digit_check get() = requireView().findViewById<View>(R.id.four_digit_check)
    private val toolbar get() = requireView().findViewById<View>(R.id.toolbar)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // With no activity the method returns here, leaving viewModel unset and no listener
        // registered.
        activity?.let { activity ->
            viewModel = ViewModelProvider(activity).get(PinViewModel::class.java)
        } ?: return

        // The instance is scoped to the activity and may carry state from earlier use, so it is
        // reset before the layout binds to it.
        viewModel.reset()
        binding.pinState = viewModel

        first_digit.addTextChangedListener(DigitTextWatcher(second_digit))
        second_digit.addTextChangedListener(DigitTextWatcher(third_digit))
        third_digit.addTextChangedListener(DigitTextWatcher(fourth_digit))
        // The fourth field hands focus back to the first, so typing wraps round the row.
        fourth_digit.addTextChangedListener(DigitTextWatcher(first_digit))
        // Backward moves start at the second field, because the first has no field before it.
        second_digit.gotoPreviousAction = {
            setFocusView(first_digit)
        }
        third_digit.gotoPreviousAction = {
            setFocusView(second_digit)
        }
        fourth_digit.gotoPreviousAction = {
            setFocusView(third_digit)
        }
        viewModel.pinComplete.observe(viewLifecycleOwner, Observer {
            // Null and false values are ignored, so only a true value shows the check mark.
            if (it != true) {
                return@Observer
            }
            launch {
                showCheckMarkAndFocus(four_digit_check, toolbar)
            }
        })
        setFocusView(first_digit)
        setKeyboardShown(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned root to container
        // itself.
        binding = DataBindingUtil.inflate(inflater, layoutId, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private inner class DigitTextWatcher(private val digitView: View) : ValidatingTextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // Only an edit that leaves exactly one character moves focus, so clearing a field
            // (length 0) keeps focus where it is.
            if (s?.length == 1) {
                setFocusView(digitView)
            }
        }
    }
}
