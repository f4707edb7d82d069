/*
 * Holds the progress bar, the toolbar and the included survey toolbar content, with a survey view
 * model as the bindable variable. The setter for that view model is left to a subclass.
 */
package com.prilavik.one.binding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.prilavik.one.surveys.viewmodels.SurveyViewModel;

public abstract class ProgressToolbarBinding extends ViewDataBinding {
  //region Fields

  @Bindable
  protected SurveyViewModel viewModel;
  @NonNull
  public final ProgressBar progressBar;
  @NonNull
  public final SurveyBinding toolbarContent;
  @NonNull
  public final Toolbar toolbar;

  //endregion


  //region Constructors

  protected ProgressToolbarBinding(Object _bindingComponent, View _root, int _localFieldCount, AppBarLayout appBarLayout, ProgressBar progressBar, SurveyBinding toolbarContent, Toolbar toolbar, View progressDivider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.progressBar = progressBar;
    this.toolbarContent = toolbarContent;
    // Registers the included content binding as contained, so the data binding base class handles
    // it together with this binding.
    setContainedBinding(toolbarContent);
    this.toolbar = toolbar;
  }

  //endregion


  //region Public Methods


  public abstract void setViewModel(@Nullable SurveyViewModel viewModel);

  //endregion
}
