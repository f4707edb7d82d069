/*
 * Declares a Material text input field that hands drawable-state creation and validation-state
 * changes to a ValidationStateDrawable, built for this view on first use and then kept.
 * superOnCreateDrawableState exposes the base class's own drawable-state computation through the
 * ValidationStateHolder interface. setValid maps true to Validated and false to Unvalidated, then
 * goes through the same helper.
 */
package com.prilavik.one.views

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputEditText

class ValidationStateEditText(context: Context, attrs: AttributeSet) : TextInputEditText(context, attrs), ValidationStateHolder {

    private var validatableAdapter: ValidationStateHolder? = null

    @Synchronized
    private fun getValidatableViewAdapter(): ValidationStateHolder {
        return validatableAdapter ?: run {
            ValidationStateDrawable(this).also {
                validatableAdapter = it
            }
        }
    }

    override fun superOnCreateDrawableState(i: Int): IntArray {
        return super.onCreateDrawableState(i)
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        return getValidatableViewAdapter().onCreateDrawableState(extraSpace)
    }

    fun setValid(isValid: Boolean) {
        this.setValidationState(if (isValid) ValidationStateHolder.ValidationState.Validated else ValidationStateHolder.ValidationState.Unvalidated)
    }

    override fun setValidationState(newState: ValidationStateHolder.ValidationState) {
        getValidatableViewAdapter().setValidationState(newState)
    }

}
