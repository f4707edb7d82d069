/*
 * Adds a validation state to a view's drawable state by wrapping the view as a
 * ValidationStateHolder. setValidationState stores the state and asks the wrapped view to refresh.
 * onCreateDrawableState then appends the matching state attribute to the wrapped view's own
 * drawable state.
 */
package com.prilavik.one.views

import android.view.View
import com.prilavik.one.PrilavikOne
import com.prilavik.one.mytemobile.R
import com.prilavik.one.views.ValidationStateHolder.ValidationState

class ValidationStateDrawable(private val adaptee: ValidationStateHolder) : ValidationStateHolder {
    private companion object {
        /**
         * View.mergeDrawableStates is protected, so a View subclass instance is kept only to reach
         * it.
         */
        private val DEFAULT_STATE_HOLDER = DrawableStateView()

        private val STATE_DEFAULT = intArrayOf(R.attr.validation_state_default)
        private val STATE_VALIDATED = intArrayOf(R.attr.validation_state_validated)
        private val STATE_UNVALIDATED = intArrayOf(R.attr.validation_state_unvalidated)
        private val STATE_ERROR = intArrayOf(R.attr.validation_state_error)
    }

    private class DrawableStateView : View(PrilavikOne.applicationContext()) {
        fun mergeStates(baseState: IntArray, additionalState: IntArray): IntArray {
            return View.mergeDrawableStates(baseState, additionalState)
        }
    }

    private var validationState = ValidationState.Default

    override fun superOnCreateDrawableState(maxStateCount: Int): IntArray {
        TODO("not implemented")
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One extra slot is reserved so that the single validation attribute can be merged into
        // the array the adaptee returns.
        val backgroundDrawableState: IntArray = adaptee.superOnCreateDrawableState(extraSpace + 1)

        val validationDrawableState: IntArray = when (validationState) {
            ValidationState.Default -> STATE_DEFAULT
            ValidationState.Validated -> STATE_VALIDATED
            ValidationState.Unvalidated -> STATE_UNVALIDATED
            ValidationState.Error -> STATE_ERROR
        }

        // Exactly one of the four validation attributes is added, and it follows the base states.
        return DEFAULT_STATE_HOLDER.mergeStates(backgroundDrawableState, validationDrawableState)
    }

    override fun setValidationState(newState: ValidationState) {
        // Setting the same state again does not trigger a refresh.
        if (validationState != newState) {
            validationState = newState
            // The adaptee is the view whose drawable state reflects the validation state
            (adaptee as View).refreshDrawableState()
        }
    }
}
