/*
 * Abstract binding for a form layout with a check box, three edit texts, two labels and a radio
 * button, plus one AnswerViewModel value that a subclass applies through setViewState.
 */
package com.prilavik.one.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.prilavik.one.surveys.viewmodels.AnswerViewModel;

public abstract class FormBinding extends ViewDataBinding {
  public final CheckBox emailInput;

  public final EditText nameInput;

  public final EditText phoneInput;

  public final EditText noteInput;

  public final TextView titleLabel;

  public final RadioButton optionRadio;

  public final TextView captionLabel;

  /**
   * Only a subclass can assign this; no getter for it is declared here.
   */
  protected AnswerViewModel mViewModel;

  protected FormBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox emailInput, EditText nameInput, EditText phoneInput, EditText noteInput,
      TextView titleLabel, RadioButton optionRadio, TextView captionLabel) {
    // Views are stored exactly as passed, with no null checks.
    super(_bindingComponent, _root, _localFieldCount);
    this.emailInput = emailInput;
    this.nameInput = nameInput;
    this.phoneInput = phoneInput;
    this.noteInput = noteInput;
    this.titleLabel = titleLabel;
    this.optionRadio = optionRadio;
    this.captionLabel = captionLabel;
  }

  public abstract void setViewState(AnswerViewModel viewState);
}
