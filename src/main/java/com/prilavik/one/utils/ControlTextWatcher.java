/*
 * Copies what the user types in an EditText into a ViewModel field and marks the form modified.
 * The caller must add it as the EditText's TextWatcher; the constructor registers it only as a
 * focus listener, and only for number text boxes. A SearchControl stores the raw Editable under
 * its search text, while a TextBoxControl stores under the field its value names, parsing number
 * input with StringUtils. Focus changes reformat number text with the watcher detached.
 */
package com.prilavik.one.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.prilavik.one.app.AppDataField;
import com.prilavik.one.app.ViewModel;
import com.prilavik.one.controls.BaseComponent;
import com.prilavik.one.controls.SearchControl;
import com.prilavik.one.controls.TextBoxControl;

public class ControlTextWatcher implements TextWatcher, View.OnFocusChangeListener {
    private EditText editText;
    private BaseComponent field;
    private ViewModel formState;

    public ControlTextWatcher(EditText editText, BaseComponent field, ViewModel formState) {
        this.editText = editText;
        this.formState = formState;
        this.field = field;
        if (field instanceof TextBoxControl && ((TextBoxControl) field).getKeyboardType() == TextBoxControl.KeyboardType.Number) {
            this.editText.setOnFocusChangeListener(this);
        }
    }

    /**
     * True when the view model has no field of this name or the field's type is nullable; only
     * then does a parsed number stay a double.
     */
    private boolean isValueMissing() {
        AppDataField field = formState.getField(((TextBoxControl) this.field).getValue());
        return (field == null || field.getFieldType().isNullable());
    }

    private boolean isNumberType() {
        return ((TextBoxControl) field).getKeyboardType() == TextBoxControl.KeyboardType.Number;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (field instanceof SearchControl) {
            formState.fillField(((SearchControl) field).getSearchText(), s);
            formState.setModified(true);
        } else if (field instanceof TextBoxControl) {
            Object value;

            if (isNumberType()) {
                value = StringUtils.parseNumber(s.toString());

                // Convert value to string if it shouldn't be settable as a number.
                if (!isValueMissing()) {
                    value = value.toString();
                }
            } else {
                value = s.toString();
            }

            String fieldName = ((TextBoxControl) field).getValue();

            // Equal values are skipped so the form is not flagged modified; for example "1,000"
            // and "1000" both parse to 1000.0.
            if (!value.equals(formState.getValue(fieldName))) {
                formState.fillField(fieldName, value);
                formState.setModified(true);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (isNumberType()) {
            String text = editText.getText().toString();
            double number = StringUtils.parseNumber(text);

            // Detached during setText so the reformatted text does not reach afterTextChanged and
            // get stored as a user edit.
            editText.removeTextChangedListener(this);
            editText.setText(StringUtils.formatNumber(number, hasFocus));
            editText.addTextChangedListener(this);
        }
    }
}
