/*
 * Holds typed references to the two views of the edit_profile_entry layout, an EditText inside a
 * TextInputLayout, plus the SettingItem view model that feeds them. The static inflate methods
 * build that layout through ViewDataBinding.inflateInternal and cast the result to this type. The
 * subclass implements setViewModel and does the actual binding.
 */
package com.prilavik.one.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;
import com.prilavik.one.mytemobile.R;
import com.prilavik.one.profile.viewmodels.EditProfileViewModel;

public abstract class EditProfileEntryBinding extends ViewDataBinding {
  public final EditText editText;

  public final TextInputLayout inputLayout;

  /**
   * Read back by getViewModel; only a subclass can assign it.
   */
  protected EditProfileViewModel.SettingItem mViewModel;

  protected EditProfileEntryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText editText, TextInputLayout inputLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.editText = editText;
    this.inputLayout = inputLayout;
  }

  public abstract void setViewModel(EditProfileViewModel.SettingItem viewModel);

  public EditProfileViewModel.SettingItem getViewModel() {
    return mViewModel;
  }

  /**
   * Takes DataBindingUtil's default component and delegates to the four-argument overload, which
   * inflates R.layout.edit_profile_entry.
   */
  public static EditProfileEntryBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static EditProfileEntryBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object bindingComponent) {
    return (EditProfileEntryBinding) ViewDataBinding.inflateInternal(inflater, R.layout.edit_profile_entry, root, attachToRoot, bindingComponent);
  }
}
