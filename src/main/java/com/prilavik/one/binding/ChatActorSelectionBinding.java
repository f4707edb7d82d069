/*
 * Base binding for one row of the chat actor selection list: it exposes the row's checkbox, icon
 * and name views and holds the SelectedChatActor shown plus the ActorSelectedCallback to notify.
 * ChatActorSelectionBindingImpl implements the two setters, which store the values in mActor and
 * mActorSelectedCallback and schedule a rebind. The getters here read those fields back.
 */
package com.prilavik.one.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.prilavik.one.chat.actors.ActorSelectedCallback;
import com.prilavik.one.chat.model.SelectedChatActor;
import com.prilavik.one.mytemobile.R;

public abstract class ChatActorSelectionBinding extends ViewDataBinding {
  public final CheckBox checkBox;

  public final ImageView actorIcon;

  public final TextView actorName;

  /**
   * Read at bind time for the checkbox and the name, and read again by the checkbox listeners when
   * an event fires.
   */
  protected SelectedChatActor mActor;

  protected ActorSelectedCallback mActorSelectedCallback;

  protected ChatActorSelectionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox checkBox, ImageView actorIcon, TextView actorName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checkBox = checkBox;
    this.actorIcon = actorIcon;
    this.actorName = actorName;
  }

  public abstract void setActorSelectedCallback(ActorSelectedCallback actorSelectedCallback);

  public abstract void setActor(SelectedChatActor actor);

  public ActorSelectedCallback getActorSelectedCallback() {
    return mActorSelectedCallback;
  }

  public SelectedChatActor getActor() {
    return mActor;
  }

  /**
   * Inflates R.layout.chat_actor_selection with the default DataBindingComponent and returns the
   * binding created for it, cast to this type.
   */
  public static ChatActorSelectionBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ChatActorSelectionBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, Object _bindingComponent) {
    return (ChatActorSelectionBinding) ViewDataBinding.inflateInternal(inflater, R.layout.chat_actor_selection, root, attachToRoot, _bindingComponent);
  }
}
