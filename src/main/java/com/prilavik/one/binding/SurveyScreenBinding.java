/*
 * Concrete binding for a survey screen built on ProgressToolbarBinding. It maps the view tree,
 * including an included survey_question_container layout, and binds one SurveyViewModel. The view
 * model's loading LiveData drives the visibility of the content container and the progress bar,
 * and its status bar inset sets the toolbar's top margin. Setters and observers set dirty bits
 * that executeBindings consumes: 1 for loading LiveData, 2 for local field 1, 4 for the view model
 * and 8 for a full refresh. The nested toolbarContent binding receives the same view model and
 * lifecycle owner and is executed and invalidated with this one.
 */
package com.prilavik.one.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.google.android.material.appbar.AppBarLayout;
import com.prilavik.one.mytemobile.R;
import com.prilavik.one.surveys.viewmodels.SurveyViewModel;
import com.prilavik.one.utils.ViewUtils;

public class SurveyScreenBinding extends ProgressToolbarBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    @NonNull
    private final ConstraintLayout mRoot;
    @NonNull
    private final LinearLayout surveyContentContainer;
    private long mDirtyFlags;

    static {
        // Sets up 7 slots. The include goes into slot 4 under the root at index 0, and mapBindings
        // builds its binding from survey_question_container.
        sIncludes = new ViewDataBinding.IncludedLayouts(7);
        sIncludes.setIncludes(0, new String[] {"survey_question_container"}, new int[] {4}, new int[] {R.layout.survey_question_container});
        sViewsWithIds = new SparseIntArray();
        // appbar and top_bar_background go to slots 5 and 6, which the constructor casts to
        // AppBarLayout and View.
        sViewsWithIds.put(R.id.appbar, 5);
        sViewsWithIds.put(R.id.top_bar_background, 6);
    }

    public SurveyScreenBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, (ViewDataBinding.IncludedLayouts) sIncludes, (SparseIntArray) sViewsWithIds));
    }

    private SurveyScreenBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root, @NonNull Object[] bindings) {
        // Local field count 2 covers the loading LiveData in slot 0 and the SurveyBinding in slot
        // 1, as dispatched in onFieldChange.
        super(bindingComponent, root, 2, (AppBarLayout) bindings[5], (ProgressBar) bindings[3], (SurveyBinding) bindings[4], (Toolbar) bindings[1], (View) bindings[6]);
        // invalidateAll below narrows this to 8, which still runs every branch.
        this.mDirtyFlags = -1L;
        this.mRoot = (ConstraintLayout) bindings[0];
        this.mRoot.setTag(null);
        this.surveyContentContainer = (LinearLayout) bindings[2];
        this.surveyContentContainer.setTag(null);
        this.progressBar.setTag(null);
        this.toolbar.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Sets bit 2; returning true asks the base class for a rebind.
     */
    private boolean onChangeSurveyContainer(SurveyBinding surveyContainer, int fieldId) {
        // 0 is the id that stands for every property
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 2L;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets bit 1 when the loading LiveData emits.
     */
    private boolean onChangeLoadingLiveData(LiveData<Boolean> loadingData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 1L;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeLoadingLiveData((LiveData<Boolean>) object, fieldId);
            case 1 :
                return onChangeSurveyContainer((SurveyBinding) object, fieldId);
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Gives the nested binding the same owner, so any LiveData it observes is tied to the same
        // lifecycle.
        this.toolbarContent.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void setViewModel(@Nullable SurveyViewModel viewModel) {
        // Sets bit 4. Id 65 is the one setVariable accepts.
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 4L;
        }
        notifyPropertyChanged(65);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // 65 is the only id this binding accepts; any other id returns false.
        if (variableId == 65) {
            setViewModel((SurveyViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Snapshots and clears the bits under the lock, so a concurrent setter leaves bits for the
        // next pass.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        final SurveyViewModel viewModel = this.viewModel;
        // These defaults apply when the view model is null or its LiveData has no value yet.
        float topMargin = 0.0F;
        Boolean loading = null;
        // 13 = 8 + 4 + 1: a full refresh, a new view model or a loading change.
        if ((dirtyFlags & 13L) != 0L) {
            LiveData<Boolean> loadingData = viewModel != null ? viewModel.getLoadingLiveData() : null;
            // Moves the slot 0 observer to the current view model's LiveData. Passing null drops
            // the old observer.
            updateLiveDataRegistration(0, loadingData);
            if (loadingData != null) {
                loading = loadingData.getValue();
            }
            // 12 = 8 + 4. A loading change alone (flags 1, and 1 & 12 = 0) leaves topMargin at
            // 0.0F, but the block that applies it is skipped under the same mask.
            if ((dirtyFlags & 12L) != 0L && viewModel != null) {
                topMargin = viewModel.getStatusBarInset();
            }
        }

        if ((dirtyFlags & 13L) != 0L) {
            // The container and the progress bar receive the same loading value, so they show or
            // hide together.
            ViewUtils.setGoneUnlessTrue(this.surveyContentContainer, loading);
            ViewUtils.setGoneUnlessTrue(this.progressBar, loading);
        }

        if ((dirtyFlags & 12L) != 0L) {
            // Passes the view model down to the nested binding, even when it is null.
            this.toolbarContent.setViewModel(viewModel);
            ViewUtils.setTopMargin(this.toolbar, topMargin);
        }

        // Runs the nested binding's pending work on every pass, whatever this binding's own bits
        // are.
        ViewDataBinding.executeBindingsOn(this.toolbarContent);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        // Also reports pending work while the nested binding has bindings queued.
        if (this.toolbarContent.hasPendingBindings()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 8 matches both masks, 13 and 12. The nested binding is invalidated too, so both
            // refresh in the same frame.
            this.mDirtyFlags = 8L;
        }
        this.toolbarContent.invalidateAll();
        requestRebind();
    }
}
