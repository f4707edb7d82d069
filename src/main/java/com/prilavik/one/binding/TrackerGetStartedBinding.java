/*
 * Abstract binding for the tracker_get_started_fragment layout. It exposes the title, subtitle and
 * footer text views, seven step text views and the get-started button as public fields. It
 * declares two bindable variables, a Handlers listener and a TrackerGetStartedViewModel. Instances
 * come from inflate. The variables are protected fields, so a concrete subclass supplies values
 * through the two abstract setters.
 */
package com.prilavik.one.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.prilavik.one.mytemobile.R;
import com.prilavik.one.trackers.view.ui.TrackerGetStartedFragment;
import com.prilavik.one.trackers.viewmodels.TrackerGetStartedViewModel;

public abstract class TrackerGetStartedBinding extends ViewDataBinding {
    @NonNull
    public final TextView titleView;
    @NonNull
    public final Button getStartedButton;
    @NonNull
    public final TextView stepOneView;
    @NonNull
    public final TextView stepTwoView;
    @NonNull
    public final TextView stepThreeView;
    @NonNull
    public final TextView stepFourView;
    @NonNull
    public final TextView stepFiveView;
    @NonNull
    public final TextView stepSixView;
    @NonNull
    public final TextView stepSevenView;
    @NonNull
    public final TextView subtitleView;
    @NonNull
    public final TextView footerView;
    /**
     * Both variables are null until the concrete setters store them.
     */
    @Bindable
    protected TrackerGetStartedFragment.Handlers mTrackerListener;
    @Bindable
    protected TrackerGetStartedViewModel mTrackerViewModel;

    /**
     * Parameters are positional, and most share the TextView type. A subclass passing them in a
     * different order would still compile but would bind the wrong views.
     */
    protected TrackerGetStartedBinding(@Nullable Object bindingComponent, @NonNull View root, int localFieldCount, @NonNull TextView titleView, @NonNull TextView motionLayout, @NonNull TextView stepIcon, @NonNull View divider, @NonNull Button getStartedButton, @NonNull TextView stepOneView, @NonNull TextView stepTwoView, @NonNull TextView stepThreeView, @NonNull TextView stepFourView, @NonNull TextView stepFourIcon, @NonNull TextView stepFiveView, @NonNull TextView stepFiveIcon, @NonNull TextView stepSixView, @NonNull TextView stepSevenView, @NonNull TextView subtitleView, @NonNull TextView subtitleIcon, @NonNull TextView footerView) {
        super(bindingComponent, root, localFieldCount);
        this.titleView = titleView;
        this.getStartedButton = getStartedButton;
        this.stepOneView = stepOneView;
        this.stepTwoView = stepTwoView;
        this.stepThreeView = stepThreeView;
        this.stepFourView = stepFourView;
        this.stepFiveView = stepFiveView;
        this.stepSixView = stepSixView;
        this.stepSevenView = stepSevenView;
        this.subtitleView = subtitleView;
        this.footerView = footerView;
    }

    @NonNull
    public static TrackerGetStartedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component, so callers do not have to supply one.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static TrackerGetStartedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The cast holds only if this layout resource maps to a subclass of this type. root may be
        // null when attachToRoot is false.
        return (TrackerGetStartedBinding) ViewDataBinding.inflateInternal(inflater, R.layout.tracker_get_started_fragment, root, attachToRoot, bindingComponent);
    }

    /**
     * Abstract: the concrete binding decides how each value reaches its field and the views.
     */
    public abstract void setTrackerListener(@Nullable TrackerGetStartedFragment.Handlers trackerListener);

    public abstract void setViewModel(@Nullable TrackerGetStartedViewModel viewModel);
}
