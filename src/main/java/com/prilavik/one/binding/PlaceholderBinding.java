package com.prilavik.one.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.prilavik.one.views.PlaceholderView;

/**
 * Exposes four placeholder views and five bound values. The booleans stay false and the listener
 * stays null until their setters run.
 */
public abstract class PlaceholderBinding extends ViewDataBinding {

    public final ImageView placeholderIcon;

    public final ImageView placeholderBadge;

    public final TextView placeholderText;

    public final PlaceholderView placeholder;
    protected boolean loading;
    protected boolean empty;
    protected boolean contentVisible;
    protected boolean placeholderVisible;
    protected View.OnClickListener clickListener;
    /**
     * Each view is stored exactly as passed. The subclass decides the order.
     */
    protected PlaceholderBinding(Object bindingComponent, View root, int localFieldCount
        , ImageView placeholderIcon
        , ImageView placeholderBadge
        , TextView placeholderText
        , PlaceholderView placeholder
        ) {
        super(bindingComponent, root, localFieldCount);
        this.placeholderIcon = placeholderIcon;
        this.placeholderBadge = placeholderBadge;
        this.placeholderText = placeholderText;
        this.placeholder = placeholder;
    }

    public abstract void setLoading( boolean loading);
    public abstract void setEmpty( boolean empty);
    public abstract void setContentVisible( boolean contentVisible);
    public abstract void setPlaceholderVisible( boolean placeholderVisible);
    public abstract void setOnClickListener( View.OnClickListener clickListener);


}
