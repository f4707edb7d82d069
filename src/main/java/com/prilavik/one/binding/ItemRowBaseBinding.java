/*
 * Holds the view references of an item row as public final fields, plus one Comment view model
 * that subclasses bind by implementing setViewModel.
 */
package com.prilavik.one.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.prilavik.one.social.Comment;

/**
 * Base abstract class for the item row.
 */
public abstract class ItemRowBaseBinding extends ViewDataBinding {

    // views
    public final TextView titleText;
    public final ImageButton deleteButton;
    public final ImageButton editButton;
    public final TextView subtitleText;
    public final TextView dateText;
    public final TextView statusText;
    public final ConstraintLayout rootLayout;
    public final TextView countText;
    public final ImageView iconView;

    // Bindable iVars
    protected Comment viewModel;

    /**
     * Hands the component, root and local field count to ViewDataBinding, then stores each view
     * exactly as passed. No argument is checked, so a null view stays null in its field.
     */
    protected ItemRowBaseBinding(Object bindingComponent
            , View root
            , int localFieldCount
            , TextView titleText
            , ImageButton deleteButton
            , ImageButton editButton
            , TextView subtitleText
            , TextView dateText
            , TextView statusText
            , ConstraintLayout rootLayout
            , TextView countText
            , ImageView iconView) {
        super(bindingComponent, root, localFieldCount);
            this.titleText = titleText;
            this.deleteButton = deleteButton;
            this.editButton = editButton;
            this.subtitleText = subtitleText;
            this.dateText = dateText;
            this.statusText = statusText;
            this.rootLayout = rootLayout;
            this.countText = countText;
            this.iconView = iconView;

    }

    /**
     * Get view model
     * @return view model
     */
    public Comment getViewModel() {
        // Returns whatever the field holds, which is null until a subclass assigns it.
        return viewModel;
    }


    /**
     * Set view model
     * @param ViewModel
     */
    public abstract void setViewModel(Comment ViewModel);

}
