/*
 * Abstract binding for a four-digit PIN entry screen, with a PinViewModel as its state. A subclass
 * implements setPinState, and getPinState returns the value stored last. Only the four digit
 * inputs are kept as public fields; the header, images and container are passed in but not stored.
 */
package com.prilavik.one.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.prilavik.one.auth.view.ui.PinEditText;
import com.prilavik.one.auth.viewmodels.PinViewModel;
import com.prilavik.one.views.ScreenHeader;

public abstract class PinScreenBinding extends ViewDataBinding {

    public final PinEditText digit1Input;

    public final PinEditText digit2Input;

    public final PinEditText digit3Input;

    public final PinEditText digit4Input;
    protected PinViewModel pinState;
    /**
     * Takes ten views in a fixed order, with the digit inputs mixed in among the other views, so
     * each argument must match its position. appbarLayout, container, logoImage, backImage,
     * titleText and screenHeader are dropped after this call.
     */
    protected PinScreenBinding(Object bindingComponent, View root, int localFieldCount
        , AppBarLayout appbarLayout
        , ConstraintLayout container
        , PinEditText digit1Input
        , ImageView logoImage
        , PinEditText digit2Input
        , ImageView backImage
        , TextView titleText
        , PinEditText digit3Input
        , PinEditText digit4Input
        , ScreenHeader screenHeader
        ) {
        super(bindingComponent, root, localFieldCount);
        this.digit1Input = digit1Input;
        this.digit2Input = digit2Input;
        this.digit3Input = digit3Input;
        this.digit4Input = digit4Input;
    }

    public abstract void setPinState( PinViewModel pinState);

    public PinViewModel getPinState() {
        // Null until a subclass's setPinState stores a value.
        return pinState;
    }


}
