/*
 * Declares the typed view holder for the featured card layout. A concrete subclass passes in the
 * views, which are exposed as final fields, and stores a RewardViewModel in a protected field
 * through setModel. The static inflate methods build an instance from R.layout.featured_card, and
 * the three-argument form supplies the default binding component.
 */
package com.prilavik.one.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.prilavik.one.main.viewmodels.RewardViewModel;
import com.prilavik.one.mytemobile.R;

public abstract class FeaturedCardBinding extends ViewDataBinding 
{
    // views
    @NonNull public final ImageView coverImage;
    @NonNull public final ImageView badgeImage;
    @NonNull public final TextView titleView;
    @NonNull public final TextView subtitleView;
    // variables
    protected RewardViewModel model;

    /**
     * Each view is assigned by parameter name, so a subclass must pass them in the declared
     * parameter order, not in the order of the fields.
     */
    protected FeaturedCardBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView coverImage
        , ConstraintLayout root
        , ImageView badgeImage
        , TextView titleView
        , TextView subtitleView
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.coverImage = coverImage;
        this.badgeImage = badgeImage;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }
    /**
     * Subclasses store the value in model, which getModel returns; null is accepted and is what
     * getModel yields before any model is set.
     */
    public abstract void setModel(@Nullable RewardViewModel Model);
    @Nullable
    public RewardViewModel getModel() {
        return model;
    }
    @NonNull
    public static FeaturedCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToParent) {
        return inflate(inflater, root, attachToParent, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FeaturedCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToParent, @Nullable Object bindingComponent) {
        // The cast relies on inflateInternal creating the binding class generated for
        // featured_card; root and attachToParent keep their usual LayoutInflater meaning.
        return (FeaturedCardBinding)inflateInternal(inflater, R.layout.featured_card
            , root, attachToParent, bindingComponent);
    }
}
