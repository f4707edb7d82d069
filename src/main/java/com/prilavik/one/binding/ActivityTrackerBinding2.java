/*
 * Keeps the tracker header, tabs and loading bar in step with seven LiveData values of a
 * TrackerViewModel. setViewModel, or a change to any observed LiveData, sets bits in mDirtyFlags
 * and requests a rebind. executeBindings takes and clears the flags, re-registers and reads each
 * dirty LiveData through observe, and only then writes the values to the views. Each mask is one
 * slot bit plus 0x180, so a new view model or a full rebind refreshes everything, while one
 * LiveData change touches only its own views.
 */
package com.prilavik.one.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prilavik.one.mytemobile.R;
import com.prilavik.one.trackers.viewmodels.TrackerViewModel;
import com.prilavik.one.utils.ViewUtils;

/**
 * Binds activity_tracker. Observed slots 0 to 6 (bits 0x1 to 0x40): title, date range, has date
 * range, reward text, has reward, tabs visible, loading. 0x80 is the view model, 0x100 a full
 * rebind; every mask includes both.
 */
public class ActivityTrackerBinding2 extends ActivityTrackerBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // The pager has no binding expression, so it is found by id and placed in slot 6.
        sViewsWithIds.put(R.id.tabs_view_pager, 6);
    }

    @NonNull
    private final LinearLayout rootLayout;
    /**
     * -1 sets every bit until the constructor's invalidateAll sets the flags to 0x100.
     */
    private long mDirtyFlags = -1L;

    public ActivityTrackerBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots: 0 is the root, 1 to 5 are the bound views and 6 is the pager.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private ActivityTrackerBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Seven observed slots, one for each LiveData read in executeBindings.
        super(bindingComponent, root, 7
                , (TextView) bindings[1]
                , (TextView) bindings[2]
                , (TextView) bindings[3]
                , (TabLayout) bindings[4]
                , (ProgressBar) bindings[5]
                , (ViewPager) bindings[6]);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleText.setTag(null);
        this.dateRangeText.setTag(null);
        this.rewardText.setTag(null);
        this.tabs.setTag(null);
        this.loadingBar.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only variable id 65 is accepted; any other id returns false.
        if (variableId == 65) {
            setViewModel((TrackerViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable TrackerViewModel viewModel) {
        // The field is assigned before the bit is set, so the requested pass reads the new view
        // model.
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(65);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each slot sets its own bit; only field id 0 (the value) counts as a change.
        if (localFieldId >= 0 && localFieldId < 7 && fieldId == 0) {
            synchronized (this) {
                // For example, slot 4 (hasReward) sets 0x10, which only the 0x190 mask matches, so
                // the next pass changes only rewardText's visibility.
                mDirtyFlags |= 1L << localFieldId;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Cleared under the lock, so a change made during the pass leaves a bit for the
            // following pass.
            mDirtyFlags = 0;
        }
        final TrackerViewModel viewModel = this.viewModel;
        String title = null;
        String dateRange = null;
        Boolean hasDateRange = null;
        String reward = null;
        Boolean hasReward = null;
        Boolean tabsVisible = null;
        Boolean loading = null;

        // All reads happen before any view is touched. A LiveData with no value yet, or no view
        // model at all, yields null.
        if ((dirtyFlags & 0x181L) != 0) {
            title = observe(0, viewModel != null ? viewModel.getTitle() : null);
        }
        if ((dirtyFlags & 0x182L) != 0) {
            dateRange = observe(1, viewModel != null ? viewModel.getDateRangeText() : null);
        }
        if ((dirtyFlags & 0x184L) != 0) {
            hasDateRange = observe(2, viewModel != null ? viewModel.getHasDateRange() : null);
        }
        if ((dirtyFlags & 0x188L) != 0) {
            reward = observe(3, viewModel != null ? viewModel.getRewardText() : null);
        }
        if ((dirtyFlags & 0x190L) != 0) {
            hasReward = observe(4, viewModel != null ? viewModel.getHasReward() : null);
        }
        if ((dirtyFlags & 0x1a0L) != 0) {
            tabsVisible = observe(5, viewModel != null ? viewModel.isTabsVisible() : null);
        }
        if ((dirtyFlags & 0x1c0L) != 0) {
            loading = observe(6, viewModel != null ? viewModel.isLoadingTracking() : null);
        }

        // Each write uses the same mask as its read, so it only applies values fetched in this
        // pass.
        if ((dirtyFlags & 0x181L) != 0) {
            TextViewBindingAdapter.setText(this.titleText, title);
        }
        if ((dirtyFlags & 0x182L) != 0) {
            TextViewBindingAdapter.setText(this.dateRangeText, dateRange);
        }
        if ((dirtyFlags & 0x184L) != 0) {
            // dateRangeText gets both its text and its visibility; a null or false flag hides it.
            ViewUtils.setGoneUnlessTrue(this.dateRangeText, hasDateRange);
        }
        if ((dirtyFlags & 0x188L) != 0) {
            TextViewBindingAdapter.setText(this.rewardText, reward);
        }
        if ((dirtyFlags & 0x190L) != 0) {
            ViewUtils.setGoneUnlessTrue(this.rewardText, hasReward);
        }
        if ((dirtyFlags & 0x1a0L) != 0) {
            ViewUtils.setGoneUnlessTrue(this.tabs, tabsVisible);
        }
        if ((dirtyFlags & 0x1c0L) != 0) {
            // A null loading value hides the bar, just as false does.
            ViewUtils.setGoneUnlessTrue(this.loadingBar, loading);
        }
    }

    /**
     * Registers the LiveData in the slot (null drops the previous one) and returns its value.
     */
    private <T> T observe(int slot, @Nullable LiveData<T> data) {
        // Registering the same LiveData again keeps the existing observer, while a different one
        // replaces it.
        updateLiveDataRegistration(slot, data);
        return data != null ? data.getValue() : null;
    }
}
