/*
 * Builds a new EditText on each call, styled with the app's edit-text style, line multiplier and
 * Lato light font, for use as a dialog comment field.
 */
package com.prilavik.one.actions

import android.content.Context
import android.widget.EditText
import com.prilavik.one.androidext.applyTextStyle
import com.prilavik.one.mytemobile.R

internal class CreateEditTextLambda(
    private val context: Context
) : () -> EditText {
    override fun invoke(): EditText {
        return EditText(context).apply {
            applyTextStyle(
                R.style.Widget_Prilavik_EditText,
                R.dimen.style_text_line_multiplier,
                R.font.lato_light
            )
        }
    }
}
