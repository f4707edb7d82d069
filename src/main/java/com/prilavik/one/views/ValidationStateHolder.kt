/*
 * Lets a view hold a validation state and build its drawable state, with a separate entry point
 * for the superclass's version.
 */
package com.prilavik.one.views

interface ValidationStateHolder {
    enum class ValidationState(stateId: Int) {
        Default(1),
        Validated(2),
        Unvalidated(3),
        Error(4)
    }

    fun superOnCreateDrawableState(extraSpace: Int): IntArray

    fun onCreateDrawableState(extraSpace: Int): IntArray

    fun setValidationState(validationState: ValidationState)
}
