/*
 * Binds a SurveyViewModel onto a survey progress layout: an observed Integer sets the progress bar
 * and an observed String sets titleView. Two inset values become the root layout's top and bottom
 * margins. The two LiveData use local slots 0 and 1 with dirty bits 0x1 and 0x2; the view model is
 * bit 0x4 and full invalidation is bit 0x8. LiveData callbacks and setViewModel only set bits and
 * request a rebind. executeBindings clears the bits under the lock, then reads and writes only the
 * groups whose mask matches.
 */
package com.prilavik.one.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.prilavik.one.mytemobile.R;
import com.prilavik.one.surveys.viewmodels.SurveyViewModel;
import com.prilavik.one.utils.ViewUtils;

public class SurveyProgressBindingImpl extends SurveyBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // The barrier and the nested recycler are found by id in slots 3 and 4 and passed to
        // SurveyBinding, but nothing is written to them here.
        sViewsWithIds.put(R.id.top_barrier, 3);
        sViewsWithIds.put(R.id.surveyrecycleview, 4);
    }

    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public SurveyProgressBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private SurveyProgressBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two local fields, one for each observed LiveData.
        super(bindingComponent, root, 2
            , (android.widget.TextView) bindings[2]
            , (android.widget.ProgressBar) bindings[1]
            , (com.prilavik.one.surveys.view.ui.NestedRecyclerView) bindings[4]
            , (androidx.constraintlayout.widget.Barrier) bindings[3]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleView.setTag(null);
        this.progressBar.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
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
                // 0x8 is in all three masks, 0xd, 0xc and 0xe, so the first pass writes every
                // view.
                dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            // Slot 0 is progressLiveData and slot 1 is progressTextLiveData, as registered in
            // executeBindings.
            case 0 :
                return onProgressChanged((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 1 :
                return onProgressTextChanged((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onProgressChanged(androidx.lifecycle.LiveData<java.lang.Integer> Progress, int fieldId) {
        switch (fieldId) {
            // Only fieldId 0, the whole-value change a LiveData reports, counts; returning true
            // schedules a rebind.
            case 0: {
                synchronized(this) {
                        dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onProgressTextChanged(androidx.lifecycle.LiveData<java.lang.String> ProgressText, int fieldId) {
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

    @Override
    public void setViewModel(@Nullable SurveyViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // Bit 0x4 is in every mask, so a new view model re-reads both LiveData and both
            // insets.
            dirtyFlags |= 0x4L;
        }
        // 48 is the same id that setVariable accepts.
        notifyPropertyChanged(48);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (variableId == 48) {
            setViewModel((SurveyViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // viewModel
        SurveyViewModel viewModel = this.viewModel;
        // viewModel.getTopInset()
        float viewModelGetTopInset = 0f;
        // viewModel.getBottomInset()
        float viewModelGetBottomInset = 0f;
        // viewModel.getProgressTextLiveData()
        androidx.lifecycle.LiveData<java.lang.String> viewModelProgressTextLiveData = null;
        // viewModel.getProgressLiveData()
        androidx.lifecycle.LiveData<java.lang.Integer> viewModelProgressLiveData = null;
        // androidx.databinding.ViewDataBinding.safeUnbox(viewModelProgressLiveData.getValue())
        int viewModelProgressLiveDataGetValueInt = 0;
        // viewModelProgressLiveData.getValue()
        java.lang.Integer viewModelProgressLiveDataValue = null;
        // viewModelProgressTextLiveData.getValue()
        java.lang.String viewModelProgressTextLiveDataValue = null;

        if ((dirtyFlags & 0xfL) != 0) {
                // Example: the progress LiveData emits and only 0x1 is set. 0x1 & 0xd is nonzero,
                // so this block runs; 0x1 & 0xc and 0x1 & 0xe are zero, so the margins and the
                // title keep their values.
                if ((dirtyFlags & 0xdL) != 0) {
                        if (viewModel != null) {
                            // read viewModel.progressLiveData
                            viewModelProgressLiveData = viewModel.getProgressLiveData();
                    }
                    // Registering slot 0 on every pass moves the observer to the current view
                    // model's LiveData, so emissions from a replaced view model no longer set bit
                    // 0x1.
                    updateLiveDataRegistration(0, viewModelProgressLiveData);


                    // A LiveData with no value gives null, and safeUnbox turns that into 0 for the
                    // progress bar.
                    if (viewModelProgressLiveData != null) {
                        // read viewModel.progressLiveData.value
                        viewModelProgressLiveDataValue = viewModelProgressLiveData.getValue();
                    }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.progressLiveData.value)
                    viewModelProgressLiveDataGetValueInt = androidx.databinding.ViewDataBinding.safeUnbox(viewModelProgressLiveDataValue);
                }
                // The insets are plain getters, not LiveData, so no observer is registered; a
                // later change to them shows only after a new view model or a full invalidation.
                if ((dirtyFlags & 0xcL) != 0) {

                        // With a null view model both insets stay 0f, so both margins are set from
                        // 0.
                        if (viewModel != null) {
                            // read viewModel.topInset
                            viewModelGetTopInset = viewModel.getTopInset();
                            // read viewModel.bottomInset
                            viewModelGetBottomInset = viewModel.getBottomInset();
                    }
                }
                if ((dirtyFlags & 0xeL) != 0) {

                        if (viewModel != null) {
                            // read viewModel.progressTextLiveData
                            viewModelProgressTextLiveData = viewModel.getProgressTextLiveData();
                    }
                    // Slot 1 is re-registered the same way, so only the current view model's text
                    // LiveData can set bit 0x2.
                    updateLiveDataRegistration(1, viewModelProgressTextLiveData);


                    if (viewModelProgressTextLiveData != null) {
                        // read viewModel.progressTextLiveData.value
                        viewModelProgressTextLiveDataValue = viewModelProgressTextLiveData.getValue();
                    }
                }
        }
        if ((dirtyFlags & 0xcL) != 0) {

            ViewUtils.setTopMargin(this.rootLayout, viewModelGetTopInset);
            ViewUtils.setBottomMargin(this.rootLayout, viewModelGetBottomInset);
        }
        if ((dirtyFlags & 0xeL) != 0) {

            // Receives null when there is no view model, no LiveData or no value yet.
            TextViewBindingAdapter.setText(this.titleView, viewModelProgressTextLiveDataValue);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            this.progressBar.setProgress(viewModelProgressLiveDataGetValueInt);
        }
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): progress
        flag 1 (0x2L): progressText
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
    flag mapping end*/
}
