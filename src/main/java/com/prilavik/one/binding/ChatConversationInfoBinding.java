/*
 * Abstract binding for the conversation info layout. It keeps the single info text view and the
 * infoText value, leaves setInfoText to a subclass, and inflates chat_conversation_info.
 */
package com.prilavik.one.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.prilavik.one.mytemobile.R;

/**
 * An info line in a conversation (someone joined or left): infoText is its text.
 */
public abstract class ChatConversationInfoBinding extends ViewDataBinding {
  public final TextView info;

  /**
   * Written by the subclass's setInfoText and read back through getInfoText.
   */
  protected String mInfoText;

  protected ChatConversationInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView info) {
    super(_bindingComponent, _root, _localFieldCount);
    this.info = info;
  }

  public abstract void setInfoText(String infoText);

  public String getInfoText() {
    return mInfoText;
  }

  public static ChatConversationInfoBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Delegates with DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ChatConversationInfoBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // inflateInternal inflates the layout, attaching it to root only when attachToRoot is true,
    // and returns the binding created for it.
    return ViewDataBinding.inflateInternal(inflater, R.layout.chat_conversation_info, root, attachToRoot, component);
  }
}
