/*
 * Binds a RewardViewModel onto a card layout: six of its LiveData properties drive three things.
 * They set the visibility of the logo, progress bar and title views, the progress bar's value, and
 * the text of the title and subtitle views. Setters and LiveData callbacks only OR bits into
 * dirtyFlags and request a rebind. executeBindings later takes and clears those bits under the
 * lock, re-reads only the properties whose bits are set, re-registers their observers and writes
 * the matching views. Bit 0x40 (a new view model) and bit 0x80 (full invalidation) are in every
 * mask, so either one refreshes all six properties together.
 */
package com.prilavik.one.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.prilavik.one.main.viewmodels.RewardViewModel;
import com.prilavik.one.mytemobile.R;
import com.prilavik.one.utils.ViewUtils;

/**
 * Each local field slot 0 to 5 stands for one observed LiveData and owns dirty bit 1 << slot; the
 * view model uses 0x40 and full invalidation uses 0x80.
 */
public class CategoryDetailBindingImpl extends CardBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        // category_pattern has an id but no binding tag, so mapBindings finds it by id and puts it
        // in slot 5 of the bindings array.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.category_pattern, 5);
    }

    public CategoryDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root view tree once and returns six views at the indexes the
        // private constructor casts; sIncludes is null because no other bound layouts are
        // included.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private CategoryDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 6 passed to super is the number of local field slots, one per LiveData that
        // executeBindings registers.
        super(bindingComponent, root, 6
            , (android.view.View) bindings[5]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.ProgressBar) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[4]
            );
        // The binding tags placed in the layout are cleared once the views are mapped, and the
        // root gets a tag that points back to this binding.
        this.logoView.setTag(null);
        this.container.setTag(null);
        this.progressBar.setTag(null);
        this.titleView.setTag(null);
        this.subtitleView.setTag(null);
        setRootTag(root);
        // Replaces the all-ones field initializer with just the full-invalidation bit, which is
        // enough for the first executeBindings to refresh every view.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads under the same lock that the setters and callbacks use, so a bit set on another
        // thread is seen here.
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment instead of OR, because 0x80 alone already selects every branch
                // of executeBindings.
                dirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration in executeBindings: 0
        // canRedeem, 1 progressPercent, 2 rewardText, 3 completed, 4 actionAvailable, 5 title.
        switch (localFieldId) {
            case 0 :
                return onVisibleChanged((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onCountChanged((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 2 :
                return onSummaryChanged((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 3 :
                return onLoadingChanged((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 4 :
                return onSelectedChanged((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 5 :
                return onHeaderChanged((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
        }
        // An unknown slot returns false, so no rebind is scheduled.
        return false;
    }
    private boolean onVisibleChanged(androidx.lifecycle.LiveData<java.lang.Boolean> Visible, int fieldId) {
        // Only fieldId 0, the whole-value change a LiveData reports, marks the slot dirty;
        // returning true lets the base class schedule a rebind.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onCountChanged(androidx.lifecycle.LiveData<java.lang.Integer> Count, int fieldId) {
        // Slot 1 sets 0x2, which only the 0xc2 masks test, so only the progress value is re-read
        // and rewritten.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        dirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onSummaryChanged(androidx.lifecycle.LiveData<java.lang.String> Summary, int fieldId) {
        // Slot 2 sets 0x4, tested by the 0xc4 masks that read rewardText and write titleView's
        // text.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        dirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onLoadingChanged(androidx.lifecycle.LiveData<java.lang.Boolean> Loading, int fieldId) {
        // Slot 3 sets 0x8, tested by the 0xc8 masks for the logo's visibility.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        dirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onSelectedChanged(androidx.lifecycle.LiveData<java.lang.Boolean> Selected, int fieldId) {
        // Slot 4 sets 0x10, tested by the 0xd0 masks for titleView's visibility.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        dirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onHeaderChanged(androidx.lifecycle.LiveData<java.lang.String> Header, int fieldId) {
        // Slot 5 sets 0x20, tested by the 0xe0 masks for subtitleView's text.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        dirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable RewardViewModel ViewModel) {
        // The field is stored before the bit is set, so the rebind that follows reads the new
        // object; 0x40 is in every mask, so all six LiveData are fetched again from it.
        this.viewModel = ViewModel;
        synchronized(this) {
            dirtyFlags |= 0x40L;
        }
        // 65 is the same variable id that setVariable accepts.
        notifyPropertyChanged(65);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the flags in one locked step; a change that arrives while views are
        // being written sets a fresh bit for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // viewModel
        RewardViewModel viewModel = this.viewModel;
        // viewModel.getCompleted()
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelCompleted = null;
        // viewModel.getProgressPercent()
        androidx.lifecycle.LiveData<java.lang.Integer> viewModelProgressPercent = null;
        // androidx.databinding.ViewDataBinding.safeUnbox(viewModel.getProgressPercent().getValue())
        int viewModelProgressPercentGetValueInt = 0;
        // viewModel.getCanRedeem()
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelCanRedeem = null;
        // viewModel.getRewardText()
        androidx.lifecycle.LiveData<java.lang.String> viewModelRewardText = null;
        // viewModel.getTitle()
        androidx.lifecycle.LiveData<java.lang.String> viewModelTitle = null;
        // viewModel.getCanRedeem().getValue()
        java.lang.Boolean viewModelCanRedeemGetValue = null;
        // viewModel.getCompleted().getValue()
        java.lang.Boolean viewModelCompletedGetValue = null;
        // viewModel.getProgressPercent().getValue()
        java.lang.Integer viewModelProgressPercentGetValue = null;
        // viewModel.getRewardText().getValue()
        java.lang.String viewModelRewardTextGetValue = null;
        // viewModel.getTitle().getValue()
        java.lang.String viewModelTitleGetValue = null;
        // viewModel.getActionAvailable().getValue()
        java.lang.Boolean viewModelActionAvailableGetValue = null;
        // viewModel.getActionAvailable()
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelActionAvailable = null;

        // 0xff covers all eight bits, so this outer test fails only when nothing is dirty.
        if ((dirtyFlags & 0xffL) != 0) {
                // Example: after setViewModel only 0x40 is set, and 0x40 & 0xc1 is nonzero, as it
                // is for every later mask, so all six properties are read. After a canRedeem
                // change only 0x1 is set, and only this block runs.
                if ((dirtyFlags & 0xc1L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.canRedeem
                            viewModelCanRedeem = viewModel.getCanRedeem();
                    }
                    // Registering slot 0 on every pass moves the observer to the current view
                    // model's LiveData; with a null view model a null LiveData is passed and the
                    // value stays null.
                    updateLiveDataRegistration(0, viewModelCanRedeem);


                    if (viewModelCanRedeem != null) {
                        // read viewModel.canRedeem.value
                        viewModelCanRedeemGetValue = viewModelCanRedeem.getValue();
                    }
                }
                if ((dirtyFlags & 0xc2L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.progressPercent
                            viewModelProgressPercent = viewModel.getProgressPercent();
                    }
                    updateLiveDataRegistration(1, viewModelProgressPercent);


                    // A LiveData with no value yet gives null; safeUnbox then turns it into 0, so
                    // the progress bar is set to 0.
                    if (viewModelProgressPercent != null) {
                        // read viewModel.progressPercent.value
                        viewModelProgressPercentGetValue = viewModelProgressPercent.getValue();
                    }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.progressPercent.value)
                    viewModelProgressPercentGetValueInt = androidx.databinding.ViewDataBinding.safeUnbox(viewModelProgressPercentGetValue);
                }
                if ((dirtyFlags & 0xc4L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.rewardText
                            viewModelRewardText = viewModel.getRewardText();
                    }
                    // rewardText feeds titleView's text, not its visibility.
                    updateLiveDataRegistration(2, viewModelRewardText);


                    if (viewModelRewardText != null) {
                        // read viewModel.rewardText.value
                        viewModelRewardTextGetValue = viewModelRewardText.getValue();
                    }
                }
                if ((dirtyFlags & 0xc8L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.completed
                            viewModelCompleted = viewModel.getCompleted();
                    }
                    // completed feeds only the logo's visibility.
                    updateLiveDataRegistration(3, viewModelCompleted);


                    if (viewModelCompleted != null) {
                        // read viewModel.completed.value
                        viewModelCompletedGetValue = viewModelCompleted.getValue();
                    }
                }
                if ((dirtyFlags & 0xd0L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.actionAvailable
                            viewModelActionAvailable = viewModel.getActionAvailable();
                    }
                    // actionAvailable feeds titleView's visibility, separately from its text.
                    updateLiveDataRegistration(4, viewModelActionAvailable);


                    if (viewModelActionAvailable != null) {
                        // read viewModel.actionAvailable.value
                        viewModelActionAvailableGetValue = viewModelActionAvailable.getValue();
                    }
                }
                if ((dirtyFlags & 0xe0L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.title
                            viewModelTitle = viewModel.getTitle();
                    }
                    // title feeds subtitleView's text.
                    updateLiveDataRegistration(5, viewModelTitle);


                    if (viewModelTitle != null) {
                        // read viewModel.title.value
                        viewModelTitleGetValue = viewModelTitle.getValue();
                    }
                }
        }
        // Each view write tests the same mask as its read above, so a view is written only when
        // its local was filled in this pass.
        if ((dirtyFlags & 0xc8L) != 0) {

            ViewUtils.setGoneUnlessTrue(this.logoView, viewModelCompletedGetValue);
        }
        if ((dirtyFlags & 0xc1L) != 0) {

            // The progress bar's visibility follows canRedeem, while its value below follows
            // progressPercent.
            ViewUtils.setGoneUnlessTrue(this.progressBar, viewModelCanRedeemGetValue);
        }
        if ((dirtyFlags & 0xc2L) != 0) {

            this.progressBar.setProgress(viewModelProgressPercentGetValueInt);
        }
        if ((dirtyFlags & 0xd0L) != 0) {

            // titleView's visibility and its text come from two different properties and can
            // change independently.
            ViewUtils.setGoneUnlessTrue(this.titleView, viewModelActionAvailableGetValue);
        }
        if ((dirtyFlags & 0xc4L) != 0) {

            TextViewBindingAdapter.setText(this.titleView, viewModelRewardTextGetValue);
        }
        if ((dirtyFlags & 0xe0L) != 0) {

            // Receives null when the view model, its title LiveData or that LiveData's value is
            // null.
            TextViewBindingAdapter.setText(this.subtitleView, viewModelTitleGetValue);
        }
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): visible
        flag 1 (0x2L): count
        flag 2 (0x4L): summary
        flag 3 (0x8L): loading
        flag 4 (0x10L): selected
        flag 5 (0x20L): header
        flag 6 (0x40L): viewModel
        flag 7 (0x80L): null
    flag mapping end*/
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any other id returns false, telling the caller this layout has no such variable.
        if (65 == variableId) {
            setViewModel((RewardViewModel) variable);
            return true;
        }
        return false;
    }

}
