/*
 * Abstract binding that exposes its layout's RadioGroup and passes the rest of construction to
 * ViewDataBinding.
 */
package com.prilavik.one.binding;

import android.view.View;
import android.widget.RadioGroup;

import androidx.databinding.ViewDataBinding;

public abstract class RadioGroupBinding extends ViewDataBinding {

    public final RadioGroup radioGroup;

    protected RadioGroupBinding(Object bindingComponent, View view, int reserved, RadioGroup radioGroup) {
        super(bindingComponent, view, reserved);
        this.radioGroup = radioGroup;
    }
}
