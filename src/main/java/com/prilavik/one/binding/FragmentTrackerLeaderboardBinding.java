/*
 * Declares the team list and the bound tracker view model for the leaderboard layout, and leaves
 * to a concrete subclass, through setViewModel, how a new view model reaches the views.
 */
package com.prilavik.one.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.prilavik.one.mytemobile.R;
import com.prilavik.one.trackers.viewmodels.TrackerViewModel;

/**
 * Base binding for fragment_tracker_leaderboard. TeamListBinding binds it.
 */
public abstract class FragmentTrackerLeaderboardBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView teamList;
    @Bindable
    protected TrackerViewModel viewModel;

    protected FragmentTrackerLeaderboardBinding(Object bindingComponent, View root, int localFieldCount, RecyclerView teamList) {
        super(bindingComponent, root, localFieldCount);
        this.teamList = teamList;
    }

    public abstract void setViewModel(@Nullable TrackerViewModel viewModel);

    @NonNull
    public static FragmentTrackerLeaderboardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // inflateInternal creates whichever binding class is mapped to this layout, so the result
        // is typed as this base and not as a concrete subclass.
        return ViewDataBinding.<FragmentTrackerLeaderboardBinding>inflateInternal(inflater, R.layout.fragment_tracker_leaderboard, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
