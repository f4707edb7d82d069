/*
 * Declares a TextView that hands drawable-state creation and validation-state changes to a
 * ValidationStateDrawable, built for this view on first use. The helper is created lazily under a
 * lock and then kept. superOnCreateDrawableState exposes the base class's own drawable-state
 * computation through the ValidationStateHolder interface.
 */
package com.prilavik.one.views

import android.content.Context
import android.util.AttributeSet

class ValidatableTextView(context: Context, attrs: AttributeSet) : androidx.appcompat.widget.AppCompatTextView(context, attrs),
        ValidationStateHolder {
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

    override fun setValidationState(newState: ValidationStateHolder.ValidationState) {
        getValidatableViewAdapter().setValidationState(newState)
    }
}
