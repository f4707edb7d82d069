package com.prilavik.one.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

/**
 * Base abstract class for the list row.
 */
public abstract class ListRowBaseBinding extends ViewDataBinding {

    // views
    public final FrameLayout removeContainer;
    public final LinearLayout templateLayout;
    public final LinearLayout rowContentLayout;

    /**
     * Keeps three of the layouts as public final fields. localFieldCount goes to the base class to
     * size its observer slots.
     */
    protected ListRowBaseBinding(Object bindingComponent
            , View root
            , int localFieldCount
            , FrameLayout removeContainer
            , LinearLayout templateLayout
            , LinearLayout rowContentLayout
            , View rowBorder) {
        super(bindingComponent, root, localFieldCount);
            this.removeContainer = removeContainer;
            this.templateLayout = templateLayout;
            this.rowContentLayout = rowContentLayout;

    }

}
