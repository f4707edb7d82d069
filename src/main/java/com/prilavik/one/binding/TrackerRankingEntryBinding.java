/*
 * Abstract data-binding base for one leaderboard row layout. It exposes the row's avatar, captain
 * icon, name, score, rank and current-user views as final fields, plus one bindable item that the
 * subclass's setItem stores. Both inflate overloads end in inflateInternal with the row layout:
 * the three-argument form supplies the default binding component and the deprecated form takes one
 * explicitly.
 */
package com.prilavik.one.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.prilavik.one.mytemobile.R;
import com.prilavik.one.trackers.viewmodels.TrackerViewModel;

/**
 * Base binding for tracker_ranking_entry, one leaderboard row. AvatarItemBinding binds it.
 */
public abstract class TrackerRankingEntryBinding extends ViewDataBinding {
    @NonNull
    public final ImageView avatar;
    @NonNull
    public final TextView captainIcon;
    @NonNull
    public final TextView displayNameText;
    @NonNull
    public final TextView scoreText;
    @NonNull
    public final TextView rankText;
    @NonNull
    public final View currentUserIcon;
    /**
     * Null until setItem is called; the generated subclass reads it when it refreshes the row's
     * views.
     */
    @Bindable
    protected TrackerViewModel.LeaderboardItem item;

    /**
     * Called by the generated subclass with the views it located in the row's root, passed in the
     * same order as the fields.
     */
    protected TrackerRankingEntryBinding(Object bindingComponent, View root, int localFieldCount,
            ImageView avatar, TextView captainIcon, TextView displayNameText, TextView scoreText,
            TextView rankText, View currentUserIcon) {
        super(bindingComponent, root, localFieldCount);
        this.avatar = avatar;
        this.captainIcon = captainIcon;
        this.displayNameText = displayNameText;
        this.scoreText = scoreText;
        this.rankText = rankText;
        this.currentUserIcon = currentUserIcon;
    }

    public abstract void setItem(@Nullable TrackerViewModel.LeaderboardItem item);

    @NonNull
    public static TrackerRankingEntryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static TrackerRankingEntryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<TrackerRankingEntryBinding>inflateInternal(inflater, R.layout.tracker_ranking_entry, root, attachToRoot, component);
    }
}
