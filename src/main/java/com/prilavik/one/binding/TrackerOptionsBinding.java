/*
 * Binds a two-choice privacy selector, made of two radio buttons and two buttons, to a
 * TrackerGetStartedViewModel and a TrackerGetStartedFragment.Handlers. The view model's
 * notPublicLive and privacyFlagLive LiveData set the checked state of primaryRadio and
 * secondaryRadio, and their emissions come back through onFieldChange as bits 0x1 and 0x2.
 * Handlers receive clicks and check changes through four cached listener classes: primaryButton
 * and primaryRadio go to the public callbacks, and secondaryButton and secondaryRadio to the
 * private ones. Setters and LiveData changes only set bits; executeBindings applies them.
 */
package com.prilavik.one.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;

public class TrackerOptionsBinding extends TrackerPrivacySelectorBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // done_button and bottom_margin have no expressions, so they are found by id into slots 5
        // and 6 and are left out of the tag clearing below.
        sViewsWithIds.put(com.prilavik.one.mytemobile.R.id.done_button, 5);
        sViewsWithIds.put(com.prilavik.one.mytemobile.R.id.bottom_margin, 6);
    }
    // views
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    // listeners
    private PrimaryClickListener clickWrapperPrimary;
    /**
     * Cached wrappers reused across passes: checkedWrapperPrimary holds a SecondaryClickListener
     * and checkedWrapperTertiary a PrimaryCheckChangeListener.
     */
    private SecondaryCheckChangeListener checkedWrapperSecondary;
    private SecondaryClickListener checkedWrapperPrimary;
    private PrimaryCheckChangeListener checkedWrapperTertiary;
    /**
     * Bits: 0x1 notPublicLive emitted, 0x2 privacyFlagLive emitted, 0x4 handlers, 0x8 viewModel,
     * 0x10 full rebind. The value -1 keeps every bit set until the constructor's invalidateAll.
     */
    private long mDirtyFlags = -1L;

    public TrackerOptionsBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private TrackerOptionsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 observed local fields: 0 for notPublicLive and 1 for privacyFlagLive, matching
        // onFieldChange.
        super(bindingComponent, root, 2
            , (android.view.View) bindings[6]
            , (android.widget.Button) bindings[5]
            , (android.widget.RadioButton) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.RadioButton) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.primaryRadio.setTag(null);
        this.primaryButton.setTag(null);
        this.secondaryRadio.setTag(null);
        this.secondaryButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is in every mask in executeBindings, so this one bit updates every view.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setHandlers(com.prilavik.one.trackers.view.ui.TrackerGetStartedFragment.Handlers Handlers) {
        // Only the listener wrappers depend on handlers, through mask 0x14.
        this.handlers = Handlers;
        synchronized(this) {
                mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }
    @Override
    public void setViewModel(com.prilavik.one.trackers.viewmodels.TrackerGetStartedViewModel ViewModel) {
        // A new view model passes both masks 0x19 and 0x1a, so both LiveData values are re-read
        // and both registrations move.
        this.viewModel = ViewModel;
        synchronized(this) {
                mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(65);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns true for ids 21 and 65 and false for any other; a value of the wrong type fails
        // the cast.
        if (variableId == 21) {
            setHandlers((com.prilavik.one.trackers.view.ui.TrackerGetStartedFragment.Handlers) variable);
        } else if (variableId == 65) {
            setViewModel((com.prilavik.one.trackers.viewmodels.TrackerGetStartedViewModel) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelNotPublicLive((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelPrivacyFlagLive((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelNotPublicLive(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelNotPublicLive, int fieldId) {
        // Only fieldId 0, a change of the LiveData's value, marks primaryRadio's state dirty.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPrivacyFlagLive(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelPrivacyFlagLive, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock, so a setter called during the pass sets a bit for
            // the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.prilavik.one.trackers.view.ui.TrackerGetStartedFragment.Handlers handlers = this.handlers;
        boolean viewModelNotPublicLiveGetValue = false;
        com.prilavik.one.trackers.viewmodels.TrackerGetStartedViewModel viewModel = this.viewModel;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelPrivacyFlagLive = null;
        java.lang.Boolean viewModelNotPublicLiveGetValue1 = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelNotPublicLive = null;
        boolean viewModelPrivacyFlagLiveGetValue = false;
        java.lang.Boolean viewModelPrivacyFlagLiveGetValue1 = null;
        com.prilavik.one.binding.TrackerOptionsBinding.PrimaryClickListener clickWrapperPrimary = null;
        com.prilavik.one.binding.TrackerOptionsBinding.SecondaryCheckChangeListener checkedWrapperSecondary1 = null;
        com.prilavik.one.binding.TrackerOptionsBinding.SecondaryClickListener checkedWrapperPrimary1 = null;
        com.prilavik.one.binding.TrackerOptionsBinding.PrimaryCheckChangeListener checkedWrapperTertiary1 = null;

        if ((dirtyFlags & 0x14L) != 0) {

                // With null handlers every wrapper local stays null, so all four views lose their
                // listeners below. Otherwise each wrapper is created once and pointed at the
                // current handlers.
                if (handlers != null) {
                    clickWrapperPrimary = (((this.clickWrapperPrimary == null) ? (this.clickWrapperPrimary = new PrimaryClickListener()) : this.clickWrapperPrimary).setDelegate(handlers));
                    checkedWrapperSecondary1 = ((checkedWrapperSecondary == null) ? (checkedWrapperSecondary = new SecondaryCheckChangeListener()) : checkedWrapperSecondary).setDelegate(handlers);
                    checkedWrapperPrimary1 = ((checkedWrapperPrimary == null) ? (checkedWrapperPrimary = new SecondaryClickListener()) : checkedWrapperPrimary).setDelegate(handlers);
                    checkedWrapperTertiary1 = ((checkedWrapperTertiary == null) ? (checkedWrapperTertiary = new PrimaryCheckChangeListener()) : checkedWrapperTertiary).setDelegate(handlers);
                }
        }
        // 0x1b gathers every bit that needs a LiveData read, and the inner masks split it. For
        // example, dirtyFlags 0x1 passes 0x19 but not 0x1a, so only notPublicLive is re-read.
        if ((dirtyFlags & 0x1bL) != 0) {
            if ((dirtyFlags & 0x19L) != 0) {

                if (viewModel != null) {
                    // read viewModel.getNotPublicLive()
                    viewModelNotPublicLive = viewModel.getNotPublicLive();
                }


                // Points local field 0 at the current LiveData; null only removes the earlier
                // registration.
                updateLiveDataRegistration(0, viewModelNotPublicLive);


                if (viewModelNotPublicLive != null) {
                    // read viewModel.getNotPublicLive().getValue()
                    viewModelNotPublicLiveGetValue1 = viewModelNotPublicLive.getValue();
                }


                // safeUnbox turns a null value, whether from a missing model, LiveData or value,
                // into false, leaving primaryRadio unchecked.
                viewModelNotPublicLiveGetValue = ViewDataBinding.safeUnbox(viewModelNotPublicLiveGetValue1);
            }
            if ((dirtyFlags & 0x1aL) != 0) {

                if (viewModel != null) {
                    // read viewModel.getPrivacyFlagLive()
                    viewModelPrivacyFlagLive = viewModel.getPrivacyFlagLive();
                }


                // Same as above for local field 1 and privacyFlagLive.
                updateLiveDataRegistration(1, viewModelPrivacyFlagLive);


                if (viewModelPrivacyFlagLive != null) {
                    // read viewModel.getPrivacyFlagLive().getValue()
                    viewModelPrivacyFlagLiveGetValue1 = viewModelPrivacyFlagLive.getValue();
                }


                // A null value again becomes false, leaving secondaryRadio unchecked.
                viewModelPrivacyFlagLiveGetValue = ViewDataBinding.safeUnbox(viewModelPrivacyFlagLiveGetValue1);
            }
        }

        if ((dirtyFlags & 0x19L) != 0) {

            // setChecked only changes the button when the value differs. Listeners are installed
            // after this step, so on the first pass binding primaryRadio's initial state calls no
            // handler.
            CompoundButtonBindingAdapter.setChecked(this.primaryRadio, viewModelNotPublicLiveGetValue);
        }
        if ((dirtyFlags & 0x14L) != 0) {

            // With a null inverse listener, setListeners installs the given check-change listener
            // directly: primaryRadio reports to onPublicToggled and secondaryRadio to
            // onPrivateToggled.
            CompoundButtonBindingAdapter.setListeners(this.primaryRadio, checkedWrapperTertiary1, (androidx.databinding.InverseBindingListener)null);
            this.primaryButton.setOnClickListener(clickWrapperPrimary);
            CompoundButtonBindingAdapter.setListeners(this.secondaryRadio, checkedWrapperSecondary1, (androidx.databinding.InverseBindingListener)null);
            this.secondaryButton.setOnClickListener(checkedWrapperPrimary1);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            // Runs after secondaryRadio's listener is set above, so when handlers are bound a
            // value that differs from the current state reaches onPrivateToggled.
            CompoundButtonBindingAdapter.setChecked(this.secondaryRadio, viewModelPrivacyFlagLiveGetValue);
        }
    }
    // Listener Stub Implementations
    public static class PrimaryClickListener implements android.view.View.OnClickListener{
        private com.prilavik.one.trackers.view.ui.TrackerGetStartedFragment.Handlers value;

        /**
         * Returns null for null handlers so the view's listener is cleared; the three wrappers
         * below follow the same contract.
         */
        public PrimaryClickListener setDelegate(com.prilavik.one.trackers.view.ui.TrackerGetStartedFragment.Handlers handlers) {
            value = handlers;
            return handlers == null ? null : this;
        }

        @Override
        public void onClick(android.view.View view) {
            // Forwards primaryButton clicks.
            this.value.onPublicSelected(view);
        }
    }
    public static class SecondaryCheckChangeListener implements android.widget.CompoundButton.OnCheckedChangeListener{
        private com.prilavik.one.trackers.view.ui.TrackerGetStartedFragment.Handlers value;

        public SecondaryCheckChangeListener setDelegate(com.prilavik.one.trackers.view.ui.TrackerGetStartedFragment.Handlers handlers) {
            value = handlers;
            return handlers == null ? null : this;
        }

        @Override
        public void onCheckedChanged(android.widget.CompoundButton button, boolean isChecked) {
            // Forwards secondaryRadio check changes together with the new state.
            this.value.onPrivateToggled(button, isChecked);
        }
    }
    public static class SecondaryClickListener implements android.view.View.OnClickListener{
        private com.prilavik.one.trackers.view.ui.TrackerGetStartedFragment.Handlers value;

        public SecondaryClickListener setDelegate(com.prilavik.one.trackers.view.ui.TrackerGetStartedFragment.Handlers handlers) {
            value = handlers;
            return handlers == null ? null : this;
        }

        @Override
        public void onClick(android.view.View view) {
            // Forwards secondaryButton clicks.
            this.value.onPrivateSelected(view);
        }
    }
    public static class PrimaryCheckChangeListener implements android.widget.CompoundButton.OnCheckedChangeListener{
        private com.prilavik.one.trackers.view.ui.TrackerGetStartedFragment.Handlers value;

        public PrimaryCheckChangeListener setDelegate(com.prilavik.one.trackers.view.ui.TrackerGetStartedFragment.Handlers handlers) {
            value = handlers;
            return handlers == null ? null : this;
        }

        @Override
        public void onCheckedChanged(android.widget.CompoundButton button, boolean isChecked) {
            // Forwards primaryRadio check changes together with the new state.
            this.value.onPublicToggled(button, isChecked);
        }
    }
}
