/*
 * Abstract binding for the fragment_tracker_description layout. It declares no fields or variables
 * of its own, so it serves to inflate that layout through the two inflate methods and to expose
 * what ViewDataBinding provides.
 */
package com.prilavik.one.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.prilavik.one.mytemobile.R;

public abstract class TrackerDescriptionBinding extends ViewDataBinding {
    protected TrackerDescriptionBinding(@Nullable Object bindingComponent, @NonNull View root, int localFieldCount, @NonNull TextView titleView, @NonNull TextView subTitleView, @NonNull TextView sectionTitleView) {
        super(bindingComponent, root, localFieldCount);
    }

    @NonNull
    public static TrackerDescriptionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component, so callers do not have to supply one.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static TrackerDescriptionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The cast holds only if the layout resource maps to a subclass of this type. As with
        // LayoutInflater, root may be null when attachToRoot is false.
        return (TrackerDescriptionBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_tracker_description, root, attachToRoot, bindingComponent);
    }
}
