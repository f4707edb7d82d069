/*
 * Holds the tracker screen's views and its view model field, and leaves the dirty tracking and
 * binding passes to a subclass. The subclass finds the views and passes them, with its
 * observed-field count, through the constructor. It then implements setViewModel to store the
 * model and schedule a rebind.
 */
package com.prilavik.one.binding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prilavik.one.trackers.viewmodels.TrackerViewModel;

/**
 * Base binding for activity_tracker: the tracker's header, its tabs and the pager of the tab
 * fragments. ActivityTrackerBinding2 binds it.
 */
public abstract class ActivityTrackerBinding extends ViewDataBinding {
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView dateRangeText;
    @NonNull
    public final TextView rewardText;
    @NonNull
    public final TabLayout tabs;
    @NonNull
    public final ProgressBar loadingBar;
    @NonNull
    public final ViewPager tabsViewPager;
    @Bindable
    protected TrackerViewModel viewModel;

    /**
     * Each view field is final and set once here, before the subclass clears the tags and
     * invalidates.
     */
    protected ActivityTrackerBinding(Object bindingComponent, View root, int localFieldCount,
            TextView titleText, TextView dateRangeText, TextView rewardText, TabLayout tabs,
            ProgressBar loadingBar, ViewPager tabsViewPager) {
        super(bindingComponent, root, localFieldCount);
        this.titleText = titleText;
        this.dateRangeText = dateRangeText;
        this.rewardText = rewardText;
        this.tabs = tabs;
        this.loadingBar = loadingBar;
        this.tabsViewPager = tabsViewPager;
    }

    public abstract void setViewModel(@Nullable TrackerViewModel viewModel);
}
