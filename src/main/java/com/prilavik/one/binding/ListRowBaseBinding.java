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
    public final FrameLayout applistfieldrowremove;
    public final LinearLayout listItem;
    public final LinearLayout listRowTemplate;
    public final View rowBorder;

    /**
     * Keeps the views as public final fields named after their ids. localFieldCount goes to the
     * base class to size its observer slots.
     */
    protected ListRowBaseBinding(Object bindingComponent
            , View root
            , int localFieldCount
            , FrameLayout applistfieldrowremove
            , LinearLayout listItem
            , LinearLayout listRowTemplate
            , View rowBorder) {
        super(bindingComponent, root, localFieldCount);
            this.applistfieldrowremove = applistfieldrowremove;
            this.listItem = listItem;
            this.listRowTemplate = listRowTemplate;
            this.rowBorder = rowBorder;

    }

}
