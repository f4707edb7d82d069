/*
 * Concrete binding for a tracker-completed reward section. It maps the inflated view tree into the
 * fields of TrackerCompletedBinding, stores a Handlers object and a RewardCompletedViewModel, and
 * copies texts, visibility and click handlers from them into the views. Every setter call or
 * LiveData change ORs a bit into mDirtyFlags and requests a rebind. executeBindings then takes and
 * clears the bits under the lock and touches only the views whose inputs changed. The bits are 1
 * for button-visible LiveData, 2 for subtitle-visible LiveData, 4 for handlers, 8 for tracker and
 * 16 for a full refresh.
 */
package com.prilavik.one.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.prilavik.one.mytemobile.R;
import com.prilavik.one.trackers.view.ui.TrackerCompletedFragment;
import com.prilavik.one.trackers.viewmodels.RewardCompletedViewModel;
import com.prilavik.one.utils.ViewUtils;

public class RewardSectionBinding extends TrackerCompletedBinding {
    /**
     * This layout has no included layouts, so mapBindings receives null for them.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    @NonNull
    private final ConstraintLayout mRoot;
    @NonNull
    private final ImageButton secondaryButton;
    @Nullable
    private RewardSectionBinding.PrimaryClickListener mPrimaryListener;
    @Nullable
    private RewardSectionBinding.SecondaryClickListener mSecondaryListener;
    private long mDirtyFlags;

    static {
        // Views that have an id but no binding expression are placed at fixed slots. The
        // constructor reads slot 8 as the Guideline and slots 9 and 10 as the two Barriers.
        sViewsWithIds.put(R.id.guideline, 8);
        sViewsWithIds.put(R.id.top_of_reward, 9);
        sViewsWithIds.put(R.id.bottom_of_reward, 10);
    }

    public RewardSectionBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 is the number of slots, indexes 0 to 10, that mapBindings fills from the view tree.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, (ViewDataBinding.IncludedLayouts) sIncludes, (SparseIntArray) sViewsWithIds));
    }

    private RewardSectionBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root, @NonNull Object[] bindings) {
        // Local field count 2 reserves the two LiveData observer slots handled in onFieldChange.
        // Each cast index must match the slot mapBindings assigned to that view.
        super(bindingComponent, root, 2, (Button) bindings[7], (Barrier) bindings[10], (Guideline) bindings[8], (View) bindings[4], (ImageView) bindings[5], (TextView) bindings[6], (TextView) bindings[3], (Barrier) bindings[9], (TextView) bindings[2]);
        // All bits are set here, but invalidateAll below replaces them with 16 alone, which still
        // triggers every branch of executeBindings.
        this.mDirtyFlags = -1L;
        // Clears the placeholder tags that mapBindings used to locate each bound view.
        this.doneButton.setTag(null);
        this.mRoot = (ConstraintLayout) bindings[0];
        this.mRoot.setTag(null);
        this.secondaryButton = (ImageButton) bindings[1];
        this.secondaryButton.setTag(null);
        this.divider.setTag(null);
        this.trackerIcon.setTag(null);
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        this.timeText.setTag(null);
        // Tags the root with this binding so DataBindingUtil can look it up from the view.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Runs for local field 0 when the button-visible LiveData emits. It sets bit 1 so the next
     * pass rereads it, and returning true tells the base class to rebind.
     */
    private boolean onChangeButtonVisible(MutableLiveData<Boolean> buttonVisibleData, int fieldId) {
        // 0 is the id that stands for every property
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 1L;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does the same for local field 1, the subtitle-visible LiveData, by setting bit 2.
     */
    private boolean onChangeSubtitleVisible(MutableLiveData<Boolean> subtitleVisibleData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 2L;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateLiveDataRegistration in executeBindings. An
        // unknown slot returns false and causes no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeButtonVisible((MutableLiveData<Boolean>) object, fieldId);
            case 1 :
                return onChangeSubtitleVisible((MutableLiveData<Boolean>) object, fieldId);
        }
        return false;
    }

