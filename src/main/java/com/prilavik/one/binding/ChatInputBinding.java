/*
 * Abstract binding for a chat input layout. It exposes an included send-button binding, a progress
 * bar and an edit text, and declares seven values. A subclass implements their setters, and the
 * getters here return the stored fields.
 */
package com.prilavik.one.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.databinding.ViewDataBinding;

public abstract class ChatInputBinding extends ViewDataBinding {
  public final ToolbarActionBinding sendButton;

  public final ProgressBar progressBar;

  public final EditText groupName;

  /**
   * Each m field is written only by its abstract setter's implementation; the getters below only
   * read them.
   */
  protected boolean mSending;

  protected boolean mEnabledState;

  protected boolean mVisible;

  protected View.OnClickListener mSendClickListener;

  protected boolean mEditable;

  protected boolean mFocused;

  protected String mText;

  protected ChatInputBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ToolbarActionBinding sendButton, ProgressBar progressBar, EditText groupName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.sendButton = sendButton;
    // Marks sendButton as contained in this binding, so its rebind requests are routed through
    // this binding.
    setContainedBinding(this.sendButton);
    this.progressBar = progressBar;
    this.groupName = groupName;
  }

  public abstract void setSending(boolean sending);

  public abstract void setEnabledState(boolean enabledState);

  public abstract void setVisible(boolean visible);

  public abstract void setSendClickListener(View.OnClickListener sendClickListener);

  public abstract void setEditable(boolean editable);

  public abstract void setFocused(boolean focused);

  public abstract void setText(String text);

  public boolean getSending() {
    return mSending;
  }

  public boolean getEnabledState() {
    return mEnabledState;
  }

  public boolean getVisible() {
    return mVisible;
  }

  public View.OnClickListener getSendClickListener() {
    return mSendClickListener;
  }

  public boolean getEditable() {
    return mEditable;
  }

  public boolean getFocused() {
    return mFocused;
  }

  public String getText() {
    return mText;
  }
}
