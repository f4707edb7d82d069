package com.prilavik.one.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.prilavik.one.surveys.viewmodels.QuestionViewModel;

/**
 * Panel views with action button, item list, empty text and content layout. The QuestionViewModel
 * is supplied through setPresenter.
 */
public abstract class ListPanelBinding extends ViewDataBinding {
  public final Button actionButton;

  public final RecyclerView itemsList;

  public final TextView emptyText;

  public final LinearLayout contentLayout;

  protected QuestionViewModel mPresenter;

  protected ListPanelBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button actionButton, RecyclerView itemsList, TextView emptyText, LinearLayout contentLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionButton = actionButton;
    this.itemsList = itemsList;
    this.emptyText = emptyText;
    this.contentLayout = contentLayout;
  }

  public abstract void setPresenter(QuestionViewModel presenter);
}
