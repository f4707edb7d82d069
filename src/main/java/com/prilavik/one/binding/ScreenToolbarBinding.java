/*
 * Declares the typed view holder for a toolbar with a back button and a title view. The title text
 * and click listener are variables whose setters are left to a concrete subclass, which keeps them
 * in the protected fields.
 */
package com.prilavik.one.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

public abstract class ScreenToolbarBinding extends ViewDataBinding 
{
    // views
    @NonNull public final Toolbar toolbar;
    @NonNull public final ImageButton backButton;
    @NonNull public final TextView titleView;
    // variables
    protected String title;
    protected View.OnClickListener clickListener;

    protected ScreenToolbarBinding(Object _bindingComponent, View _root, int _localFieldCount
        , Toolbar toolbar
        , ImageButton backButton
        , TextView titleView
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.toolbar = toolbar;
        this.backButton = backButton;
        this.titleView = titleView;
    }
    /**
     * Both setters accept null; subclasses keep the values in title and clickListener.
     */
    public abstract void setTitle(@Nullable String Title);
    public abstract void setClickListener(@Nullable View.OnClickListener ClickListener);
}
