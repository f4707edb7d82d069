/*
 * Gives typed access to the action button and the likers RecyclerView of the
 * fragment_social_likers layout and inflates that layout through the data binding library. No
 * variables or setters are declared, so callers use the two view fields directly.
 */
package com.prilavik.one.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.prilavik.one.mytemobile.R;

public abstract class SocialLikersBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton actionButton;


  @NonNull
  public final RecyclerView likersDetailedList;

  protected SocialLikersBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton actionButton, RecyclerView likersDetailedList, android.view.View leftLine,
      TextView detailText) {
    // _localFieldCount is passed to ViewDataBinding unchanged.
    super((Object) _bindingComponent, (View) _root, (int) _localFieldCount);
    this.actionButton = actionButton;



    this.likersDetailedList = likersDetailedList;

  }



  @NonNull
  public static SocialLikersBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    // Uses the process-wide default DataBindingComponent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SocialLikersBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, Object component) {
    // The cast assumes the binding built for fragment_social_likers is a subclass of this type.
    return (SocialLikersBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_social_likers, root, attachToRoot, component);
  }
}
