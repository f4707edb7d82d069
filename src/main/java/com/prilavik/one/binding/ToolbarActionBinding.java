/*
 * Holds a toolbar with back and next buttons and a title view, plus five bound values: click
 * listener, enabled, last, selected and title text. ToolbarActionBindingImpl implements the
 * abstract setters, storing each value in these protected fields and rebinding the views from
 * them. This type declares no inflate methods.
 */
package com.prilavik.one.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

public abstract class ToolbarActionBinding extends ViewDataBinding {
  public final Button backButton;

  public final Button nextButton;

  public final TextView titleView;

  public final Toolbar toolbar;

  protected View.OnClickListener mClickListener;

  protected boolean mEnabled;

  protected boolean mLast;

  protected boolean mSelected;

  protected String mText;

  protected ToolbarActionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Toolbar toolbar, Button backButton, TextView titleView, Button nextButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbar = toolbar;
    this.backButton = backButton;
    this.titleView = titleView;
    this.nextButton = nextButton;
  }

  public abstract void setSelected(boolean selected);

  public abstract void setEnabled(boolean enabled);

  public abstract void setClickListener(View.OnClickListener clickListener);

  public abstract void setLast(boolean last);

  public abstract void setText(String text);

}
