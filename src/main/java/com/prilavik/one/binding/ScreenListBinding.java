/*
 * Base binding for a screen made of an app bar, a ScreenHeader toolbar and a RecyclerView; of
 * these, only the RecyclerView is kept as a public field.
 */
package com.prilavik.one.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.prilavik.one.views.ScreenHeader;

public abstract class ScreenListBinding extends ViewDataBinding {
  public final RecyclerView recyclerView;

  protected ScreenListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appbar, RecyclerView recyclerView, ScreenHeader toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
  }
}
