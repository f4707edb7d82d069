/*
 * Drives the tracker get-started screen from a TrackerGetStartedViewModel and a Handlers listener.
 * The view model's thirteen LiveData values are each registered in their own observer slot by
 * observe, and a change sets that slot's bit. dirty() makes a slot's block also run when the whole
 * model is swapped or everything is invalidated. The listener bit only re-attaches the three click
 * listeners, which read mTrackerListener at click time. executeBindings takes and clears the flags
 * under the lock before any view is written.
 */
package com.prilavik.one.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.prilavik.one.trackers.view.ui.TrackerGetStartedFragment;
import com.prilavik.one.trackers.viewmodels.TrackerGetStartedViewModel;
import com.prilavik.one.utils.ViewUtils;

/**
 * Binds tracker_get_started_fragment: title, back, strategy, goal, timing, team size, reward,
 * privacy row and the get started button. The fragment fills the descriptions and the privacy
 * icon itself. Observed slots 0 to 12 (bits 0x1 to 0x1000): title, button label, loading,
 * strategy, privacy label, goal, team size, team activity, reward, has reward, has long
 * description, timing, collapsed. 0x2000 is the listener, 0x4000 the view model and 0x8000 a full
 * rebind.
 */
public class TrackerGetStartedFragmentBinding extends TrackerGetStartedBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    /**
     * Named bits just above the thirteen slot bits 0x1 to 0x1000.
     */
    private static final long LISTENER = 0x2000L;
    private static final long VIEW_MODEL = 0x4000L;
    private static final long ALL = 0x8000L;

    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final TextView backView;
    @NonNull
    private final TextView privacyView;
    @NonNull
    private final TextView teamSizeLabel;
    @NonNull
    private final TextView rewardLabel;
    private long mDirtyFlags = -1L;

    private final View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The field is read once at click time, so the null check and the call see the same
            // handlers even if the listener is swapped in between.
            TrackerGetStartedFragment.Handlers handlers = mTrackerListener;
            if (handlers != null) {
                handlers.onBackClicked(view);
            }
        }
    };

    private final View.OnClickListener getStartedListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TrackerGetStartedFragment.Handlers handlers = mTrackerListener;
            if (handlers != null) {
                handlers.onGetStartedClicked(view);
            }
        }
    };

    private final View.OnClickListener privacyListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TrackerGetStartedFragment.Handlers handlers = mTrackerListener;
            if (handlers != null) {
                handlers.onPrivacyClicked(view);
            }
        }
    };

    public TrackerGetStartedFragmentBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Eighteen views: the root and the seventeen passed to the base class.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }

    private TrackerGetStartedFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Thirteen observer slots. Indices 2, 7, 10 and 12 go to the base class and are also kept
        // here as backView, privacyView, teamSizeLabel and rewardLabel.
        super(bindingComponent, root, 13
                , (TextView) bindings[1]
                , (TextView) bindings[2]
                , (TextView) bindings[3]
                , (View) bindings[4]
                , (Button) bindings[5]
                , (TextView) bindings[6]
                , (TextView) bindings[7]
                , (TextView) bindings[8]
                , (TextView) bindings[9]
                , (TextView) bindings[10]
                , (TextView) bindings[11]
                , (TextView) bindings[12]
                , (TextView) bindings[13]
                , (TextView) bindings[14]
                , (TextView) bindings[15]
                , (TextView) bindings[16]
                , (TextView) bindings[17]);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.backView = (TextView) bindings[2];
        this.backView.setTag(null);
        this.privacyView = (TextView) bindings[7];
        this.teamSizeLabel = (TextView) bindings[10];
        this.teamSizeLabel.setTag(null);
        this.rewardLabel = (TextView) bindings[12];
        this.rewardLabel.setTag(null);
        this.titleView.setTag(null);
        this.getStartedButton.setTag(null);
        this.stepOneView.setTag(null);
        this.stepTwoView.setTag(null);
        this.stepThreeView.setTag(null);
        this.stepFourView.setTag(null);
        this.stepFiveView.setTag(null);
        this.stepSevenView.setTag(null);
        this.subtitleView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Plain assignment drops pending bits; ALL is part of every check in executeBindings,
            // so nothing is lost.
            mDirtyFlags = ALL;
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
        // Ids 21 and 65 match the ids the two setters notify with; any other id returns false.
        if (variableId == 21) {
            setTrackerListener((TrackerGetStartedFragment.Handlers) variable);
        } else if (variableId == 65) {
            setViewModel((TrackerGetStartedViewModel) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void setTrackerListener(@Nullable TrackerGetStartedFragment.Handlers trackerListener) {
        this.mTrackerListener = trackerListener;
        synchronized (this) {
            mDirtyFlags |= LISTENER;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    public void setViewModel(@Nullable TrackerGetStartedViewModel viewModel) {
        this.mTrackerViewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= VIEW_MODEL;
        }
        notifyPropertyChanged(65);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slots 0 to 12 map to bits 1 << slot; slot 9 (has reward) sets 0x200.
        if (localFieldId >= 0 && localFieldId < 13 && fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 1L << localFieldId;
            }
            return true;
        }
        return false;
    }

    /**
     * True when the slot's own bit, the view model bit or the full rebind bit is set.
     */
    private static boolean dirty(long flags, int slot) {
        // Slot 3 gives the mask 0x8 | 0x4000 | 0x8000 = 0xC008.
        return (flags & ((1L << slot) | VIEW_MODEL | ALL)) != 0;
    }

    @Override
    protected void executeBindings() {
        long flags;
        synchronized (this) {
            flags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        final TrackerGetStartedViewModel vm = mTrackerViewModel;

        // The listener bit is outside dirty(), so a new listener alone re-reads no LiveData, and a
        // new view model alone re-attaches no click listeners.
        if ((flags & (LISTENER | ALL)) != 0) {
            boolean hasListener = mTrackerListener != null;
            // Without handlers each view gets a null click listener, so taps do nothing.
            this.backView.setOnClickListener(hasListener ? backListener : null);
            this.getStartedButton.setOnClickListener(hasListener ? getStartedListener : null);
            this.privacyView.setOnClickListener(hasListener ? privacyListener : null);
        }
        if (dirty(flags, 0)) {
            // Slot 0 is re-registered on each pass, so a swapped model's title LiveData replaces
            // the old observer.
            TextViewBindingAdapter.setText(this.titleView, observe(0, vm != null ? vm.getContentTitle() : null));
        }
        if (dirty(flags, 1)) {
            TextViewBindingAdapter.setText(this.getStartedButton, observe(1, vm != null ? vm.getButtonLabel() : null));
        }
        if (dirty(flags, 2)) {
            // The button waits while a join is running.
            Boolean loading = observe(2, vm != null ? vm.getLoadingState() : null);
            // safeUnbox maps null to false, so with no model or no value yet the button stays
            // enabled; loading true disables it.
            this.getStartedButton.setEnabled(!ViewDataBinding.safeUnbox(loading));
        }
        if (dirty(flags, 3)) {
            TextViewBindingAdapter.setText(this.stepOneView, observe(3, vm != null ? vm.getStrategyText() : null));
        }
        if (dirty(flags, 4)) {
            TextViewBindingAdapter.setText(this.privacyView, observe(4, vm != null ? vm.getPrivacyLabel() : null));
        }
        if (dirty(flags, 5)) {
            TextViewBindingAdapter.setText(this.stepThreeView, observe(5, vm != null ? vm.getSummary() : null));
        }
        if (dirty(flags, 6)) {
            TextViewBindingAdapter.setText(this.stepFourView, observe(6, vm != null ? vm.getTeamSize() : null));
        }
        if (dirty(flags, 7)) {
            Boolean team = observe(7, vm != null ? vm.isTeamActivityLive() : null);
            // stepFourView takes its text from slot 6 and its visibility from slot 7, so a new
            // team size leaves visibility alone.
            ViewUtils.setGoneUnlessTrue(this.stepFourView, team);
            ViewUtils.setGoneUnlessTrue(this.teamSizeLabel, team);
        }
        if (dirty(flags, 8)) {
            TextViewBindingAdapter.setText(this.stepFiveView, observe(8, vm != null ? vm.getRewardText() : null));
        }
        if (dirty(flags, 9)) {
            Boolean hasReward = observe(9, vm != null ? vm.getHasRewardLive() : null);
            // As with the team size, stepFiveView's text (slot 8) and visibility (slot 9) update
            // separately.
            ViewUtils.setGoneUnlessTrue(this.stepFiveView, hasReward);
            ViewUtils.setGoneUnlessTrue(this.rewardLabel, hasReward);
        }
        if (dirty(flags, 10)) {
            ViewUtils.setGoneUnlessTrue(this.stepSevenView, observe(10, vm != null ? vm.getHasLongDescriptionLive() : null));
        }
        if (dirty(flags, 11)) {
            // The timing text goes to subtitleView.
            TextViewBindingAdapter.setText(this.subtitleView, observe(11, vm != null ? vm.getTimingText() : null));
        }
        if (dirty(flags, 12)) {
            // Opened from a card's details (editable), the dialog only shows the tracker.
            ViewUtils.setGoneUnlessTrue(this.getStartedButton, observe(12, vm != null ? vm.getCollapsedState() : null));
        }
    }

    /**
     * Swaps the slot's observer to the given LiveData, or clears the slot for null, then returns
     * the current value, null before any value is set.
     */
    private <T> T observe(int slot, @Nullable LiveData<T> data) {
        updateLiveDataRegistration(slot, data);
        return data != null ? data.getValue() : null;
    }
}
