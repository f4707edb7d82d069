/*
 * Abstract data-binding base for the tracker privacy dialog layout. It holds that layout's six
 * views as final public fields and two bindable variables, handlers and viewModel, whose setters a
 * generated subclass implements. Inflate builds the binding through
 * ViewDataBinding.inflateInternal with this layout and the default binding component.
 */
package com.prilavik.one.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.prilavik.one.mytemobile.R;
import com.prilavik.one.trackers.view.ui.TrackerGetStartedFragment;
import com.prilavik.one.trackers.viewmodels.TrackerGetStartedViewModel;

/**
 * Base binding for tracker_privacy_selector_dialog, the public or private choice of a tracker.
 * The primary radio and label are the private choice, the secondary ones the public choice.
 */
public abstract class TrackerPrivacySelectorBinding extends ViewDataBinding {
    @NonNull
    public final View bottomMargin;
    @NonNull
    public final Button doneButton;
    @NonNull
    public final RadioButton primaryRadio;
    @NonNull
    public final TextView primaryButton;
    @NonNull
    public final RadioButton secondaryRadio;
    @NonNull
    public final TextView secondaryButton;
    @Bindable
    protected TrackerGetStartedFragment.Handlers handlers;
    @Bindable
    protected TrackerGetStartedViewModel viewModel;

    /**
     * The subclass passes the views it found in the inflated root; super records the root and how
     * many local fields it observes.
     */
    protected TrackerPrivacySelectorBinding(Object bindingComponent, View root, int localFieldCount,
            View bottomMargin, Button doneButton, RadioButton primaryRadio, TextView primaryButton,
            RadioButton secondaryRadio, TextView secondaryButton) {
        super(bindingComponent, root, localFieldCount);
        this.bottomMargin = bottomMargin;
        this.doneButton = doneButton;
        this.primaryRadio = primaryRadio;
        this.primaryButton = primaryButton;
        this.secondaryRadio = secondaryRadio;
        this.secondaryButton = secondaryButton;
    }

    public abstract void setHandlers(@Nullable TrackerGetStartedFragment.Handlers handlers);

    public abstract void setViewModel(@Nullable TrackerGetStartedViewModel viewModel);

    @NonNull
    public static TrackerPrivacySelectorBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent and attachToRoot false, the root is returned detached, so the caller must
        // add it to a window or container itself.
        return ViewDataBinding.<TrackerPrivacySelectorBinding>inflateInternal(inflater, R.layout.tracker_privacy_selector_dialog, null, false, DataBindingUtil.getDefaultComponent());
    }
}
