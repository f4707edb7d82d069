/*
 * Declares the typed views and the actor variable for the chat_actor_with_name layout and inflates
 * that layout through the data binding library. setActor is left abstract, and getActor only
 * returns the protected actor field.
 */
package com.prilavik.one.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.prilavik.one.chat.model.SelectedChatActor;
import com.prilavik.one.mytemobile.R;

public abstract class ChatActorWithNameBinding extends ViewDataBinding {
  @Nullable
  protected SelectedChatActor actor;
  @NonNull
  public final ImageView actorIcon;
  @NonNull
  public final TextView nameText;
  @NonNull
  public final ImageView secondaryIcon;

  protected ChatActorWithNameBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView actorIcon, TextView nameText, ImageView secondaryIcon) {
    // _localFieldCount is passed to ViewDataBinding unchanged as the number of observable slots.
    super((Object) _bindingComponent, (View) _root, (int) _localFieldCount);
    this.actorIcon = actorIcon;
    this.nameText = nameText;
    this.secondaryIcon = secondaryIcon;
  }

  public abstract void setActor(@Nullable SelectedChatActor Actor);

  @Nullable
  public SelectedChatActor getActor() {
    return this.actor;
  }

  @NonNull
  public static ChatActorWithNameBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    // Uses the process-wide default DataBindingComponent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ChatActorWithNameBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, Object component) {
    // The cast assumes the binding that inflateInternal builds for this layout is a subclass of
    // this type.
    return (ChatActorWithNameBinding) ViewDataBinding.inflateInternal(inflater, R.layout.chat_actor_with_name, root, attachToRoot, component);
  }
}
