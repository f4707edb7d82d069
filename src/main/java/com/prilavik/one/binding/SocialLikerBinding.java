/*
 * Holds the views of the social_liker layout, a liker's picture, name and a divider, for one row.
 * It declares no bound variables, so it only gives callers direct access to those views. The
 * static inflate methods build the layout through ViewDataBinding.inflateInternal.
 */
package com.prilavik.one.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.prilavik.one.mytemobile.R;

public abstract class SocialLikerBinding extends ViewDataBinding {
  public final ImageView likerPicture;

  public final TextView likerName;

  public final View divider;

  protected SocialLikerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View divider, TextView likerName, ImageView likerPicture) {
    super(_bindingComponent, _root, _localFieldCount);
    this.divider = divider;
    this.likerName = likerName;
    this.likerPicture = likerPicture;
  }

  /**
   * Takes DataBindingUtil's default component and delegates to the overload that inflates
   * R.layout.social_liker.
   */
  public static SocialLikerBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SocialLikerBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object bindingComponent) {
    return (SocialLikerBinding) ViewDataBinding.inflateInternal(inflater, R.layout.social_liker, root, attachToRoot, bindingComponent);
  }
}