    @Override
    public void setHandlers(@Nullable TrackerCompletedFragment.Handlers handlers) {
        // Sets bit 4. The id 21 is the same one setVariable maps to this setter, and requestRebind
        // schedules executeBindings.
        this.handlers = handlers;
        synchronized (this) {
            mDirtyFlags |= 4L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    public void setTracker(@Nullable RewardCompletedViewModel tracker) {
        // Sets bit 8, using id 65 as accepted by setVariable. A new tracker makes the next pass
        // re-register both LiveData observers against it.
        this.tracker = tracker;
        synchronized (this) {
            mDirtyFlags |= 8L;
        }
        notifyPropertyChanged(65);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Lets generic code set the two variables by id. Any other id returns false, so the caller
        // can tell the variable does not belong to this layout.
        if (variableId == 21) {
            setHandlers((TrackerCompletedFragment.Handlers) variable);
        } else if (variableId == 65) {
            setTracker((RewardCompletedViewModel) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Snapshots and clears the bits under the lock. A setter running meanwhile then sets fresh
        // bits for another pass instead of having them wiped.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        // Reads both fields once so the whole pass works from one consistent pair.
        final TrackerCompletedFragment.Handlers handlers = this.handlers;
        final RewardCompletedViewModel tracker = this.tracker;
        RewardSectionBinding.PrimaryClickListener primaryClickListener = null;
        RewardSectionBinding.SecondaryClickListener secondaryClickListener = null;
        boolean titleVisible = false;
        Boolean buttonVisible = null;
        Boolean subtitleVisible = null;
        String buttonText = null;
        String title = null;
        String subtitle = null;
        String time = null;
        // 20 = 16 + 4. If handlers is null, both listeners stay null, and the later block sets
        // null listeners on both buttons, clearing any earlier ones.
        if (((dirtyFlags & 20L) != 0L) && handlers != null) {
            // Each wrapper is created once and then reused. setValue swaps its delegate and
            // returns the wrapper itself.
            primaryClickListener = (
                            this.mPrimaryListener == null ?
                                    (this.mPrimaryListener = new RewardSectionBinding.PrimaryClickListener()) : this.mPrimaryListener
                    )
                            .setValue(handlers);
            secondaryClickListener = (
                            this.mSecondaryListener == null ?
                                    (this.mSecondaryListener = new RewardSectionBinding.SecondaryClickListener()) : this.mSecondaryListener
                    )
                            .setValue(handlers);
        }

        // 27 = 16 + 8 + 2 + 1: a full refresh, a tracker change or either LiveData change means
        // the tracker must be read.
        if ((dirtyFlags & 27L) != 0L) {
            // 25 = 16 + 8 + 1. For example, if only the button LiveData fired (flags 1), then 1 &
            // 25 = 1 runs this block, while 1 & 24 = 0 and 1 & 26 = 0 skip the other two.
            if ((dirtyFlags & 25L) != 0L) {
                LiveData<Boolean> buttonVisibleData = tracker != null ? tracker.getActionTextVisible() : null;
                // Slot 0 switches the observer to the current tracker's LiveData. Passing null,
                // when the tracker is null, drops the previous observer.
                updateLiveDataRegistration(0, buttonVisibleData);
                // getValue is null until the LiveData holds a value, so buttonVisible stays a
                // nullable Boolean and is passed on as is.
                buttonVisible = buttonVisibleData != null ? buttonVisibleData.getValue() : null;
            }
            // 24 = 16 + 8. The plain getters are reread only on a tracker change or a full
            // refresh. With a null tracker the texts stay null and titleVisible stays false.
            if ((dirtyFlags & 24L) != 0L && tracker != null) {
                titleVisible = tracker.getCompletedTextVisible();
                buttonText = tracker.getActionText();
                title = tracker.getCompletedText();
                subtitle = tracker.getSubTitle();
                time = tracker.getTitle();
            }
            // 26 = 16 + 8 + 2, the same pattern for the subtitle LiveData in slot 1.
            if ((dirtyFlags & 26L) != 0L) {
                LiveData<Boolean> subtitleVisibleData = tracker != null ? tracker.getSubTitleVisible() : null;
                updateLiveDataRegistration(1, subtitleVisibleData);
                subtitleVisible = subtitleVisibleData != null ? subtitleVisibleData.getValue() : null;
            }
        }

        if ((dirtyFlags & 25L) != 0L) {
            ViewUtils.setGoneUnlessTrue(this.doneButton, buttonVisible);
        }
        if ((dirtyFlags & 20L) != 0L) {
            // The done button calls onPrimaryClicked and the secondary button calls
            // onSecondaryClicked.
            this.doneButton.setOnClickListener(primaryClickListener);
            this.secondaryButton.setOnClickListener(secondaryClickListener);
        }
        // The divider, the tracker icon and the title text share titleVisible, so they show or
        // hide together.
        if ((dirtyFlags & 24L) != 0L) {
            TextViewBindingAdapter.setText(this.doneButton, buttonText);
            ViewUtils.setGoneUnlessTrue(this.divider, titleVisible);
            ViewUtils.setGoneUnlessTrue(this.trackerIcon, titleVisible);
            ViewUtils.setGoneUnlessTrue(this.titleText, titleVisible);
            TextViewBindingAdapter.setText(this.titleText, title);
            TextViewBindingAdapter.setText(this.subtitleText, subtitle);
            TextViewBindingAdapter.setText(this.timeText, time);
        }
        if ((dirtyFlags & 26L) != 0L) {
            // Visibility is kept apart from the subtitle's text, so a LiveData emission (flags 2)
            // reruns only this call.
            ViewUtils.setGoneUnlessTrue(this.subtitleText, subtitleVisible);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // Pending while any dirty bit remains. This binding has no child bindings to ask.
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 16 alone matches every mask in executeBindings (20, 24, 25, 26 and 27), so the next
            // pass refreshes every view.
            this.mDirtyFlags = 16L;
        }
        requestRebind();
    }

    /**
     * A reused wrapper that forwards clicks to Handlers.onSecondaryClicked.
     */
    public static class SecondaryClickListener implements View.OnClickListener {
        @Nullable
        private TrackerCompletedFragment.Handlers mDelegate;

        @Nullable
        public RewardSectionBinding.SecondaryClickListener setValue(@Nullable TrackerCompletedFragment.Handlers value) {
            this.mDelegate = value;
            // Returning null for a null delegate makes executeBindings hand setOnClickListener
            // null instead of a wrapper.
            return value != null ? this : null;
        }

        @Override
        public void onClick(View view) {
            this.mDelegate.onSecondaryClicked(view);
        }
    }

    /**
     * Same pattern, forwarding clicks to Handlers.onPrimaryClicked.
     */
    public static class PrimaryClickListener implements View.OnClickListener {
        @Nullable
        private TrackerCompletedFragment.Handlers mDelegate;

        @Nullable
        public RewardSectionBinding.PrimaryClickListener setValue(@Nullable TrackerCompletedFragment.Handlers value) {
            this.mDelegate = value;
            return value != null ? this : null;
        }

        @Override
        public void onClick(View view) {
            this.mDelegate.onPrimaryClicked(view);
        }
    }
}
