/*
 * Shows an editable text box bound to a control value, configured once by initializeControl and
 * refreshed from the view model by onBecameVisible. Initialization picks single or fixed
 * multi-line layout and the input type from the password flag and keyboard type, then attaches a
 * ControlTextWatcher; each visible pass resets hint, text and label. The Number keyboard clears
 * keyListenerApplied, so the first onBecameVisible installs a digit key listener once; other
 * keyboard types mark it applied up front.
 */
package com.prilavik.one.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prilavik.one.app.AppDataField;
import com.prilavik.one.app.CloudApplication;
import com.prilavik.one.app.ViewModel;
import com.prilavik.one.controls.TextBoxControl;
import com.prilavik.one.metrics.Metrics;
import com.prilavik.one.mytemobile.R;
import com.prilavik.one.utils.ControlTextWatcher;
import com.prilavik.one.utils.StringUtils;

import java.text.DecimalFormatSymbols;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

@SuppressLint("ViewConstructor")
public class TextFieldView extends AppFieldLayout<TextBoxControl> implements FullWidthField {

    private EditText editText;
    private TextView labelView;
    /**
     * False only between initializeControl and the first onBecameVisible for Number keyboards; it
     * makes setKeyListener install the listener at most once.
     */
    private boolean keyListenerApplied;

    public TextFieldView(Context context, CloudApplication appModel, TextBoxControl textBoxControl, ViewModel viewModel, Metrics.MetricsId metricsId) {
        super(context, appModel, textBoxControl, viewModel, metricsId);
    }

    /**
     * Restricts the input of the TextField to number characters.
     */
    private void setKeyListener(boolean isNumeric) {
        if (!keyListenerApplied) {
            DecimalFormatSymbols dfs = new DecimalFormatSymbols();

            editText.setKeyListener(DigitsKeyListener.getInstance("0123456789-" + (isNumeric ? dfs.getDecimalSeparator() : ",.+")));
            keyListenerApplied = true;
        }
    }

    @Override
    protected void initializeControl() {
        inflate(getContext(), R.layout.app_text_field, this);
        setGravity(Gravity.CENTER_VERTICAL);
        editText = findViewById(R.id.text_box);

        if (getCloudApplication().getEngineVersion() < 6) {
            labelView = findViewById(R.id.text_box_label);
            labelView.setVisibility(View.VISIBLE);
        } else {
            editText.setGravity(getOneControl().getAlignment().getGravity() | Gravity.TOP);
        }

        int height = getOneControl().getHeight();
        // A height above 1 fixes the box at that many lines; heights of 0 or 1 give a single line.
        if (height > 1) {
            editText.setSingleLine(false);
            editText.setMinLines(height);
            editText.setMaxLines(height);

            editText.setOnTouchListener((view, event) -> {
                // Once the text has more lines than fit, down and up touches ask the parent not to
                // intercept, so a scrolling container does not take the gesture from the box's own
                // scrolling; returning false keeps normal EditText handling.
                if (editText.getLineCount() > height) {
                    int action = event.getAction() & MotionEvent.ACTION_MASK;

                    if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                return false;
            });
        } else {
            editText.setSingleLine(true);
        }

        if (getOneControl().isPassword()) {
            // The keyboard switch below sets the input type again for EMail, Number and Url,
            // replacing this one.
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        // Only the Number case resets this, leaving the digit listener to onBecameVisible, where
        // the field type is known.
        keyListenerApplied = true;

        switch (getOneControl().getKeyboardType()) {

            case EMail:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;

            case Number:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                keyListenerApplied = false;
                break;

            case Url:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                break;
        }
        editText.addTextChangedListener(new ControlTextWatcher(editText, getOneControl(), getViewModel()));
    }

    @Override
    protected void onBecameVisible() {

        Function0<Unit> callback = createMetricsCallback();

        String watermarkText = getViewModel().resolveBindings(getOneControl().getWatermarkText());
        editText.setHint(watermarkText);

        String value = getOneControl().getValue();
        AppDataField field = getViewModel().getField(value);
        // Numeric handling needs the Number keyboard and a bound field whose type is nullable; a
        // missing field turns it off.
        boolean numeric = getOneControl().getKeyboardType() == TextBoxControl.KeyboardType.Number && field != null && field.getFieldType().isNullable();
        setKeyListener(numeric);

        if (value != null) {
            String text = getViewModel().resolveBindings(value);

            if (numeric) {
                // An empty value shows as 0, and a non-numeric one makes Double.valueOf throw
                // NumberFormatException; the number format depends on whether the box has focus.
                double d = StringUtils.isNotEmpty(text) ? Double.valueOf(text) : 0d;
                text = StringUtils.formatNumber(d, editText.hasFocus());
            }
            editText.setText(text);
            // Places the cursor at the end of the new text, or at 0 when it is null.
            editText.setSelection(text != null ? text.length() : 0);
        }
        if (getCloudApplication().getEngineVersion() < 6) {
            String labelString = getViewModel().resolveBindings(getOneControl().getLabel());
            labelView.setText(labelString);
        }
        runCallback(callback);
    }

}
