/*
 * Binds a profile SettingItem to one EditText and its TextInputLayout in both directions.
 * setViewModel and LiveData change callbacks set bits in mDirtyFlags and request a rebind.
 * executeBindings later takes and clears those bits under a lock, then updates only the views
 * whose inputs changed. Text typed into the field flows back through
 * editTextAndroidTextAttrChanged into the item's visible LiveData. That LiveData is observed in
 * slot 0, so the write marks the text dirty again. The constructor calls invalidateAll so the
 * first pass binds everything, including the text watcher.
 */
package com.prilavik.one.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.material.textfield.TextInputLayout;
import com.prilavik.one.profile.viewmodels.EditProfileViewModel;

public class EditProfileEntryBindingImpl extends EditProfileEntryBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = null;
  }

  // writes text typed into the edit field back to the view model's live data
  private InverseBindingListener editTextAndroidTextAttrChanged = new InverseBindingListener() {
    @Override
    public void onChange() {
      // Reads the current field text as a String; when the view model or its LiveData is null the
      // edit is simply dropped.
      String text = TextViewBindingAdapter.getTextString(editText);
      EditProfileViewModel.SettingItem viewModel = mViewModel;
      if (viewModel != null) {
        MutableLiveData<String> viewModelVisibleLive = viewModel.getVisibleLive();
        if (viewModelVisibleLive != null) {
          viewModelVisibleLive.setValue(text);
        }
      }
    }
  };
  /**
   * Bit flags of pending work: 0x1 the visible LiveData's value, 0x2 the view model, 0x4 a full
   * invalidation; it starts as -1 (all bits) until the constructor's invalidateAll narrows it to
   * 0x4.
   */
  private long mDirtyFlags = -1L;

  public EditProfileEntryBindingImpl(DataBindingComponent bindingComponent, View root) {
    // mapBindings fills a two-slot array found by binding tags; the casts below show slot 0 is the
    // TextInputLayout and slot 1 the EditText.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }

  private EditProfileEntryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 1 is the number of observed fields: the single LiveData registered in slot 0.
    super(bindingComponent, root, 1
        , (EditText) bindings[1]
        , (TextInputLayout) bindings[0]
        );
    // Clears the view tags that mapBindings read while locating these views.
    this.editText.setTag(null);
    this.inputLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  /**
   * Sets a variable by the property id its setter notifies; other ids are not set.
   */
  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    if (18 == variableId) {
      setViewModel((EditProfileViewModel.SettingItem) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigns rather than ORs: 0x4 alone is enough because both executeBindings masks, 0x7 and
        // 0x6, include it.
        mDirtyFlags = 0x4L;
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
  public void setViewModel(EditProfileViewModel.SettingItem ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      // Bit 0x2 makes the next pass re-read the plain getters and re-register the LiveData of the
      // new item.
      mDirtyFlags |= 0x2L;
    }
    // Property id 18 is the same id setVariable accepts.
    notifyPropertyChanged(18);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
        case 0 :
            // Slot 0 is the visible LiveData registered in executeBindings; any other slot returns
            // false and causes no rebind.
            return onTextChanged((MutableLiveData<String>) object, fieldId);
    }
    return false;
  }
  private boolean onTextChanged(MutableLiveData<String> ViewModelVisibleLive, int userId) {
    // Only fieldId 0, a change of the LiveData's value, marks the text dirty (0x1) and returns
    // true so a rebind follows.
    if (userId == 0) {
      synchronized (this) {
            mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Taking and zeroing the flags inside the lock means bits set while this pass runs survive
      // for the next pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    EditProfileViewModel.SettingItem viewModel = mViewModel;
    boolean viewModelEditable = false;
    String viewModelLabel = null;
    int viewModelMinLines = 0;
    int viewModelInputType = 0;
    int viewModelMaxLines = 0;
    String viewModelVisibleLiveValue = null;

    if ((dirtyFlags & 0x7L) != 0) {
        // These getters are not observed, so they refresh only when the item changed (0x2) or on
        // full invalidation (0x4); with a null item they keep the defaults false, null and 0.
        if ((dirtyFlags & 0x6L) != 0 && viewModel != null) {
            viewModelEditable = viewModel.getEditable();
            viewModelLabel = viewModel.getLabel();
            viewModelMinLines = viewModel.getMinLines();
            viewModelInputType = viewModel.getInputType();
            viewModelMaxLines = viewModel.getMaxLines();
        }

        LiveData viewModelVisibleLive = null;
        if (viewModel != null) {
            viewModelVisibleLive = viewModel.getVisibleLive();
        }
        // Re-registering on each dirty pass moves the observer onto the current item's LiveData;
        // passing null unregisters slot 0.
        updateLiveDataRegistration(0, viewModelVisibleLive);

        if (viewModelVisibleLive != null) {
            viewModelVisibleLiveValue = (String) viewModelVisibleLive.getValue();
        }
    }

    if ((dirtyFlags & 0x6L) != 0) {
        this.editText.setEnabled(viewModelEditable);
        this.editText.setMaxLines(viewModelMaxLines);
        this.editText.setMinLines(viewModelMinLines);
        this.inputLayout.setHint(viewModelLabel);
        if (ViewDataBinding.getBuildSdkInt() >= 3) {
            this.editText.setInputType(viewModelInputType);
        }
    }
    // Any of the three bits rewrites the text, so a new value, a new item or a full invalidation
    // all refresh it; without an item or LiveData the value passed is null.
    if ((dirtyFlags & 0x7L) != 0) {
        TextViewBindingAdapter.setText(this.editText, viewModelVisibleLiveValue);
    }
    if ((dirtyFlags & 0x4L) != 0) {
        // The watcher is attached only on full invalidation (0x4), which the constructor triggers,
        // so later value changes do not reinstall it.
        TextViewBindingAdapter.setTextWatcher(this.editText, null, null, null, editTextAndroidTextAttrChanged);
    }
  }
}
