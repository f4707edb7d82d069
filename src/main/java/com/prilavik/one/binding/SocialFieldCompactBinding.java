/*
 * Holds view references for the app_social_field_compact layout: like and comment image buttons,
 * their count texts and a separator text. It also keeps an AppSocialFieldViewModel and a
 * SocialField.LikesClickHandler, assigned through the abstract setters and read back through the
 * getters. Instances come from the static inflate methods.
 */
package com.prilavik.one.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.prilavik.one.mytemobile.R;
import com.prilavik.one.social.viewmodels.AppSocialFieldViewModel;
import com.prilavik.one.views.SocialField;

public abstract class SocialFieldCompactBinding extends ViewDataBinding {
  public final ImageButton commentButton;

  public final TextView comments;

  public final ImageButton likeButton;

  public final TextView likes;

  public final TextView separator;

  protected AppSocialFieldViewModel mViewModel;

  protected SocialField.LikesClickHandler mClickHandler;

  /**
   * Only these five views are exposed; SocialFieldCompactBindingImpl keeps the root
   * ConstraintLayout privately.
   */
  protected SocialFieldCompactBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton commentButton, TextView comments, ImageButton likeButton,
      TextView likes, TextView separator) {
    super(_bindingComponent, _root, _localFieldCount);
    this.commentButton = commentButton;
    this.comments = comments;
    this.likeButton = likeButton;
    this.likes = likes;
    this.separator = separator;
  }

  public abstract void setClickHandler(SocialField.LikesClickHandler handler);

  public SocialField.LikesClickHandler getClickHandler() {
    return mClickHandler;
  }

  public abstract void setViewModel(AppSocialFieldViewModel viewModel);

  public AppSocialFieldViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Takes DataBindingUtil's default component and delegates to the overload that inflates
   * R.layout.app_social_field_compact.
   */
  public static SocialFieldCompactBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SocialFieldCompactBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object bindingComponent) {
    return (SocialFieldCompactBinding) ViewDataBinding.inflateInternal(inflater, R.layout.app_social_field_compact, root, attachToRoot, bindingComponent);
  }
}
