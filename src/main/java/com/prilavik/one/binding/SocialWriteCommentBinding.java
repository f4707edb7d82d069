/*
 * Base binding for the comment-writing bar. It covers a replying-to row with its username text,
 * top border and hide icon, and a post row with the comment EditText, top border and post button,
 * all under a root LinearLayout. The layout has no variables, so the class only stores the views
 * as final fields. Four static inflate overloads create it from R.layout.social_write_comment; the
 * two without a component pick DataBindingUtil's default and delegate to the deprecated ones that
 * take a component explicitly.
 */
package com.prilavik.one.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.prilavik.one.mytemobile.R;

public abstract class SocialWriteCommentBinding extends ViewDataBinding {
  public final ImageView hideReplyingTo;

  public final ImageButton postCommentButton;

  public final LinearLayout postCommentLayout;

  public final View postCommentTopBorder;

  public final LinearLayout replyingToLayout;

  public final View replyingToTopBorder;

  public final TextView replyingToUsernameTextView;

  public final LinearLayout rootLayout;

  public final EditText writeCommentEdittext;

  protected SocialWriteCommentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView hideReplyingTo, ImageButton postCommentButton, LinearLayout postCommentLayout,
      View postCommentTopBorder, LinearLayout replyingToLayout, TextView replyingToTextView,
      View replyingToTopBorder, TextView replyingToUsernameTextView, LinearLayout rootLayout,
      EditText writeCommentEdittext) {
    super(_bindingComponent, _root, _localFieldCount);
    this.hideReplyingTo = hideReplyingTo;
    this.postCommentButton = postCommentButton;
    this.postCommentLayout = postCommentLayout;
    this.postCommentTopBorder = postCommentTopBorder;
    this.replyingToLayout = replyingToLayout;
    this.replyingToTopBorder = replyingToTopBorder;
    this.replyingToUsernameTextView = replyingToUsernameTextView;
    this.rootLayout = rootLayout;
    this.writeCommentEdittext = writeCommentEdittext;
  }

  /**
   * Inflates with no parent and without attaching, so the returned root has no parent layout
   * parameters and the caller must add it to a view tree.
   */
  public static SocialWriteCommentBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static SocialWriteCommentBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SocialWriteCommentBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, Object _bindingComponent) {
    // Casts the binding created for social_write_comment; the cast throws ClassCastException if
    // that binding does not extend this class.
    return (SocialWriteCommentBinding) ViewDataBinding.inflateInternal(inflater, R.layout.social_write_comment, root, attachToRoot, _bindingComponent);
  }

  @Deprecated
  public static SocialWriteCommentBinding inflate(LayoutInflater inflater, Object _bindingComponent) {
    // Same as the overload that takes a parent, with root null and attachToRoot false.
    return (SocialWriteCommentBinding) ViewDataBinding.inflateInternal(inflater, R.layout.social_write_comment, null, false, _bindingComponent);
  }
}
