/*
 * Gives typed access to the three image buttons of the action bar layout and declares an
 * ICountSource listener variable that a subclass binds by implementing setListener. Callers create
 * it with inflate, which inflates R.layout.actionbar_layout through
 * ViewDataBinding.inflateInternal and casts the result to this type.
 */
package com.prilavik.one.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.prilavik.one.common.ICountSource;
import com.prilavik.one.mytemobile.R;

public abstract class ActionbarLayoutBinding extends ViewDataBinding {
  public final ImageButton leftButton;

  public final ImageButton middleButton;

  public final ImageButton rightButton;

  /**
   * The layout's listener variable; it is protected so the subclass that implements setListener
   * can store it.
   */
  protected ICountSource listener;

  protected ActionbarLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton leftButton, ImageView leftButtonNumbered, ImageButton leftButtonOld,
      FrameLayout middleRightLayout, ImageButton middleButton, ImageButton rightButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.leftButton = leftButton;
    this.middleButton = middleButton;
    this.rightButton = rightButton;
  }

  public abstract void setListener(ICountSource listener);

  /**
   * Uses DataBindingUtil's default DataBindingComponent. With attachToRoot false, root only
   * supplies layout parameters and the caller adds the view itself.
   */
  public static ActionbarLayoutBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActionbarLayoutBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, Object _bindingComponent) {
    // The cast holds only if the binding created for actionbar_layout extends this class;
    // otherwise it throws ClassCastException.
    return (ActionbarLayoutBinding) ViewDataBinding.inflateInternal(inflater, R.layout.actionbar_layout, root, attachToRoot, _bindingComponent);
  }
}
