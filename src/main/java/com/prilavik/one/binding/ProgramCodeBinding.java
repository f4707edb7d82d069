/*
 * Holds typed references to the views of the fragment_programcode layout: a validated code input
 * and layout, a plain code field, an autocomplete box, a spinner, a clear button, and hint, title
 * and error texts inside a scroll view. It also keeps three bound variables, the
 * ProgramCodeFragment, its ViewEventHandler listener and a LoginViewModel. Instances come from the
 * static inflate methods. A subclass implements the three abstract setters, and the getters here
 * return the protected fields.
 */
package com.prilavik.one.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.prilavik.one.auth.view.ui.ProgramCodeFragment;
import com.prilavik.one.login.viewmodels.LoginViewModel;
import com.prilavik.one.mytemobile.R;
import com.prilavik.one.views.ValidatableTextView;
import com.prilavik.one.views.ValidationStateEditText;
import com.prilavik.one.views.ValidationTextInputLayout;

public abstract class ProgramCodeBinding extends ViewDataBinding {
  public final AutoCompleteTextView autoComplete;

  public final EditText codeField;

  public final ValidationTextInputLayout codeLayout;

  public final ValidationStateEditText codeInput;

  public final ImageButton clearButton;

  public final ValidatableTextView errorText;

  public final TextView hintText;

  public final LinearLayout contentLayout;

  public final ScrollView scrollView;

  public final Spinner spinner;

  public final TextView titleText;

  protected ProgramCodeFragment mFragment;

  protected ProgramCodeFragment.ViewEventHandler mListener;

  protected LoginViewModel mViewModel;

  /**
   * Parameter order differs from field order, and names change on the way: root is stored as
   * contentLayout and clearCodeButton as clearButton, so callers must pass views in this parameter
   * order.
   */
  protected ProgramCodeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout root, ValidationStateEditText codeInput, TextView hintText,
      ValidationTextInputLayout codeLayout, EditText codeField, Spinner spinner,
      ImageButton clearCodeButton, AutoCompleteTextView autoComplete, TextView titleText,
      ValidatableTextView errorText, ScrollView scrollView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.autoComplete = autoComplete;
    this.codeField = codeField;
    this.codeLayout = codeLayout;
    this.codeInput = codeInput;
    this.clearButton = clearCodeButton;
    this.errorText = errorText;
    this.hintText = hintText;
    this.contentLayout = root;
    this.scrollView = scrollView;
    this.spinner = spinner;
    this.titleText = titleText;
  }

  /**
   * Abstract; the getters below only return the protected fields, which nothing in this class
   * assigns.
   */
  public abstract void setFragment(ProgramCodeFragment fragment);

  public abstract void setListener(ProgramCodeFragment.ViewEventHandler listener);

  public abstract void setViewModel(LoginViewModel viewModel);

  public ProgramCodeFragment getFragment() {
    return mFragment;
  }

  public ProgramCodeFragment.ViewEventHandler getListener() {
    return mListener;
  }

  public LoginViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Takes DataBindingUtil's default component and delegates to the overload that inflates
   * R.layout.fragment_programcode and casts the result.
   */
  public static ProgramCodeBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ProgramCodeBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object bindingComponent) {
    return (ProgramCodeBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_programcode, root, attachToRoot, bindingComponent);
  }
}
